/*
 * Lists orders in a RecyclerView with product and level, owner, avatar, tare, gross weight, time,
 * user name and status, plus a button per row, and shows one placeholder row once an empty list is
 * delivered. setData supplies the list, item count and view type choose the row kind, and
 * onBindViewHolder fills order rows only, checking the nested values that may be null. A press on
 * a row's button reports its layout position and order bean to the OrderListener; tapping
 * elsewhere on the row does nothing.
 */
package com.caltalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.caltalor.R;
import com.caltalor.bean.XiaogongChupiInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class XiaogongChupiOrdersAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_EMPTY = 2;

    private Context mContext;
    private ArrayList<XiaogongChupiInfo.DataBean.OrdersBean> mData;
    private OrderListener mListener;
    /**
     * False until setData accepts a list; before that the list shows no rows, not even the
     * placeholder.
     */
    private boolean isSetData;

    public XiaogongChupiOrdersAdapter(Context context, OrderListener listener) {
        mContext = context;
        mListener = listener;
        mData = new ArrayList<>();
        isSetData = false;
    }

    /**
     * A null list is ignored and the earlier data stays; otherwise the given list is kept as is
     * and every row is redrawn.
     */
    public void setData(ArrayList<XiaogongChupiInfo.DataBean.OrdersBean> list) {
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
            return new OrderEmptyHolder(LayoutInflater.from(mContext).inflate(R.layout.empty, parent, false));
        } else {
            return new OrderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_xiaogong_chupi_order, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder keeps its static layout, and returning here keeps it from reaching the
        // OrderViewHolder cast.
        if (VIEW_TYPE_EMPTY == getItemViewType(position)) {
            return;
        }
        OrderViewHolder orderViewHolder = (OrderViewHolder) holder;
        XiaogongChupiInfo.DataBean.OrdersBean ordersBean = mData.get(position);

        // Three cases: a product and a level give "name/level", for example "A/B"; a product
        // without a level gives its name alone; no product gives the fixed text.
        if (ordersBean.getProduct() != null && ordersBean.getProductlevel_name() != null) {
            orderViewHolder.tv_name.setText(ordersBean.getProduct().getName() + "/" + ordersBean.getProductlevel_name());
        } else if (ordersBean.getProduct() != null) {
            orderViewHolder.tv_name.setText(ordersBean.getProduct().getName());
        } else {
            orderViewHolder.tv_name.setText("未选?");
        }

        // Each link of the chain is checked before use, so a missing owner or display name leaves
        // only the label.
        orderViewHolder.tv_huozhu.setText(
                "货主：" + (ordersBean != null && ordersBean.getShichanghuozhu() != null && ordersBean.getShichanghuozhu().getShowname() != null ?
                        ordersBean.getShichanghuozhu().getShowname()
                        : ""));

        // The avatar is loaded only when both the user and its avatar value are present; otherwise
        // the layout's gray stands in for an avatar the reused row showed before.
        if (ordersBean.getShichanguser() != null && ordersBean.getShichanguser().getShowavatar() != null) {
            Glide.with(mContext).load(ordersBean.getShichanguser().getShowavatar()).into(orderViewHolder.iv_head);
        } else {
            // Clearing cancels any Glide request still loading into this recycled view, so an
            // earlier order's avatar cannot arrive after the placeholder is set.
            Glide.with(mContext).clear(orderViewHolder.iv_head);
            orderViewHolder.iv_head.setImageResource(R.color.lightGray);
        }


        // These fields are rewritten on every bind, so a recycled row shows only this order's
        // weights, time and user.
        orderViewHolder.tv_chupi.setText("除皮：" + ordersBean.getPiweight() + "斤");
        orderViewHolder.tv_jingzhong.setText("毛重：" + ordersBean.getMaoweight() + "斤");
        orderViewHolder.tv_ct.setText(ordersBean.getCt_ui());
        orderViewHolder.tv_user_name.setText(ordersBean.getUser_name());
        // A null status becomes an empty string, which also clears the status left from the row's
        // earlier use.
        orderViewHolder.tv_status.setText(ordersBean.getStatus_name() != null ? ordersBean.getStatus_name() : "");
    }

    @Override
    public int getItemCount() {
        // For example, 2 orders give 2 rows, an empty list after setData gives 1 placeholder, and
        // no setData yet gives 0.
        return mData.size() > 0 ? mData.size() : (isSetData ? 1 : 0);
    }

    public interface OrderListener {
        void onItemSelected(int position, XiaogongChupiInfo.DataBean.OrdersBean ordersBean);
    }

    //正常显示
    class OrderViewHolder extends RecyclerView.ViewHolder {

        /**
         * Field names and view ids differ: tv_name is bound to tv_product and tv_user_name to
         * tv_huozhuname.
         */
        private TextView tv_name, tv_huozhu, tv_chupi, tv_jingzhong, tv_ct, tv_user_name, tv_status;
        private CircleImageView iv_head;
        private Button btn_chupi;

        public OrderViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_product);
            tv_user_name = itemView.findViewById(R.id.tv_huozhuname);
            tv_jingzhong = itemView.findViewById(R.id.tv_jingzhong);
            tv_huozhu = itemView.findViewById(R.id.tv_huozhu);
            tv_ct = itemView.findViewById(R.id.tv_date);
            tv_chupi = itemView.findViewById(R.id.tv_chupi);
            tv_status = itemView.findViewById(R.id.tv_status);
            iv_head = itemView.findViewById(R.id.iv_huozhuavatar);
            btn_chupi = itemView.findViewById(R.id.btn_topackedit);
            // Only order rows have this button, so the layout position passed on indexes an entry
            // of mData.
            btn_chupi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onItemSelected(getLayoutPosition(), mData.get(getLayoutPosition()));
                }
            });
        }
    }

    class OrderEmptyHolder extends RecyclerView.ViewHolder {
        public OrderEmptyHolder(View itemView) {
            super(itemView);
        }
    }

}
