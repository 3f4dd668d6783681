/*
 * Lists orders in a RecyclerView, each row showing product name, gross weight and creation time
 * plus one action button, and shows a single placeholder row once an empty list has been
 * delivered. setData supplies the list, item count and view type choose between order rows and the
 * placeholder, and onBindViewHolder fills order rows only. Pressing a row's button hands its
 * position and order bean to the NongminListener and then disables that button until the row is
 * bound again.
 */
package com.caltalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltalor.R;
import com.caltalor.bean.NongminDaichupiOrdersInfo;

import java.util.ArrayList;

public class NongminOrderAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_EMPTY = 2;

    private Context mContext;
    private ArrayList<NongminDaichupiOrdersInfo.DataBean.OrdersBean> mData;
    private NongminListener mListener;
    /**
     * Set by the first accepted setData call; until then the list has no rows, not even the
     * placeholder.
     */
    private boolean isSetData;

    public NongminOrderAdapter(Context context, NongminListener listener) {
        mContext = context;
        mListener = listener;
        mData = new ArrayList<>();
        isSetData = false;
    }

    /**
     * Null is ignored, leaving the earlier list in place; any other list is kept as given and all
     * rows are redrawn.
     */
    public void setData(ArrayList<NongminDaichupiOrdersInfo.DataBean.OrdersBean> list) {
        if (list != null) {
            mData = list;
            isSetData = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mData == null || mData.size() == 0) {
            return VIEW_TYPE_EMPTY;
        } else {
            return VIEW_TYPE_NORMAL;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (VIEW_TYPE_EMPTY == viewType) {
            return new NongminEmptyHolder(LayoutInflater.from(mContext).inflate(R.layout.empty, parent, false));
        } else {
            return new NongminViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_nongmin_order, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder rows keep the static empty layout and must not reach the NongminViewHolder
        // cast below.
        if (VIEW_TYPE_EMPTY == getItemViewType(position)) {
            return;
        }
        NongminViewHolder nongminViewHolder = (NongminViewHolder) holder;
        NongminDaichupiOrdersInfo.DataBean.OrdersBean ordersBean = mData.get(position);

        String product;
        // An order without a product shows "?" in place of a name, so getName is reached only when
        // a product exists.
        if (ordersBean.getProduct() != null){
            product = ordersBean.getProduct().getName();
        }else {
            product = "?";
        }
        nongminViewHolder.tv_nongchanpin.setText("农产品  ：" + product);

        nongminViewHolder.tv_weight.setText("毛    重  ：" + ordersBean.getMaoweight() + "斤");
        nongminViewHolder.tv_ct.setText("创建时间：" + ordersBean.getCt_ui());
        // A row view may have been tapped for the order it showed before.
        nongminViewHolder.btn_chupi.setEnabled(true);

    }

    @Override
    public int getItemCount() {
        // With 4 orders this is 4; with an empty list after setData it is 1, the placeholder;
        // before any setData it is 0.
        return mData.size() > 0 ? mData.size() : (isSetData ? 1 : 0);
    }

    //正常显示
    class NongminViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_nongchanpin, tv_weight, tv_ct;
        private Button btn_chupi;

        public NongminViewHolder(View itemView) {
            super(itemView);
            tv_nongchanpin = itemView.findViewById(R.id.tv_product);
            tv_weight = itemView.findViewById(R.id.tv_weight);
            tv_ct = itemView.findViewById(R.id.tv_date);
            // Only this button reacts to taps; the rest of the row has no click listener.
            btn_chupi = itemView.findViewById(R.id.btn_topackedit);
            btn_chupi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The layout position indexes mData directly, which holds because only order
                    // rows carry this button.
                    mListener.onItemSelected(getLayoutPosition(), mData.get(getLayoutPosition()));
                    // The listener runs first. Then this view's button is disabled, so further
                    // taps on it are ignored until the row is bound again.
                    btn_chupi.setEnabled(false);
                }
            });
        }
    }

    class NongminEmptyHolder extends RecyclerView.ViewHolder {
        public NongminEmptyHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * 处理条目按钮的点击事件，入参是该按钮对应的bean类
     */
    public interface NongminListener {

        /**
         * Receives the row's layout position and the order object taken from the adapter's current
         * list.
         */
        void onItemSelected(int position, NongminDaichupiOrdersInfo.DataBean.OrdersBean ordersBean);
    }
}
