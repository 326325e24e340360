/*
 * Checks from a cold start that the launcher opens the welcome screen and that its two buttons
 * start the register and sign-in screens. It needs no server and doesn't extend JobTest, so no
 * singletons are reset around it.
 */
package com.jalvitix.carcar;

import android.app.Activity;

import com.jalvitix.carcar.ui.usermanage.RegistActivity;
import com.jalvitix.carcar.ui.usermanage.SelectRegistOrLoginActivity;
import com.jalvitix.carcar.ui.usermanage.SigninActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensWelcomeWhoseButtonsOpenRegisterAndSignIn() throws Exception {
        Activity welcome = Launcher.launch();
        assertEquals(SelectRegistOrLoginActivity.class, welcome.getClass());

        welcome.findViewById(R.id.select_type).performClick();
        // getNextStartedActivity removes the intent it returns, so the check after the second
        // click sees only that click's intent.
        assertEquals(RegistActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        welcome.findViewById(R.id.login_button).performClick();
        assertEquals(SigninActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
