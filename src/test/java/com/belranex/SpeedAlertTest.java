/*
 * Feeds location fixes through DriveDetectionTest's helpers to the running drive service and
 * checks two speed alerts. One is the backend's zone check, which stores speed-limits and speaks a
 * warning. The other is the local max-speed rule, which posts drive-unlocks. Policy values are
 * written straight into prefs before driving. Each test then checks what reached BackendStub and
 * what TextToSpeech spoke.
 */
package com.belranex;

import static com.belranex.DriveDetectionTest.at;
import static com.belranex.DriveDetectionTest.drive;
import static com.belranex.DriveDetectionTest.fix;
import static com.belranex.DriveDetectionTest.prefs;
import static com.belranex.DriveDetectionTest.records;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.belranex.lockscreen.ShowWhenLockedActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

/**
 * Speed alerts from DriveData as the drive service runs them, for a registered user
 * whose policy (the prefs DeviceHelper.savePolicy writes) asks for speed checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriveDetectionTest.RegisteredApp.class)
public class SpeedAlertTest {
    /** The stand-in's school zone, limit 20 mph (55 elsewhere). */
    private static final double SCHOOL_LAT = 40.7128, SCHOOL_LON = -74.0060;

    @BeforeClass
    public static void backend() throws Exception {
        Start.startBackend();
    }

    @Before
    public void gpsOn() {
        DriveDetectionTest.begin();
    }

    @Test
    public void aSpeedOverTheZoneLimitSpeaksTheWarningAndTheCooldownHoldsTheNextCheck() throws Exception {
        // The policy as prefs: speed checks on, spoken warnings on, and the text to speak.
        prefs().edit().putInt("user_policy_speed_violation", 1).putInt("user_policy_enable_speed_warning_audio", 1)
                .putString("user_policy_speed_audio_warning_text", "Please slow down.").commit();
        drive(0.4, 30);
        // At the school zone's centre, 30 is over its limit of 20, so the reply flags the limit
        // broken and the app speaks the policy text.
        fix(SCHOOL_LAT, SCHOOL_LON, 30);
        Start.await(() -> spoken().contains("Please slow down."));
        assertEquals(1, records("speed-limits").size());
        // The stored location is the fix as "lat,lon", the form the zone lookup parses.
        assertEquals(SCHOOL_LAT + "," + SCHOOL_LON, records("speed-limits").get(0).get("location").getAsString());

        fix(SCHOOL_LAT, SCHOOL_LON, 30);   // within the stand-in's 120 s cooldown
        // A fixed wait and one looper pass give a late reply time to land; the counts below show
        // nothing new came in that window.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, records("speed-limits").size());
        assertEquals(List.of("Please slow down."), spoken());

        // Destroying the service must also shut down its TextToSpeech.
        DriveDetectionTest.service.destroy();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void twoReadingsOverTheMaxSpeedRecordOneViolationAndTheCooldownHoldsTheNext() throws Exception {
        // Max speed 80 with a 600 s cooldown; speed checks stay off in this policy.
        prefs().edit().putInt("user_policy_max_speed", 80).putInt("user_policy_speeding_cooldown", 600).commit();
        drive(0.4, 30);
        // Waits until the server has given the drive an id before the fast fixes start.
        Start.await(() -> !"0".equals(prefs().getString(LifeSaver.drive_id, "0")));
        fix(0.5, 85);
        fix(0.6, 85);
        // Two fixes over 80 make one violation, recorded at the second fix's position.
        Start.await(() -> records("drive-unlocks").size() == 1);
        JsonObject unlock = records("drive-unlocks").get(0);
        assertEquals(ShowWhenLockedActivity.maxSpeedViolationEvent, unlock.get("unlock_type").getAsInt());
        assertEquals(at(0.6), unlock.get("unlock_location").getAsString());

        fix(0.7, 85);   // two more in a row, inside the 600 s cooldown
        fix(0.8, 85);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, records("drive-unlocks").size());
        assertTrue(records("speed-limits").isEmpty());   // speed checks are off in this policy
    }

    private static List<String> spoken() {
        // Null until the app first creates a TextToSpeech, which counts as nothing spoken.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? List.of() : shadowOf(tts).getSpokenTextList();
    }
}
