/*
 * Checks the server for a newer build of the app. getNewVersion requests the JSON at
 * Constant.VERSION with OkHttp, and the reply is handled on OkHttp's worker thread. So the dialog
 * is built inside runOnUiThread, and the up-to-date message goes through ToastUtil, which posts to
 * the main thread. The reply must contain versionCode, versionName, content and url.
 */
package com.caltalor.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.caltalor.BuildConfig;
import com.caltalor.view.CustomDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VersionUtil {

    /**
     * 读取Constant.VERSION，版本号高于当前版本时提示更新；isShowTips为true时已是最新版本也提示
     */
    public static void getNewVersion(final Activity activity, final boolean isShowTips) {
        Request request = new Request.Builder().url(Constant.VERSION).get().build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only logged, with no toast even when isShowTips is true.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final JsonObject version = new Gson().fromJson(response.body().string(), JsonObject.class);
                // A reply versionCode of 12 against an installed 12 counts as current; 13 opens
                // the dialog.
                if (version.get("versionCode").getAsInt() <= BuildConfig.VERSION_CODE) {
                    if (isShowTips) {
                        ToastUtil.showToastCenter(activity, "当前已是最新版本");
                    }
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The negative slot, which CustomDialog puts on dialog_button, carries 更新
                        // and opens url in whatever app handles ACTION_VIEW; the positive slot
                        // carries 取消.
                        new CustomDialog.Builder(activity)
                                .setTitle("发现新版本")
                                .setTips("v" + version.get("versionName").getAsString())
                                .setMessage(version.get("content").getAsString())
                                .setNegativeButton("更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // CustomDialog buttons do not dismiss the dialog
                                        // themselves, so each listener closes it.
                                        dialog.dismiss();
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.get("url").getAsString())));
                                    }
                                })
                                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();
                    }
                });
            }
        });
    }
}
