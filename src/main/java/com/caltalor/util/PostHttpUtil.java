/*
 * Serializes request parameters to a JSON body and reports server errors to the user. A null body
 * shows a generic 服务器错误 dialog. Otherwise the three-argument dealWithError checks the meta
 * message: on a token or login error it sends the user to LoginActivity, and in other cases it
 * shows the meta description as a toast or as a large dialog. Dialogs and toasts are posted with
 * runOnUiThread, so these methods can be called from network callback threads.
 */
package com.caltalor.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.caltalor.LoginActivity;
import com.caltalor.bean.Body;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostHttpUtil {
    /*
     * post params
     * */
    public static RequestBody prepareParams(Map<String, Object> params) {

        try {
            Gson gson = new Gson();
            // Gson turns the map into a JSON object, which is sent as application/json in UTF-8.
            return RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), gson.toJson(params));
        } catch (Exception e) {
            Log.e("PostHttpUtil", "prepareParams", e);
            // A serialization failure is logged and returns null instead of a body.
            return null;
        }
    }

    public static void dealWithError(final Activity context, final Body body){
        if (body!=null){
            // Non-null bodies arriving through this overload get a dialog, never a toast.
            dealWithError(context,body,false);
        }else {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new BigDialog.Builder(context,true)
                            .setMessage("服务器错误")
                            .setButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            })
                            .create()
                            .show();
                }
            });
        }
    }

    public static void dealWithError(final Activity context, final Body body,final boolean isToast) {

        // The body and its meta must be non-null. Either error message opens the login screen and
        // finishes the current activity, so the back button does not return to it.
        if ("TokenError".equals(body.getMeta().getMessage()) || "NeedLogin".equals(body.getMeta().getMessage())){
            context.startActivity(new Intent(context,LoginActivity.class));
            context.finish();
        }else {
            // When there is no description, nothing is shown.
            if (body.getMeta().getDescription()!=null){
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isToast){
                            ToastUtil.showToastCenter(context,body.getMeta().getDescription());
                        }else {
                            new BigDialog.Builder(context,true)
                                    .setMessage(body.getMeta().getDescription())
                                    .setButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }
                });
            }
        }
    }

}
