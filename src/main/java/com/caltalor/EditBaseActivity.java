/*
 * Base activity with helpers the screens share: hiding the system bars, and reading the login
 * values (user, token, pad type, serial number, auto report flag) from the "config" preferences
 * through SharedPreferencesUtil. Each getter reads storage when it is called, so a value saved
 * after login shows up on the next call.
 */
package com.caltalor;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.caltalor.bean.MarketUserInfoBean;
import com.caltalor.util.SharedPreferencesUtil;

public class EditBaseActivity extends AppCompatActivity {

    /**
     * 隐藏虚拟按键，并且全屏
     */
    protected void hideBottomUIMenu() {
        hideBottomUIMenu(this);
    }

    /**
     * IMMERSIVE_STICKY lets a swipe show the bars briefly; they then hide again without these
     * flags being reset.
     */
    protected void hideBottomUIMenu(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public MarketUserInfoBean getUserData() {
        // Null when "user" was never saved or cannot be deserialized.
        return (MarketUserInfoBean) SharedPreferencesUtil.readObject(this, "user");
    }

    public String getToken() {
        return SharedPreferencesUtil.get(this, "token");
    }

    public String getPadType() {
        return SharedPreferencesUtil.get(this, "padType");
    }

    public String getSnNumber() {
        return SharedPreferencesUtil.get(this, "SNumber");
    }

    public boolean isAutoReport() {
        // True until "auto" has been saved.
        return SharedPreferencesUtil.getBoolean(this, "auto", true);
    }

    public String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm.getDeviceId();
        } catch (SecurityException e) {
            // Without the phone permission the result is an empty string instead of an exception.
            return "";
        }
    }
}
