/*
 * Binds customer records into rows showing name, mobile number and whether a card code is present,
 * with a bind action on rows that lack one. setData replaces the list and addData appends to it;
 * once either has been called, an empty list shows one placeholder row instead of nothing. When
 * built with showDetail, each row with a card code also hosts a one-item nested list of card
 * details. Taps on the bind text or the status text store an index in mCurrentPosition and pass
 * the view, that index and the record to the listener given to the constructor.
 */
package com.caltalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltalor.R;
import com.caltalor.bean.CardDetailBean;
import com.caltalor.bean.MarketCustomerBean;
import com.caltalor.util.RecyclerViewClickInterface;

import java.util.ArrayList;

public class CardAllAdapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_EMPTY = 2;

    private ArrayList<MarketCustomerBean.RecordsBean> mData;
    private Context mContext;

    private RecyclerViewClickInterface mListener;

    /**
     * Index last reported to the listener; written only by the click handlers.
     */
    private int mCurrentPosition = 0;

    /**
     * Becomes true on the first non-null setData or addData and is never reset; it decides between
     * zero rows and one placeholder row for an empty list.
     */
    private boolean isSetData;
    /**
     * Set once in the constructor; turns on the nested card-detail list in bound rows.
     */
    private boolean showDetail;

    public CardAllAdapter(Context context, boolean showDetail, RecyclerViewClickInterface listener) {
        this.mContext = context;
        mListener = listener;
        mData = new ArrayList<>();
        isSetData = false;
        this.showDetail = showDetail;
    }

    /**
     * A null argument is ignored and the current list stays. The list is kept by reference, so
     * changes the caller makes to it show up after the next refresh.
     */
    public void setData(ArrayList<MarketCustomerBean.RecordsBean> data) {
        if(data != null) {
            mData = data;
            isSetData = true;
            notifyDataSetChanged();
        }
    }

    public void addData(ArrayList<MarketCustomerBean.RecordsBean> data) {
        if(data != null) {
            // Appends into whatever list is held now, which after setData is the caller's own
            // list.
            mData.addAll(data);
            isSetData = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the whole list, not the position: any data gives every row the
        // normal type, and an empty list gives the placeholder type.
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
                : new CardAllViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_customer, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // 如果是空布局
        if (VIEW_TYPE_EMPTY == getItemViewType(position)) {
            return;
        }
        CardAllViewHolder cardAllViewHolder = (CardAllViewHolder) viewHolder;
        MarketCustomerBean.RecordsBean item = mData.get(position);
        // 绑定数据
        cardAllViewHolder.tv_bind_name.setText(item.getRealName());
        cardAllViewHolder.tv_bind_tel.setText("" + item.getMobile());
        cardAllViewHolder.tv_bind_tel.setText("" + item.getMobile());
        // A null or empty card code counts as unbound: dark text and a visible bind button;
        // otherwise red text and a hidden button. Both branches set all three properties because
        // holders are reused between rows.
        if (item.getCardCode() == null || item.getCardCode().equals("")) {
            cardAllViewHolder.tv_bind_count.setText("待绑定");
            cardAllViewHolder.tv_bind_count.setTextColor(mContext.getColor(R.color.base_333));
            cardAllViewHolder.tv_bind.setVisibility(View.VISIBLE);
        } else {
            cardAllViewHolder.tv_bind_count.setText("已绑定");
            cardAllViewHolder.tv_bind_count.setTextColor(mContext.getColor(R.color.red));
            cardAllViewHolder.tv_bind.setVisibility(View.GONE);
        }

        if (showDetail) {
            CardDetailBean bean = new CardDetailBean();
            bean.setCardCode(item.getCardCode());
            // 汇通卡 时间
            bean.setCreateTime(item.getCreateTime().replaceAll("T",""));
            // 汇通卡 种植作物 数组 遍历转出字符串
            if (item.getFarmerCrops() != null) {
                // Each crop name is followed by "、", so crops A and B give "A、B、"; a null crop
                // list gives "无".
                StringBuffer cropName = new StringBuffer();
                for (int i = 0; i < item.getFarmerCrops().size(); i++) {
                    cropName.append(item.getFarmerCrops().get(i).getVarietyName());
                    cropName.append("、");
                }
                bean.setCropName(cropName.toString());
            } else {
                bean.setCropName("无");
            }
            ArrayList<CardDetailBean> cardDetailBeanArrayList = new ArrayList<>();
            cardDetailBeanArrayList.add(bean);
            // 若无汇通卡 不显示
            if (item.getCardCode() == null || item.getCardCode().equals("")) {
                cardAllViewHolder.rv_list.setVisibility(View.GONE);
            }else {
                // 显示列表
                cardAllViewHolder.rv_list.setVisibility(View.VISIBLE);
                // 显示汇通卡列表
                    CardDetailAdapter adapter = new CardDetailAdapter(mContext, false, new RecyclerViewClickInterface() {
                        @Override
                        public void onItemSelected(View v, int position, Object item) {

                        }
                    });
                    cardAllViewHolder.rv_list.setAdapter(adapter);
                    cardAllViewHolder.rv_list.setLayoutManager(new LinearLayoutManager(mContext));
                    adapter.setData(cardDetailBeanArrayList);
                    adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public int getItemCount() {
        // Examples: before any setData or addData, 0 rows; after setData with an empty list, 1
        // placeholder row; with 3 records, 3 rows.
        return mData.size() > 0 ? mData.size() : (isSetData ? 1 : 0);
    }

    class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Inner, not static, so its click handlers can reach the adapter's mData, mCurrentPosition and
     * mListener.
     */
    class CardAllViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_bind_name;
        private TextView tv_bind_tel;
        private TextView tv_bind_count;
        private RecyclerView rv_list;
        private TextView tv_bind;

        public CardAllViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_bind_name = itemView.findViewById(R.id.tv_bind_name);
            tv_bind_tel = itemView.findViewById(R.id.tv_bind_tel);
            tv_bind_count = itemView.findViewById(R.id.tv_bind_count);
            rv_list = itemView.findViewById(R.id.rv_list);
            tv_bind = itemView.findViewById(R.id.tv_bind);
            // 绑定
            tv_bind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentPosition = getLayoutPosition() - 1;
                    notifyDataSetChanged();
                    mListener.onItemSelected(v, mCurrentPosition, mData.get(mCurrentPosition));
                }
            });
            tv_bind_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentPosition = getLayoutPosition() - 1;
                    notifyDataSetChanged();
                    mListener.onItemSelected(v, mCurrentPosition, mData.get(mCurrentPosition));
                }
            });
        }
    }
}
