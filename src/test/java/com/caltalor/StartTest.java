/*
 * Launches MainActivity with nobody signed in and checks that it finishes at once and hands over
 * to LoginActivity, whose visible text is printed and checked for the login button and username
 * field.
 */
package com.caltalor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric launches the launcher activity as the host would, and the screen it
 * lands on is printed. With nobody signed in, MainActivity hands over to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherWithNobodySignedInLandsOnLogin() {
        // Touching SERVER loads TestApp first, so the base URLs are set before MainActivity's code
        // reads Constant.
        TestApp.SERVER.getPort();
        // finish() in onCreate: the system goes on to onDestroy, not onStart and onResume
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(main.isFinishing());
        LoginActivity login = TestApp.next(main, LoginActivity.class);
        String screen = TestApp.screen(login.getWindow().getDecorView());
        System.out.println("== " + login.getClass().getSimpleName() + " ==\n" + screen);
        assertTrue(screen, screen.contains("btn_submit: 登录"));
        assertTrue(screen, screen.contains("et_username"));
    }
}
