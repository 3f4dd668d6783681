/*
 * Counts the JVM's threads whose names start with Timer-, the default name of java.util.Timer
 * threads, before and after WatchDogService is created, started twice and destroyed, then waits
 * for the count to return to where it was. A timer left running from either start keeps the count
 * higher, and waitFor fails after ten seconds.
 */
package com.caltalor;

import com.caltalor.service.WatchDogService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The watchdog service: however often it is started, its destroy leaves no timer running. */
@RunWith(RobolectricTestRunner.class)
public class WatchDogServiceTest {

    private static long timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void aSecondStartReplacesTheTimer() {
        long before = timers();
        ServiceController<WatchDogService> service = Robolectric.buildService(WatchDogService.class).create();
        service.startCommand(0, 1).startCommand(0, 2).destroy();
        TestApp.waitFor(() -> timers() == before);
    }
}
