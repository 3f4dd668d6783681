/*
 * Builds a dialog that shows FarmerCropBean items in a two-column grid and reports a chosen crop
 * and its index through a DialogClick callback. Callers configure a Builder and then call
 * create(). create() inflates the layout, sizes the window, wires the adapter and the button, and
 * returns the dialog without showing it. The builder's selectIndex is shared state: it marks the
 * starting item, each grid tap overwrites it, and the positive button reports it.
 */
package com.caltalor.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltalor.R;
import com.caltalor.adapter.CropAdapter;
import com.caltalor.bean.FarmerCropBean;
import com.caltalor.util.RecyclerViewClickInterface;

import java.util.ArrayList;

/**
 * Adds no behaviour of its own beyond Dialog; all setup happens in Builder.create().
 */
public class SelectCropDialog extends Dialog {

    public SelectCropDialog(@NonNull Context context) {
        super(context);
    }

    public SelectCropDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface DialogClick {
        /**
         * Receives the crop at the reported index, or null when the crop list is null or empty,
         * together with that index.
         */
        void onClick(FarmerCropBean crop,int index);
    }

    public static class Builder {
        private boolean cancelAble = true;
        private String tips;
        private Context context;
        private View contentView;
        /**
         * Index of the item marked selected when create() runs. When the list is non-empty it must
         * lie within the list's bounds, because ArrayList.get throws otherwise.
         */
        private int selectIndex = 0;
        private ArrayList<FarmerCropBean> cList;
        private DialogClick dialogClick;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelAble(boolean b) {
            this.cancelAble = b;
            return this;
        }

        public Builder setCropList(ArrayList<FarmerCropBean> cList) {
            this.cList = cList;
            return this;
        }

        public Builder setTips(String tips) {
            this.tips = tips;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setSelectIndex(int selectIndex) {
            this.selectIndex = selectIndex;
            return this;
        }



        /**
         * The same callback serves both grid taps and the positive button, and it is read only
         * when a click happens.
         */
        public Builder setPositiveButton(DialogClick dialogClick) {
            this.dialogClick = dialogClick;
            return this;
        }

        public SelectCropDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final SelectCropDialog dialog = new SelectCropDialog(context, R.style.dialog);
            dialog.getWindow().setWindowAnimations(R.style.customerDialogWindowAnim);
            // Taps outside the window never cancel the dialog, while the back key cancels it only
            // when cancelAble is true.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(this.cancelAble);
            View layout = inflater.inflate(R.layout.dialog_crop_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            Display display = dialog.getWindow().getWindowManager()
                    .getDefaultDisplay();
            WindowManager.LayoutParams menuParams = dialog.getWindow().getAttributes();
            //一个坐标用来记录屏幕的几何尺寸
            Point mPoint = new Point();
            display.getSize(mPoint);
            // The width is 80 percent of the display width, truncated to an int; for example, a
            // 1080 px wide display gives 864 px.
            menuParams.width = (int) (mPoint.x * 0.8);
            dialog.getWindow().setAttributes(menuParams);


            RecyclerView cropListRv = layout.findViewById(R.id.cropListRv);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
            cropListRv.setLayoutManager(gridLayoutManager);
            CropAdapter cropAdapter = new CropAdapter(context, new RecyclerViewClickInterface() {
                @Override
                public void onItemSelected(View view, int position, Object item) {
                    // Storing the tapped position in the builder field lets a later press of the
                    // positive button report the same item. Each tap also fires the callback at
                    // once.
                    selectIndex = position;
                    dialogClick.onClick(cList != null && cList.size() != 0 ? cList.get(selectIndex) : null,selectIndex);
                }
            });
            if (cList != null && cList.size() > 0) {
                // Sets the flag on the bean itself before the adapter receives the list, so the
                // starting item is shown as selected.
                cList.get(selectIndex).setSelect(true);
            }
            cropListRv.setAdapter(cropAdapter);
            cropAdapter.setData(cList);
            cropAdapter.notifyDataSetChanged();
            Button positiveButton = layout.findViewById(R.id.positiveButton);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the last tapped position, or the starting selectIndex if nothing was
                    // tapped. Neither this handler nor the grid tap dismisses the dialog.
                    dialogClick.onClick(cList != null && cList.size() != 0 ? cList.get(selectIndex) : null,selectIndex);
                }
            });





            dialog.setContentView(layout);
            return dialog;
        }
    }
}
