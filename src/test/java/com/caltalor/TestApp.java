package com.caltalor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/**
 * What the tests share: the server stand-in, started once on a free port before the app's
 * Constant reads its setting, and ways to wait for the app and to read what a screen shows.
 */
public class TestApp {
    public static final PlatformServer SERVER;

    static {
        try {
            SERVER = PlatformServer.start(0);
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        String host = "http://127.0.0.1:" + SERVER.getPort();
        System.setProperty("caltalor.baseUrl", host + "/api");
        System.setProperty("caltalor.versionUrl", host + "/appVersion/nongyuan/versionv1.json");
    }

    /** Runs the main looper until the condition holds (network replies come from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity the given one asked for, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent + ", not " + type.getSimpleName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The texts and hints of the visible views, one a line. */
    public static String screen(View view) {
        StringBuilder sb = new StringBuilder();
        dump(view, sb);
        return sb.toString();
    }

    private static void dump(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            sb.append(view.getClass().getSimpleName()).append(' ').append(id).append(": ")
                    .append(tv.getText()).append(tv.getText().length() == 0 && tv.getHint() != null ? "(" + tv.getHint() + ")" : "")
                    .append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), sb);
            }
        }
    }
}
