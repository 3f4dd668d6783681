/*
 * Lists owners in a RecyclerView with a name and a count, marking the selected row's name red and
 * each count's background gray when the count is zero or below and red otherwise. mCurrentPosition
 * is the selection shared between binding and tap handling: a tap stores the row's layout
 * position, redraws every row so the colours move, then reports position and bean to the
 * HuozhuListener. setData supplies the list, and a delivered empty list shows one placeholder row.
 */
package com.caltalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltalor.R;
import com.caltalor.bean.XiaogongChupiInfo;

import java.util.ArrayList;

public class XiaogongChupiHuozhusAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_EMPTY = 2;

    private Context mContext;
    private ArrayList<XiaogongChupiInfo.DataBean.ShichanghuozhuBean> mData;
    /**
     * Index of the selected row; starting at 0 marks the first row as selected before any tap.
     */
    private int mCurrentPosition = 0;
    /**
     * False until setData accepts a list, so no placeholder appears before data arrives.
     */
    private boolean isSetData;
    private HuozhuListener mListener;

    public XiaogongChupiHuozhusAdapter(Context context, HuozhuListener listener) {
        mContext = context;
        mListener = listener;
        mData = new ArrayList<>();
        isSetData = false;
    }

    /**
     * Null is ignored; any other list is kept as given and all rows are redrawn.
     */
    public void setData(ArrayList<XiaogongChupiInfo.DataBean.ShichanghuozhuBean> list) {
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
            return new HuozhuEmptyHolder(LayoutInflater.from(mContext).inflate(R.layout.empty, parent, false));
        } else {
            return new HuozhuViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_xiaogong_chupi_huozhu, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder keeps its static layout and must not reach the HuozhuViewHolder cast.
        if (VIEW_TYPE_EMPTY == getItemViewType(position)) {
            return;
        }
        HuozhuViewHolder huozhuViewHolder = (HuozhuViewHolder) holder;
        XiaogongChupiInfo.DataBean.ShichanghuozhuBean huozhuBean = mData.get(position);
        huozhuViewHolder.tv_huozhename.setText(huozhuBean.getHuozhu_name());
        // Appending "" turns the count into its text; passing a number straight to setText would
        // be read as a string resource id.
        huozhuViewHolder.tv_count.setText(huozhuBean.getCount() + "");


        // 选中的货主名显示为红色
        if (mCurrentPosition == position) {
            // Both branches set a colour because rows are recycled; without the else a reused row
            // could keep red from an earlier selection.
            huozhuViewHolder.tv_huozhename.setTextColor(mContext.getColor(R.color.red));
        } else {
            huozhuViewHolder.tv_huozhename.setTextColor(mContext.getColor(R.color.black));
        }

        // Example: a count of 0 gets a gray background, a count of 3 gets red; both branches are
        // set for the same recycling reason.
        if (huozhuBean.getCount() <= 0) {
            huozhuViewHolder.tv_count.setBackgroundColor(mContext.getColor(R.color.gray));
        }else {
            huozhuViewHolder.tv_count.setBackgroundColor(mContext.getColor(R.color.red));
        }

    }

    @Override
    public int getItemCount() {
        // With 6 owners this is 6; an empty list after setData gives the 1 placeholder row; no
        // setData yet gives 0.
        return mData.size() > 0 ? mData.size() : (isSetData ? 1 : 0);
    }

    public interface HuozhuListener {
        void onItemSelected(int position, XiaogongChupiInfo.DataBean.ShichanghuozhuBean shichanghuozhuBean);
    }

    class HuozhuViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_huozhename;
        private TextView tv_count;

        public HuozhuViewHolder(View itemView) {
            super(itemView);
            tv_huozhename = itemView.findViewById(R.id.tv_huozhename);
            tv_count = itemView.findViewById(R.id.tv_count);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is stored before notifyDataSetChanged so the full rebind
                    // already paints the new row red; the listener then gets the same position and
                    // its bean.
                    mCurrentPosition = getLayoutPosition();
                    notifyDataSetChanged();
                    mListener.onItemSelected(getLayoutPosition(), mData.get(getLayoutPosition()));
                }
            });

        }
    }

    class HuozhuEmptyHolder extends RecyclerView.ViewHolder {
        public HuozhuEmptyHolder(View itemView) {
            super(itemView);
        }
    }

}
