/*
 * Shows CardDetailBean records as rows with bind time, crop name and card code, plus an unbind
 * button when the adapter is built with showUnbind. Callers pass the rows through setData. Before
 * that call the list is blank, and after it an empty list shows a single placeholder row from the
 * empty layout. Tapping unbind records the row position, asks for a full redraw, and passes the
 * view, the position and that row's record to the listener.
 */
package com.caltalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltalor.R;
import com.caltalor.bean.CardDetailBean;
import com.caltalor.util.RecyclerViewClickInterface;

import java.util.ArrayList;

/**
 * 绑卡记录列表
 **/
public class CardDetailAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_EMPTY = 2;

    /**
     * Position of the row whose unbind button was tapped last; only the click handler sets it.
     */
    private int mCurrentPosition = 0;
    private Context mContext;
    private ArrayList<CardDetailBean> mData;
    private boolean isSetData;
    private boolean showUnbind;
    private RecyclerViewClickInterface mListener;

    /**
     * Starting with an empty list and isSetData false makes getItemCount return 0, so no
     * placeholder shows before the first setData.
     */
    public CardDetailAdapter(Context context, boolean showUnbind, RecyclerViewClickInterface listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mData = new ArrayList<>();
        this.isSetData = false;
        this.showUnbind = showUnbind;
    }

    /**
     * Keeps the given list by reference rather than copying it, so later changes the caller makes
     * show up on the next redraw. A null argument is ignored and the old rows stay.
     */
    public void setData(ArrayList<CardDetailBean> list) {
        if (list != null) {
            this.mData = list;
            this.isSetData = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position is not consulted: every row is the placeholder type when the list is empty and
        // the normal type otherwise. This matches getItemCount returning exactly one row in the
        // empty case.
        return mData == null || mData.size() == 0 ? VIEW_TYPE_EMPTY : VIEW_TYPE_NORMAL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return VIEW_TYPE_EMPTY == viewType ? new EmptyHolder(LayoutInflater.from(mContext).inflate(R.layout.empty, parent, false))
                : new CardDetailAdapter.CardAllViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_customer_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The placeholder row has no record behind it, so nothing is bound.
        if (VIEW_TYPE_EMPTY == getItemViewType(position)) {
            return;
        }
        final CardDetailAdapter.CardAllViewHolder cardHolder = (CardDetailAdapter.CardAllViewHolder) holder;

        CardDetailBean bean = mData.get(position);
        cardHolder.tv_bind_time.setText("绑卡时间: " + bean.getCreateTime());
        cardHolder.tv_bind_crop.setText("绑卡菜品: " + bean.getCropName());
        cardHolder.tv_card.setText("绑定卡号: " + bean.getCardCode());
        // showUnbind is fixed at construction, so every recycled holder gets the same visibility
        // and margin.
        cardHolder.unbind.setVisibility(showUnbind ? View.VISIBLE : View.GONE);
        if (showUnbind) {
            // Replaces the content block's layout params with wrap-content ones and a 10 pixel top
            // margin, which overrides the params from the item layout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 10, 0, 0);
            cardHolder.lv_content.setLayoutParams(params);
        }

    }

    @Override
    public int getItemCount() {
        // Three cases. Before any setData the count is 0. After setData with an empty list it is 1
        // placeholder row. Otherwise there is one row per record, so 4 records give 4.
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
        private TextView unbind;
        private LinearLayout lv_content;

        public CardAllViewHolder(View itemView) {
            super(itemView);
            tv_bind_time = itemView.findViewById(R.id.tv_bind_time);
            tv_bind_crop = itemView.findViewById(R.id.tv_bind_crop);
            tv_card = itemView.findViewById(R.id.tv_card);
            unbind = itemView.findViewById(R.id.unbind);
            lv_content = itemView.findViewById(R.id.lv_content);

            unbind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so it matches the row the user sees even
                    // after earlier redraws.
                    mCurrentPosition = getLayoutPosition();
                    notifyDataSetChanged();
                    // 通过回调把点击的事件和参数传递出去
                    mListener.onItemSelected(view, getLayoutPosition(), mData.get(getLayoutPosition()));
                }
            });
        }
    }

}
