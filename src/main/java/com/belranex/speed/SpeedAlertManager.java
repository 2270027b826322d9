/*
 * Throttles speed-limit requests and turns each reply into stored state and optional speech.
 * checkSpeed reads the stored cooldown flags to decide whether a request is due. It then commits
 * the attempt and posts asynchronously, and the callback passes the reply to onSpeedLimit.
 * onSpeedLimit writes the flags that the next checkSpeed reads, so the two form a loop driven by
 * the caller's speed readings. The TextToSpeech engine is created in the constructor and lives
 * until releaseTts, after which speak does nothing.
 */
package com.belranex.speed;

import android.content.Context;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.util.Logger;
import com.belranex.ApiClient;
import com.belranex.DriveData;
import com.belranex.LifeSaver;
import com.belranex.api.SpeedLimitApi;
import com.belranex.lockscreen.ShowWhenLockedActivity;
import com.belranex.model.ApiResponse;
import com.belranex.model.SpeedLimit;
import com.belranex.model.SpeedLimitRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Road speed-limit checks through the server while a drive is on, the policy's spoken warnings
 * and violations, and the max-speed violation report. State lives in the LifeSaver.prefs_name
 * preferences under the keys below, which LifeSaver.clearDriveData removes at the end of a drive.
 */
public class SpeedAlertManager {
    /**
     * Each field holds a preference key name, not a value, so any code using these names reads and
     * writes the same stored state.
     */
    public static String speedCheckCooldown = "speedCheckCooldown";
    public static String speedCountIterations = "speedCountIterations";
    public static String maxSpeedIterationsReached = "maxSpeedIterationsReached";
    /**
     * Wall-clock ms of the last request, written when the request is sent rather than when its
     * reply arrives.
     */
    public static String previousSpeedCheckTimeMs = "previousSpeedCheckTimeMs";
    public static String currentSpeedLimit = "currentSpeedLimit";
    public static String insideMainSpeedCheckCooldown = "insideMainSpeedCheckCooldown";
    public static String speedCheckMph = "speedCheckMph";
    public static String maxIterationReachedStartTimeMs = "maxIterationReachedStartTimeMs";
    public static String numOfPaidRequests = "numOfPaidRequests";
    public static String inIterationFlow = "inIterationFlow";

    private Context context;
    private SharedPreferences prefs;
    /**
     * Editor created once and reused by checkSpeed; onSpeedLimit opens its own editor.
     */
    private SharedPreferences.Editor prefsEditor;
    private TextToSpeech tts;

