/*
 * Dialog base whose constructor applies the given theme and layout and keeps the dialog open when
 * the user touches outside it.
 */
package com.caltalor.util;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {
    private int layoutRes;
    //自定义布局的构造方法
    public BaseDialog(Context context, int theme, int resLayout) {
        super(context, theme);
        this.setContentView(resLayout);
        this.layoutRes=resLayout;
        setCanceledOnTouchOutside(false);
    }

}
