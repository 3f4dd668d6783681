/*
 * Shows a short, centered toast from any thread by posting it to the main looper.
 */
package com.caltalor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    /**
     * 居中显示的Toast；网络回调线程里调用时转到主线程显示
     */
    public static void showToastCenter(final Context context, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the toast does not depend on the calling
                // activity still being open.
                Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
