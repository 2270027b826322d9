/*
 * Registers one periodic health-check job with WorkManager that runs HealthCheckWorker about every
 * four hours, only while a network connection is available.
 */
package com.belranex.jobscheduler;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.util.Logger;

import java.util.concurrent.TimeUnit;

public class HealthCheckScheduler {

    public static void schedule(Context context) {
        Logger.logDebug("LSHealthCheckWorker", "Schedule job in HealthCheckScheduler");

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // The one-hour flex lets each run happen anywhere in the last hour of its four-hour
        // period.
        PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(HealthCheckWorker.class, 4L, TimeUnit.HOURS, 1L, TimeUnit.HOURS)
                .addTag("health_check_workrequest_tag")
                .setConstraints(constraints)
                .build();

        WorkManager instance = WorkManager.getInstance(context);
        // KEEP leaves a job already enqueued under this unique name untouched, so calling schedule
        // again does not restart the period.
        instance.enqueueUniquePeriodicWork("health_check_workrequest_tag", ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest);
    }

}
