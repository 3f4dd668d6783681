/*
 * Shows varieties in a RecyclerView, each row holding a name and a picture loaded by Glide, and
 * one placeholder row once an empty list has been handed in. setData provides the list;
 * getItemCount and getItemViewType decide between variety rows and the placeholder, and binding
 * skips the placeholder. Tapping a variety row records its position, redraws all rows and reports
 * the view, position and VarietyBean to the RecyclerViewClickInterface listener.
 */
package com.caltalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.caltalor.R;
import com.caltalor.bean.VarietyBean;
import com.caltalor.util.RecyclerViewClickInterface;

import java.util.ArrayList;

public class VarietyListAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_EMPTY = 2;

    private Context mContext;
    private ArrayList<VarietyBean> mData;
    private int mCurrentPosition = 0;
    /**
     * Remains false until setData takes a list, which keeps the placeholder hidden while no data
     * has arrived.
     */
    private boolean isSetData;
    private RecyclerViewClickInterface mListener;

    public VarietyListAdapter(Context context, RecyclerViewClickInterface listener) {
        mContext = context;
        mListener = listener;
        mData = new ArrayList<>();
        isSetData = false;
    }

    /**
     * Null input changes nothing; a non-null list replaces mData by reference and triggers a full
     * redraw.
     */
    public void setData(ArrayList<VarietyBean> varietyBeans) {
        if (varietyBeans != null) {
            mData = varietyBeans;
            isSetData = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The answer is the same for every position: the empty type whenever the list holds
        // nothing.
        if (mData == null || mData.size() == 0) {
            return VIEW_TYPE_EMPTY;
        } else {
            return VIEW_TYPE_NORMAL;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (VIEW_TYPE_EMPTY == viewType) {
            return new EmptyHolder(LayoutInflater.from(mContext).inflate(R.layout.empty, parent, false));
        } else {
            return new VarietyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_crop, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Returning early leaves the placeholder layout as inflated and avoids casting an
        // EmptyHolder to VarietyViewHolder.
        if (VIEW_TYPE_EMPTY == getItemViewType(position)) {
            return;
        }

        VarietyViewHolder varietyViewHolder = (VarietyViewHolder) holder;



        VarietyBean varietyBean = mData.get(position);
        varietyViewHolder.tv_title.setText(varietyBean.getVarietyName());
        // Loading through Glide on every bind replaces the recycled ImageView's previous request,
        // so the picture matches this variety.
        Glide.with(mContext).load(varietyBean.getVarietyPicture()).into(varietyViewHolder.iv_crop);

    }

    @Override
    public int getItemCount() {
        // Example: 5 varieties give 5 rows; an empty list after setData gives 1; before setData,
        // 0.
        return mData.size() > 0 ? mData.size() : (isSetData ? 1 : 0);
    }

    //正常显示
    class VarietyViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_crop;
        private TextView tv_title;

        public VarietyViewHolder(View itemView) {
            super(itemView);

            iv_crop = itemView.findViewById(R.id.iv_crop);

            tv_title = itemView.findViewById(R.id.tv_title);



            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Placeholder rows have no listener, so the layout position here refers to a
                    // variety in mData; it is recorded and every row rebound before the callback.
                    mCurrentPosition = getLayoutPosition();
                    notifyDataSetChanged();
                    mListener.onItemSelected(view, getLayoutPosition(), mData.get(getLayoutPosition()));
                }
            });

        }
    }

    //空数据
    class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }
}
