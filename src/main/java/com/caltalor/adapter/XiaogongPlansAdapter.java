/*
 * Shows plans as read-only rows in a RecyclerView. Each row has the owner's avatar and name, a
 * status, the product with an optional level, a date and a pack count. setData replaces the list
 * and rebinds everything. Each row's button reports the plan at its current position through
 * PlanListener.onItemSelected. Nothing shows until setData gets a non-null list; after that, an
 * empty list shows one placeholder row.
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
import com.caltalor.bean.XiaogongPlansInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class XiaogongPlansAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private PlanListener mListener;

    /**
     * Kept by reference from setData; an empty list starts here before any data arrives.
     */
    private ArrayList<XiaogongPlansInfo.DataBean.PlanBean> mData;

    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_EMPTY = 2;
    /**
     * Becomes true on the first non-null setData. It decides whether an empty list shows zero rows
     * or one placeholder.
     */
    private boolean isSetData;

    public XiaogongPlansAdapter(Context context, PlanListener listener) {
        mContext = context;
        mListener = listener;
        mData = new ArrayList();

        isSetData = false;
    }

    public void setData(ArrayList<XiaogongPlansInfo.DataBean.PlanBean> data) {
        // A null argument is ignored, so the previously shown plans stay on screen.
        if(data != null) {
            mData = data;
            isSetData = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, so the lone placeholder row gets the
        // empty layout.
        return (mData == null || mData.size() == 0) ? VIEW_TYPE_EMPTY : VIEW_TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return VIEW_TYPE_EMPTY==viewType ? new PlanEmptyHolder(LayoutInflater.from(mContext).inflate(R.layout.empty, parent, false)) : new PlanViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_xiaogong_plans_plan, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder row has nothing to bind.
        if(VIEW_TYPE_EMPTY == getItemViewType(position)) return;
        PlanViewHolder vHolder = (PlanViewHolder) holder;
        XiaogongPlansInfo.DataBean.PlanBean plan = mData.get(position);
        // The avatar is loaded only when the owner and its avatar URL are both present; otherwise
        // the layout's gray stands in for an avatar the reused row showed before.
        if(plan.getShichanghuozhu()!=null && plan.getShichanghuozhu().getShowavatar()!=null) {
            Glide.with(mContext).load(plan.getShichanghuozhu().getShowavatar()).into(vHolder.iv_huozhuavatar);
        } else {
            Glide.with(mContext).clear(vHolder.iv_huozhuavatar);
            vHolder.iv_huozhuavatar.setImageResource(R.color.lightGray);
        }
        // A missing owner shows a blank name, so a reused row doesn't keep the previous owner's
        // name.
        vHolder.tv_huozhuname.setText(plan.getShichanghuozhu()!=null ? plan.getShichanghuozhu().getShowname() : "");
        vHolder.tv_status.setText(plan.getStatus_name());
        // The level is appended after a slash only when it exists; otherwise the line shows just
        // the product name.
        if(plan.getProductlevel_name() != null) {
            vHolder.tv_product.setText("收货："+plan.getProduct().getName()+"/"+plan.getProductlevel_name());
        } else {
            vHolder.tv_product.setText("收货："+plan.getProduct().getName());
        }
        vHolder.tv_date.setText("日期："+plan.getDate_ui());
        vHolder.tv_packscount.setText("件数："+plan.getPackscount()+"件");
    }

    // Once data has been set, an empty list still shows one placeholder row
    @Override
    public int getItemCount() {
        return mData.size()>0 ? mData.size() : (isSetData ? 1 : 0);
    }

    class PlanViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView iv_huozhuavatar;
        private TextView tv_huozhuname;
        private TextView tv_status;
        private TextView tv_product;
        private TextView tv_date;
        private TextView tv_packscount;
        private Button btn_topackedit;

        public PlanViewHolder(View view) {
            super(view);

            iv_huozhuavatar = view.findViewById(R.id.iv_huozhuavatar);
            tv_huozhuname = view.findViewById(R.id.tv_huozhuname);
            tv_status = view.findViewById(R.id.tv_status);
            tv_product = view.findViewById(R.id.tv_product);
            tv_date = view.findViewById(R.id.tv_date);
            tv_packscount = view.findViewById(R.id.tv_packscount);
            btn_topackedit = view.findViewById(R.id.btn_topackedit);
            // The click reads getLayoutPosition at click time, so a recycled holder reports the
            // plan it currently shows, not the one it was created for.
            btn_topackedit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemSelected(getLayoutPosition(),mData.get(getLayoutPosition()));
                }
            });
        }
    }

    class PlanEmptyHolder extends RecyclerView.ViewHolder {
        public PlanEmptyHolder(View view) {
            super(view);
        }
    }

    /**
     * Receives the position and the plan object from mData, not a copy made by this adapter.
     */
    public interface PlanListener {
        void onItemSelected(int position, XiaogongPlansInfo.DataBean.PlanBean plan);
    }
}
