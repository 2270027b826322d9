/*
 * With nothing stored from registration, launching ends on IntroActivity with its navigation graph
 * at the phone number step.
 */
package com.belranex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.navigation.Navigation;

import com.belranex.intro.IntroActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void backend() throws Exception {
        Start.startBackend();
    }

    @Test
    public void newInstallLandsOnThePhoneNumberScreen() {
        Activity activity = Start.launch();
        assertEquals(IntroActivity.class, activity.getClass());
        assertEquals(R.id.phoneNumFragment,
                Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
    }
}
