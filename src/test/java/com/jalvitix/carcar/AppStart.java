/*
 * A single Robolectric test with no assertions: the activity Launcher returns is reported by its
 * simple class name, followed by the text Launcher.screenText collects from its decor view.
 */
package com.jalvitix.carcar;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: starts the app from its launcher and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity screen = Launcher.launch();
        System.out.println("Started " + screen.getClass().getSimpleName() + ": "
                + Launcher.screenText(screen.getWindow().getDecorView()));
    }
}
