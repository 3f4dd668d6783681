/*
 * Shows one row per ShichanghuozhuBean entry, with its Huozhu_name and its count shown in two text
 * fields. It reports a tapped row's view, position and entry to the listener. Entries come from
 * setData. Nothing shows before that call, and an empty list gives a single placeholder row.
 */
package com.caltalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltalor.R;
import com.caltalor.bean.XiaogongChupiInfo;
import com.caltalor.util.RecyclerViewClickInterface;

import java.util.ArrayList;

/**
 * 设备列表适配器
 **/
public class DeviceAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_EMPTY = 2;

    /**
     * Set on each tap to the tapped row's position.
     */
    private int mCurrentPosition = 0;

    private Context mContext;
    private ArrayList<XiaogongChupiInfo.DataBean.ShichanghuozhuBean> mData;

    private boolean isSetData;
    private RecyclerViewClickInterface mListener;

    /**
     * Starting from an empty list lets getItemCount run before setData without meeting a null
     * list.
     */
    public DeviceAdapter(Context context, RecyclerViewClickInterface listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mData = new ArrayList<>();
        this.isSetData = false;
    }

    /**
     * Kept by reference, and a null argument is ignored, so the previous rows stay.
     */
    public void setData(ArrayList<XiaogongChupiInfo.DataBean.ShichanghuozhuBean> list) {
        if (list != null) {
            this.mData = list;
            this.isSetData = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position is not consulted; the placeholder type appears only when the list is empty.
        return mData == null || mData.size() == 0 ? VIEW_TYPE_EMPTY : VIEW_TYPE_NORMAL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return VIEW_TYPE_EMPTY == viewType ? new EmptyHolder(LayoutInflater.from(mContext).inflate(R.layout.empty, parent, false))
                : new DeviceViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (VIEW_TYPE_EMPTY == getItemViewType(position)) {
            return;
        }
        // The cast holds because the empty case has already returned.
        final DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;

        XiaogongChupiInfo.DataBean.ShichanghuozhuBean bean = mData.get(position);
        deviceHolder.tv_sn.setText(bean.getHuozhu_name());
        // Concatenating with an empty string turns the count into text for setText.
        deviceHolder.tv_pad_sn.setText(bean.getCount() + "");
        deviceHolder.tv_unbind.setText(bean.getCount() + "");
    }

    @Override
    public int getItemCount() {
        // The count is 0 until setData, 1 placeholder row for an empty list, and otherwise one row
        // per entry.
        return mData.size() > 0 ? mData.size() : (isSetData ? 1 : 0);
    }

    class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_sn;
        private TextView tv_pad_sn;
        private TextView tv_unbind;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            tv_sn = itemView.findViewById(R.id.tv_sn);
            tv_pad_sn = itemView.findViewById(R.id.tv_pad_sn);
            tv_unbind = itemView.findViewById(R.id.tv_unbind);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition is read at click time, so the entry passed to the listener
                    // matches the row tapped.
                    mCurrentPosition = getLayoutPosition();
                    notifyDataSetChanged();
                    mListener.onItemSelected(view, getLayoutPosition(), mData.get(getLayoutPosition()));
                }
            });
        }
    }

}
