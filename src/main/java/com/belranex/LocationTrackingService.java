/*
 * Runs as a sticky background service that keeps a Google Play services location client connected
 * and feeds high-accuracy fixes to DriveData. onCreate builds the location request and connects
 * the client; onConnected then subscribes this service for updates. A failed connection stores an
 * error code in preferences and retries only on network and internal errors. Fixes are dropped
 * while "service_still_stopping" is true; otherwise the current and previous fix times are stored
 * before the location is passed on. onDestroy unregisters the phone state monitor and releases the
 * client.
 */
package com.belranex;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.util.CrashHandler;
import com.util.DeviceHelper;
import com.util.Logger;
import com.util.NotificationHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.belranex.receivers.PhoneStateMonitor;

public class LocationTrackingService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * onConnectionFailed writes these values under the GPS error code preference.
     */
    private static int errorCodeConnection = 2;
    private static int errorCodeServiceDisabled = 3;
    private static int errorCodeGeneric = 4;
    /**
     * Both interval values are in seconds and are converted to milliseconds for the request below.
     */
    static int maxIntervalSeconds = 8;
    static int minIntervalSeconds = 5;
    private GoogleApiClient apiClient;
    private boolean trackingActive = false;
    DriveData driveData;
    Context appContext;
    SharedPreferences prefs;
    LifeSaver lifeSaver;
    public LocationRequest locationRequest;
    public static String appOpenedKey = "app_opened_time";
    public static String appClosedKey = "app_closed_time";

    PhoneStateMonitor receiverManager;
    boolean taskRemoved = false;

    public static int startStickyFlag = START_STICKY;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logDebug("KT", "DriveDataLocationService.onCreate");
        appContext = getApplicationContext();
        // Replaces the process-wide default handler, so an uncaught exception on any thread goes
        // to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(appContext));

        prefs = appContext.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        // Clears the stopping flag synchronously before updates begin; onLocationChanged treats a
        // missing flag as true.
        prefs.edit().putBoolean("service_still_stopping", false).commit();
        receiverManager = PhoneStateMonitor.getInstance();
        driveData = new DriveData(appContext);
        locationRequest = LocationRequest.create();
        // Asks for updates about every 7 s, never faster than 5 s, and delivered at most 8 s late.
        // The displacement preference defaults to 0 meters, which sets no distance filter.
        locationRequest.setInterval(7000l);
        locationRequest.setFastestInterval(minIntervalSeconds * 1000L);
        locationRequest.setMaxWaitTime(maxIntervalSeconds * 1000L);
        locationRequest.setSmallestDisplacement(prefs.getInt("location_displacement", 0));
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // startTracking below calls connect again while this connection is still pending;
        // GoogleApiClient ignores connect on a client that is already connecting.
        connectClient();
        // The cast requires the application object to be a LifeSaver; any other type throws
        // ClassCastException.
        this.lifeSaver = (LifeSaver) appContext.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.createNotificationChannel(this);
        }
        startTracking();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug("KT", "DriveDataLocationService.onStartCommand");
        super.onStartCommand(intent, flags, startId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = NotificationHelper.buildForegroundNotification(this);
            // From Android O a started service must call startForeground promptly; the
            // notification channel was created in onCreate.
            startForeground(NotificationHelper.DETECT_DRIVING_NOTIFICATION_ID, notification);
        }
        // START_STICKY asks the system to restart the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }

    // Reconnects the API client when it is not connected
    private void startTracking() {
        if (!isClientConnected()) {
            Logger.logDebug("DriveDataLocationSerivce Lifecycle", "startTracking and !serviceConnected");
            apiClient.connect();
        }
    }

    @Override
    public void onDestroy() {
        Logger.logDebug("KT", "DriveDataLocationService:onDestroy");
        receiverManager.unregister(getApplicationContext());
        stopLocationUpdates();
        super.onDestroy();
    }

    /**
     * synchronized, so two threads never build the client at once. A connected client has its
     * updates removed and is cleared before the new client replaces it.
     */
    synchronized void connectClient() {
        if (isClientConnected()) {
            stopLocationUpdates();
        }
        apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        apiClient.connect();
    }

    /*
        * Called by Location Services when the request to connectClient the client
        * finishes successfully. At this point, you can request the current
        * location or start periodic updates
        */
    @Override
    public void onConnected(Bundle bundle) {
        // Only the coarse location permission is checked; without it the client stays connected
        // but requests no updates.
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (isClientConnected()) {
                Logger.logDebug("DriveDataLocationSerivce Lifecycle", "onConnected, call location update");
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            }
        }
    }

    private boolean isClientConnected() {
        // Returns false before the first client is built and after stopLocationUpdates clears the
        // field.
        return apiClient != null && apiClient.isConnected();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.logDebug("DriveDataLocationSerivce Lifecycle",
                "onConnectionFailed called: " + result.getErrorCode());
        int errorCode = result.getErrorCode();

        // Service-level errors store the disabled code without retrying, network and internal
        // errors store their codes and rebuild the client, and any other error stores the generic
        // code.
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_MISSING_PERMISSION:
                DeviceHelper.putIntPref(getApplicationContext(), LifeSaver.gps_error_code, errorCodeServiceDisabled);
                break;
            case ConnectionResult.NETWORK_ERROR:
                DeviceHelper.putIntPref(getApplicationContext(), LifeSaver.gps_error_code, errorCodeConnection);
                connectClient();
                break;
            case ConnectionResult.INTERNAL_ERROR:
                DeviceHelper.putIntPref(getApplicationContext(), LifeSaver.gps_error_code, errorCodeGeneric);
                connectClient();
                break;
            default:
                DeviceHelper.putIntPref(getApplicationContext(), LifeSaver.gps_error_code, errorCodeGeneric);
                break;
        }
    }

    /*
        * Called by Location Services if the connection to the
        * location client drops because of an error.
        */
    @Override
    public void onConnectionSuspended(int cause) {
        Logger.logDebug("DriveDataLocationSerivce Lifecycle",
                "onConnectionSuspended called: " + cause);
        // Reconnects the same client rather than building a new one.
        apiClient.connect();
    }

    // Stops location updates and disconnects the API client
    private void stopLocationUpdates() {
        Logger.logDebug("DriveDataLocationSerivce Lifecycle", "stopLocationUpdates()");
        // Only a connected client is released. A client still connecting is disconnected, so no
        // later onConnected starts updates, but apiClient is left as it is.
        if (isClientConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
            apiClient = null;
        } else if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger.logDebug("Location data", "Movement" + location);
        Logger.logDebug("KT", "onLocationChanged, service_stopping exist? " + prefs.contains("service_still_stopping"));
        // A missing flag reads as true, so fixes are ignored until onCreate has stored false.
        boolean isServiceStillStopping = prefs.getBoolean("service_still_stopping", true);
        Logger.logDebug("KT", "onLocationChanged, service_still_stopping? " + isServiceStillStopping);
        if (location == null || isServiceStillStopping) return;

        Logger.logDebug("KT", "Call DriveDataLocationService.onLocationChanged, Time: " + System.currentTimeMillis());

        long prevLoc = prefs.getLong(DriveData.currentGpsLocationMs, 0);
        SharedPreferences.Editor editor = prefs.edit();
        // The previous fix time moves only when more than a second has passed. Example: stored
        // current 10,000, a fix at 10,600 leaves previous unchanged, and a fix at 11,700 sets
        // previous to 10,600.
        if (System.currentTimeMillis() - prevLoc > 1000) {
            editor.putLong(DriveData.prevGpsLocationMs, prevLoc);
        }
        editor.putLong(DriveData.currentGpsLocationMs, System.currentTimeMillis());
        // commit is synchronous, so both times are stored before DriveData handles the location.
        editor.commit();
        driveData.onLocationChanged(location);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so callers only start and stop the service.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        // Sets DriveData's static check flag and keeps tracking running after the app's task is
        // removed, then records the close time.
        DriveData.checkInProgress = true;
        taskRemoved = true;
        startTracking();
        DeviceHelper.putStringPref(getApplicationContext(), LocationTrackingService.appClosedKey, DeviceHelper.getCurrentTimestamp());
        super.onTaskRemoved(intent);
    }
}
