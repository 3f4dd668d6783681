/*
 * A dialog with a title, a tips line, a message and up to two buttons, put together by Builder.
 * The setters only store values. create inflates dialog_custom, fills each text view and hides
 * every view whose text is null, so an unset title or button takes no space. Each shown button
 * calls its listener with the dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE, and only that
 * listener can dismiss the dialog.
 */
package com.caltalor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.caltalor.R;

/**
 * 提示框：标题、提示、内容，最多两个按钮
 */
public class CustomDialog extends Dialog {

    /**
     * Builder passes R.style.dialog as the theme.
     */
    public CustomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String tips;
        private String message;
        private String negativeText;
        private String positiveText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTips(String tips) {
            this.tips = tips;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public CustomDialog create() {
            // The dialog is made first so the button handlers can capture it.
            final CustomDialog dialog = new CustomDialog(context, R.style.dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
            setText(layout, R.id.dialog_title, title);
            setText(layout, R.id.dialog_tips, tips);
            setText(layout, R.id.dialog_message, message);
            // The negative button is the view dialog_button and the positive one is
            // positiveButton, so the layout decides where each one appears, not the names.
            setButton(dialog, layout, R.id.dialog_button, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            setButton(dialog, layout, R.id.positiveButton, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        private void setText(View layout, int id, String text) {
            TextView tv = layout.findViewById(id);
            tv.setText(text);
            // GONE rather than INVISIBLE, so a hidden view leaves no gap.
            tv.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }

        private void setButton(final CustomDialog dialog, View layout, int id, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            setText(layout, id, text);
            layout.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the dialog and the tapped side, the same arguments a platform dialog
                    // button gives its listener.
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