    public SpeedAlertManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(LifeSaver.prefs_name, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The engine starts asynchronously; the listener only logs the status and nothing waits
        // for it.
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                Logger.logDebug("SpeedAlert", "TextToSpeech init: " + status);
            }
        });
    }

    /**
     * Asks the server for the road limit at this fix once the reply's cooldown (in seconds) has
     * passed, counted from when max iterations were reached or from the last check. While the
     * limit stays broken the next check carries on the iteration count.
     */
    public void checkSpeed(String mph, double lat, double lon) {
        long now = System.currentTimeMillis();
        // The reply's cooldown is stored in seconds, so a stored 30 gives 30000 ms. With nothing
        // stored it is 0 ms, neither comparison below holds for a past time, and a request goes
        // out.
        long cooldownMs = 1000L * prefs.getInt(speedCheckCooldown, 0);
        boolean inCooldown;
        // After max iterations, the wait runs from when that reply arrived and ignores the
        // main-cooldown flag. Otherwise it runs from the last request, and only while the last
        // reply set the main flag. E.g. with a 30 s cooldown, a request sent 10 s ago skips this
        // call and one sent 40 s ago lets it through.
        if (prefs.getBoolean(maxSpeedIterationsReached, false)) {
            inCooldown = now - prefs.getLong(maxIterationReachedStartTimeMs, 0) < cooldownMs;
        } else {
            inCooldown = prefs.getBoolean(insideMainSpeedCheckCooldown, false)
                    && now - prefs.getLong(previousSpeedCheckTimeMs, 0) < cooldownMs;
        }
        if (inCooldown)
            return;

        // The count continues only while the last reply said the limit was broken without reaching
        // max iterations; e.g. a stored 2 in the flow sends 3, and anything else restarts at 1.
        int iteration = prefs.getBoolean(inIterationFlow, false) ? prefs.getInt(speedCountIterations, 0) + 1 : 1;
        long driveId = 0;
        // A non-numeric drive id is recorded and falls back to 0, and the request still goes out.
        try {
            driveId = Long.valueOf(prefs.getString(LifeSaver.drive_id, "0"));
        } catch (NumberFormatException e) {
            Logger.recordException(e);
        }
        SpeedLimitRequest request = new SpeedLimitRequest();
        request.setUserId(prefs.getInt(LifeSaver.user_id, 0));
        request.setDriveId(driveId);
        request.setLocation(lat + "," + lon);
        // Truncated, not rounded: "64.9" sends 64. A non-numeric mph throws here, before any
        // preference is written.
        request.setSpeed((int) Double.parseDouble(mph));
        // The attempt is committed before the network call, so a checkSpeed made while this
        // request is in flight already sees the new time and count. Removing
        // maxSpeedIterationsReached ends that cooldown, which has run out if we got here.
        prefsEditor.putLong(previousSpeedCheckTimeMs, now);
        prefsEditor.putString(speedCheckMph, mph);
        prefsEditor.putInt(speedCountIterations, iteration);
        prefsEditor.remove(maxSpeedIterationsReached);
        prefsEditor.commit();

        // The iteration and the paid-request total go with the request. The reply arrives later
        // through the callback, so checkSpeed returns before anything from it is stored.
        new ApiClient().createService(SpeedLimitApi.class)
                .postSpeedLimit(iteration, request, prefs.getInt(numOfPaidRequests, 0))
                .enqueue(new Callback<ApiResponse<SpeedLimit>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<SpeedLimit>> call, Response<ApiResponse<SpeedLimit>> response) {
                        // An HTTP error, an empty body or a body without data leaves every flag as
                        // the attempt left it.
                        if (response.body() == null || !response.isSuccessful() || response.body().getData() == null)
                            return;
                        onSpeedLimit(response.body().getData());
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<SpeedLimit>> call, Throwable t) {
                        // A failure is only recorded; the next reading sends again once the
                        // cooldown set by an earlier reply has run out.
                        Logger.recordException(t);
                    }
                });
    }

    /**
     * A broken limit keeps the iteration flow going until the server reports max iterations,
     * which starts the max-iterations cooldown; any other reply starts the main cooldown.
     */
    private void onSpeedLimit(SpeedLimit speedLimit) {
        // A null Boolean in the reply counts as false.
        boolean maxReached = Boolean.TRUE.equals(speedLimit.getMaxIterationsReached());
        boolean iterating = Boolean.TRUE.equals(speedLimit.getSpeedLimitBroken()) && !maxReached;
        SharedPreferences.Editor editor = prefs.edit();
        // A null field keeps the previous value, so a reply without a cooldown reuses the last one
        // stored.
        if (speedLimit.getSpeedLimit() != null) editor.putInt(currentSpeedLimit, speedLimit.getSpeedLimit());
        if (speedLimit.getCooldown() != null) editor.putInt(speedCheckCooldown, speedLimit.getCooldown());
        // Counts paid replies; the running total is sent with every later request.
        if (Boolean.TRUE.equals(speedLimit.getIsPaid()))
            editor.putInt(numOfPaidRequests, prefs.getInt(numOfPaidRequests, 0) + 1);
        editor.putBoolean(inIterationFlow, iterating);
        // After a reply exactly one cooldown flag is true. Max reached sets the max-iterations
        // flag and its start time; anything else sets the main flag, which checkSpeed measures
        // from the request time.
        editor.putBoolean(insideMainSpeedCheckCooldown, !maxReached);
        editor.putBoolean(maxSpeedIterationsReached, maxReached);
        if (maxReached) editor.putLong(maxIterationReachedStartTimeMs, System.currentTimeMillis());
        editor.commit();

        // Speaking needs both the reply's request and the user's policy flag stored as 1. If a
        // reply asks for both, the warning and the violation text are queued in that order.
        if (Boolean.TRUE.equals(speedLimit.getPlayWarningAudio()) && prefs.getInt("user_policy_enable_speed_warning_audio", 0) == 1)
            speak(prefs.getString("user_policy_speed_audio_warning_text", ""));
        if (Boolean.TRUE.equals(speedLimit.getPlayViolationAudio()) && prefs.getInt("user_policy_enable_speed_violation_audio", 0) == 1)
            speak(prefs.getString("user_policy_speed_audio_violation_text", ""));
    }

    private void speak(String text) {
        // Nothing is spoken after releaseTts or when the policy text is empty. QUEUE_ADD makes a
        // second message wait behind the first instead of cutting it off.
        if (tts != null && !TextUtils.isEmpty(text))
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, "speed_alert");
    }

    /**
     * Reports a max-speed violation (DriveData calls this on the second reading in a row at or over
     * the policy max speed) and starts DriveData's speeding cooldown.
     */
    public void reportMaxSpeedViolation() {
        // The violation time is committed before the event is sent, so DriveData's cooldown is
        // already in place when the event goes out.
        prefs.edit().putLong(DriveData.previousMaxSpeedViolationTimeMs, System.currentTimeMillis()).commit();
        ((LifeSaver) context.getApplicationContext()).sendUnlockEvent(context,
                ShowWhenLockedActivity.maxSpeedViolationEvent, prefs.getString(LifeSaver.lat_lon, ""));
    }

    /**
     * Stops any speech and frees the engine; calling it again does nothing.
     */
    public void releaseTts() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }
}
