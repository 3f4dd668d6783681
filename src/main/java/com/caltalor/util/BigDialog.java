/*
 * Builds a large-text dialog from a fixed layout holding an icon, a title, a message, a main
 * button and a cancel button. The Builder inflates the layout once when it is constructed, the
 * setters fill in and reveal views, and create() attaches the click handlers and returns the
 * dialog. Each button handler reads its listener only when clicked, so the matching setButton or
 * setCancel call supplies the code that runs after the dismiss.
 */
package com.caltalor.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltalor.R;

/**
 * 字体大，按钮大的dialog
 */
public class BigDialog extends Dialog {

    /**
     * Private, so instances come only from Builder.
     */
    private BigDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public static class Builder {
        private BigDialog mDialog;

        private ImageView mIcon;
        private TextView mTitle;
        private TextView mMessage;
        private Button mButton;
        private Button mCancelBtn;

        private View.OnClickListener mButtonClickListener;
        private View.OnClickListener mCancelClickListener;
        private View mLayout;

        public Builder(Context context,boolean isLargeFont) {
            builder(context,isLargeFont);
        }

        public Builder(Context context) {
           builder(context,false);
        }


        private void builder(Context context,boolean isLargeFont){
            // Both Builder constructors end up here; the layout is inflated without a parent, so
            // addContentView supplies full-width, content-height layout params.
            mDialog = new BigDialog(context, R.style.Theme_AppCompat_Dialog);
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = layoutInflater.inflate(R.layout.bigdialog, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            mIcon = mLayout.findViewById(R.id.dialog_icon);
            mTitle = mLayout.findViewById(R.id.dialog_title);
            mMessage = mLayout.findViewById(R.id.dialog_message);
            //自定义大字体
            if (isLargeFont){
                // The size is in raw pixels, so 50 px is the same pixel height on every screen
                // density.
                mMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX,50);
            }

            mButton = mLayout.findViewById(R.id.dialog_button);
            mCancelBtn = mLayout.findViewById(R.id.dialog_cancel);
        }

        public Builder setIcon(int resId) {
            mIcon.setImageResource(resId);
            return this;
        }

        public Builder setIcon(Bitmap bitmap) {
            mIcon.setImageBitmap(bitmap);
            return this;
        }

        public Builder setTitle(String title) {
            mTitle.setText(title);
            mTitle.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setMessage(String message) {
            mMessage.setText(message);
            return this;
        }

        public Builder setCancel(String cancelText, View.OnClickListener listener) {
            mCancelBtn.setText(cancelText);
            mCancelBtn.setVisibility(View.VISIBLE);
            mCancelClickListener = listener;
            return this;
        }

        public Builder setButton(String text, View.OnClickListener listener) {
            mButton.setText(text);
            mButton.setVisibility(View.VISIBLE);
            mButtonClickListener = listener;
            return this;
        }

        /**
         * Each handler dismisses the dialog before calling the stored listener, so the listener
         * runs while the dialog is already closing.
         */
        public BigDialog create() {
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    mButtonClickListener.onClick(v);
                }
            });
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    mCancelClickListener.onClick(v);
                }
            });

            // Sets the same inflated layout as the whole content, so the views the setters filled
            // are what is shown.
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            // The back key still cancels the dialog; a touch outside does not.
            mDialog.setCanceledOnTouchOutside(false);

            return mDialog;
        }
    }
}
