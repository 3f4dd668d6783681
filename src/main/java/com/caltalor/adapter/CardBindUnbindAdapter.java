/*
 * Lists huozhu entries from XiaogongChupiInfo with a name and a count, showing the selected row's
 * name in red and the others in black. setData swaps in a new list, and after that an empty list
 * yields one placeholder row. Tapping a row makes it the selection, redraws all rows so the
 * highlight moves, and passes the view, position and entry to the listener.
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

public class CardBindUnbindAdapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_EMPTY = 2;

    private ArrayList<XiaogongChupiInfo.DataBean.ShichanghuozhuBean> mData;
    private Context mContext;

    private RecyclerViewClickInterface mListener;

    /**
     * Selected row. It starts at 0, so the first row is highlighted before any tap.
     */
    private int mCurrentPosition = 0;

    private boolean isSetData;

    public CardBindUnbindAdapter(Context context, RecyclerViewClickInterface listener) {
        this.mContext = context;
        mListener = listener;
        mData = new ArrayList<>();
        isSetData = false;
    }

    /**
     * A null argument is ignored; the list is kept by reference, not copied.
     */
    public void setData(ArrayList<XiaogongChupiInfo.DataBean.ShichanghuozhuBean> data) {
        if(data != null) {
            mData = data;
            isSetData = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mData != null && mData.size() != 0) {
            return VIEW_TYPE_NORMAL;
        } else {
            return VIEW_TYPE_EMPTY;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        //这里引入了两个不同的布局一个正常状态下要显示的内容一个是空布局也就是没有数据应该显示的布局
        return viewType == VIEW_TYPE_EMPTY ?
                new EmptyHolder(LayoutInflater.from(mContext).inflate(R.layout.empty, viewGroup, false))
                : new CardAllViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_customers_card, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // 如果是空布局
        if (VIEW_TYPE_EMPTY == getItemViewType(position)) {
            return;
        }
        CardAllViewHolder cardAllViewHolder = (CardAllViewHolder) viewHolder;
        XiaogongChupiInfo.DataBean.ShichanghuozhuBean item = mData.get(position);
        // 绑定数据
        cardAllViewHolder.tv_bind_time.setText(item.getHuozhu_name());
        // The same count fills three views: tv_bind_crop, tv_customer and tv_card.
        cardAllViewHolder.tv_bind_crop.setText("" + item.getCount());
        cardAllViewHolder.tv_customer.setText(""+item.getCount());
        cardAllViewHolder.tv_card.setText(""+item.getCount());
        // Both colours are set on every bind because a reused holder would otherwise keep its
        // previous colour.
        if (mCurrentPosition == position) {
            cardAllViewHolder.tv_bind_time.setTextColor(mContext.getColor(R.color.red));
        }else {
            cardAllViewHolder.tv_bind_time.setTextColor(mContext.getColor(R.color.black));
        }
    }

    @Override
    public int getItemCount() {
        // Same rule as CardAllAdapter: 0 rows before setData, 1 placeholder row after setData with
        // an empty list, otherwise one row per entry.
        return mData.size() > 0 ? mData.size() : (isSetData ? 1 : 0);
    }

    class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    class CardAllViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_bind_time;
        private TextView tv_bind_crop;
        private TextView tv_card;
        private TextView tv_customer;

        public CardAllViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_bind_time = itemView.findViewById(R.id.tv_bind_time);
            tv_bind_crop = itemView.findViewById(R.id.tv_bind_crop);
            tv_card = itemView.findViewById(R.id.tv_card);
            tv_customer = itemView.findViewById(R.id.tv_customer);
            // The whole row is clickable; getLayoutPosition gives the row's current index, used
            // for the highlight, the reported position and the entry lookup.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentPosition = getLayoutPosition();
                    // A full refresh is needed because the previously highlighted row must also be
                    // redrawn in black.
                    notifyDataSetChanged();
                    mListener.onItemSelected(v, getLayoutPosition(), mData.get(getLayoutPosition()));
                }
            });
        }
    }
}
