/*
 * Shows the company name of each MarketUserInfoBean record, one per row, and reports a tapped
 * row's view, position and record to the listener. Rows come from setData. Before that call the
 * list is blank, and an empty list gives a single placeholder row drawn from the empty layout.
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
import com.caltalor.bean.MarketUserInfoBean;
import com.caltalor.util.RecyclerViewClickInterface;

import java.util.ArrayList;

/**
 * 公司列表
 **/
public class CompanyAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_EMPTY = 2;

    /**
     * Set to the tapped row's position on each click.
     */
    private int mCurrentPosition = 0;
    private Context mContext;
    private ArrayList<MarketUserInfoBean> mData;
    private boolean isSetData;
    private RecyclerViewClickInterface mListener;

    public CompanyAdapter(Context context, RecyclerViewClickInterface listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mData = new ArrayList<>();
        this.isSetData = false;
    }

    /**
     * Keeps the caller's list by reference, so later changes to it appear on redraw. A null
     * argument is ignored.
     */
    public void setData(ArrayList<MarketUserInfoBean> list) {
        if (list != null) {
            this.mData = list;
            this.isSetData = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position is not consulted: the list as a whole is either empty, which gives the
        // placeholder type, or not.
        return mData == null || mData.size() == 0 ? VIEW_TYPE_EMPTY : VIEW_TYPE_NORMAL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type alone picks between the empty layout and the company row layout.
        return VIEW_TYPE_EMPTY == viewType ? new EmptyHolder(LayoutInflater.from(mContext).inflate(R.layout.empty, parent, false))
                : new CompanyAdapter.CardAllViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_company, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (VIEW_TYPE_EMPTY == getItemViewType(position)) {
            return;
        }
        // The cast holds because only non-empty lists produce the normal view type.
        final CompanyAdapter.CardAllViewHolder companyHolder = (CompanyAdapter.CardAllViewHolder) holder;

        MarketUserInfoBean bean = mData.get(position);
        companyHolder.tv_name.setText(bean.getCompanyName());

    }

    @Override
    public int getItemCount() {
        // The count is 0 until setData is called. After that it is 1 placeholder row for an empty
        // list, or one row per company.
        return mData.size() > 0 ? mData.size() : (isSetData ? 1 : 0);
    }

    class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    class CardAllViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;

        public CardAllViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click redraws the whole list before calling the listener. The record
                    // passed on is looked up at the layout position current at tap time.
                    mCurrentPosition = getLayoutPosition();
                    notifyDataSetChanged();
                    mListener.onItemSelected(view, getLayoutPosition(), mData.get(getLayoutPosition()));
                }
            });
        }
    }

}
