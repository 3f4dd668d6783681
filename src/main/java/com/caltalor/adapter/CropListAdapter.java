/*
 * Shows crops as rows, each with a name and a picture loaded with Glide from the record's picture
 * URI. It reports a tapped row's view, position and record to the listener. Rows come from
 * setData. Nothing shows before that call, and an empty list gives one placeholder row.
 */
package com.caltalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.caltalor.R;
import com.caltalor.bean.CropInfoBean;
import com.caltalor.util.RecyclerViewClickInterface;

import java.util.ArrayList;

/**
 * 作物列表
 **/
public class CropListAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_EMPTY = 2;

    /**
     * Set to the tapped row's position in the click handler.
     */
    private int mCurrentPosition = 0;
    private Context mContext;
    private ArrayList<CropInfoBean> mData;
    private boolean isSetData;
    private RecyclerViewClickInterface mListener;

    public CropListAdapter(Context context, RecyclerViewClickInterface listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mData = new ArrayList<>();
        this.isSetData = false;
    }

    /**
     * Kept by reference, so caller changes appear on redraw. A null argument leaves the rows
     * unchanged.
     */
    public void setData(ArrayList<CropInfoBean> list) {
        if (list != null) {
            this.mData = list;
            this.isSetData = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position is not consulted; only an empty list gives the placeholder type.
        return mData == null || mData.size() == 0 ? VIEW_TYPE_EMPTY : VIEW_TYPE_NORMAL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return VIEW_TYPE_EMPTY == viewType ? new EmptyHolder(LayoutInflater.from(mContext).inflate(R.layout.empty, parent, false))
                : new ClassificationViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_crop, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (VIEW_TYPE_EMPTY == getItemViewType(position)) {
            return;
        }
        final ClassificationViewHolder cropHolder = (ClassificationViewHolder) holder;

        CropInfoBean bean = mData.get(position);
        cropHolder.tv_title.setText(bean.getCropName());
        // Glide loads the picture asynchronously. Calling it on every bind makes the new request
        // replace the one a reused holder had for its earlier row.
        Glide.with(mContext).load(bean.getCropPictureUri()).into(cropHolder.iv_crop);

    }

    @Override
    public int getItemCount() {
        // The count is 0 before setData, 1 placeholder row for an empty list, and otherwise one
        // row per crop, so 6 crops give 6.
        return mData.size() > 0 ? mData.size() : (isSetData ? 1 : 0);
    }

    class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    class ClassificationViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_crop;
        private TextView tv_title;

        public ClassificationViewHolder(View itemView) {
            super(itemView);
            iv_crop = itemView.findViewById(R.id.iv_crop);
            tv_title = itemView.findViewById(R.id.tv_title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCurrentPosition = getLayoutPosition();
                    // The list is redrawn before the listener runs, and the record is looked up at
                    // the tap-time layout position.
                    notifyDataSetChanged();
                    // 通过回调把点击的事件和参数传递出去
                    mListener.onItemSelected(view, getLayoutPosition(), mData.get(getLayoutPosition()));
                }
            });
        }
    }

}
