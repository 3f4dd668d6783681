/*
 * Shows market roles in a RecyclerView, one name per row, and a single placeholder row once an
 * empty list has been delivered. setData supplies the list, getItemCount and getItemViewType
 * choose between role rows and the placeholder, and onBindViewHolder fills role rows only. Tapping
 * a role row stores its position, redraws every row and passes the view, position and role bean to
 * the listener given at construction.
 */
package com.caltalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltalor.R;
import com.caltalor.bean.MarketUserInfoBean;
import com.caltalor.util.RecyclerViewClickInterface;

import java.util.ArrayList;

public class MarketAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_EMPTY = 2;

    private Context mContext;
    private ArrayList<MarketUserInfoBean.MarketRolesBean> mData;
    private int mCurrentPosition = 0;
    /**
     * False until setData accepts a list, so an adapter that never got data shows no rows at all,
     * not even the placeholder.
     */
    private boolean isSetData;
    private RecyclerViewClickInterface mListener;

    public MarketAdapter(Context context, RecyclerViewClickInterface listener) {
        mContext = context;
        mListener = listener;
        mData = new ArrayList<>();
        isSetData = false;
    }

    /**
     * A null list is ignored, keeping the earlier data and flag; any other list is kept as given,
     * not copied, and every row is redrawn.
     */
    public void setData(ArrayList<MarketUserInfoBean.MarketRolesBean> list) {
        if (list != null) {
            mData = list;
            isSetData = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the whole list, not on the position: an empty list gives its one row
        // the empty type.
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
            return new CardAllViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_company, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder has nothing to fill, and returning here keeps the cast below from
        // meeting an EmptyHolder.
        if (VIEW_TYPE_EMPTY == getItemViewType(position)) {
            return;
        }
        CardAllViewHolder cardAllViewHolder = (CardAllViewHolder) holder;
        MarketUserInfoBean.MarketRolesBean marketRole = mData.get(position);
        cardAllViewHolder.tv_name.setText(marketRole.getMarketRoleName());

    }

    @Override
    public int getItemCount() {
        // For example, 3 roles give 3 rows, an empty list after setData gives 1 placeholder row,
        // and no setData call yet gives 0.
        return mData.size() > 0 ? mData.size() : (isSetData ? 1 : 0);
    }

    //正常显示
    class CardAllViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name;

        public CardAllViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only role rows carry this listener, so the layout position indexes an entry
                    // of mData.
                    mCurrentPosition = getLayoutPosition();
                    notifyDataSetChanged();
                    mListener.onItemSelected(view, getLayoutPosition(), mData.get(getLayoutPosition()));
                }
            });
        }
    }

    class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }
}
