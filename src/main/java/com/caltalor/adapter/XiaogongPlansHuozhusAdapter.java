/*
 * Shows owners as selectable rows in a RecyclerView, each with a name and a count badge, and
 * highlights one selected position in red. The selection is stored only as an index,
 * mCurrentPosition. It starts at 0, so the first row is highlighted before any tap. A tap stores
 * the new index, rebinds all rows and calls HuozhuListener.onItemSelected. setData does not reset
 * the index, so a new list keeps the same highlighted position. Nothing shows until setData gets a
 * non-null list; after that, an empty list shows one placeholder row.
 */
package com.caltalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltalor.R;
import com.caltalor.bean.XiaogongPlansInfo;

import java.util.ArrayList;

public class XiaogongPlansHuozhusAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private HuozhuListener mListener;

    private ArrayList<XiaogongPlansInfo.DataBean.ShichanghuozhuBean> mData;
    /**
     * Index of the highlighted row. It is compared with position during binding and is never
     * cleared when the data changes.
     */
    private int mCurrentPosition = 0;

    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_EMPTY = 2;
    /**
     * Becomes true on the first non-null setData. It switches an empty list from zero rows to one
     * placeholder.
     */
    private boolean isSetData;

    public XiaogongPlansHuozhusAdapter(Context context, HuozhuListener listener) {
        mContext = context;
        mListener = listener;
        mData = new ArrayList();

        isSetData = false;
    }

    public void setData(ArrayList<XiaogongPlansInfo.DataBean.ShichanghuozhuBean> data) {
        if(data != null) {
            mData = data;
            isSetData = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type is chosen per list, not per position, so an empty list's only row uses the
        // placeholder layout.
        return (mData == null || mData.size() == 0) ? VIEW_TYPE_EMPTY : VIEW_TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return VIEW_TYPE_EMPTY==viewType ? new HuozhuEmptyHolder(LayoutInflater.from(mContext).inflate(R.layout.empty, parent, false)) : new HuozhuViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_xiaogong_plans_huozhu, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder row has no views to fill.
        if(VIEW_TYPE_EMPTY == getItemViewType(position)) return;
        HuozhuViewHolder vHolder = (HuozhuViewHolder) holder;
        XiaogongPlansInfo.DataBean.ShichanghuozhuBean huozhu = mData.get(position);
        vHolder.tv_huozhename.setText(huozhu.getShowname());
        vHolder.tv_count.setText(huozhu.getCount()+"");

        // Highlight the selected row
        if(mCurrentPosition == position) {
            vHolder.tv_huozhename.setTextColor(mContext.getColor(R.color.red));
        } else {
            vHolder.tv_huozhename.setTextColor(mContext.getColor(R.color.black));
        }

        // A count of zero or less gets a gray badge and a positive count gets red, for example 0
        // gives gray and 3 gives red.
        if(huozhu.getCount() <= 0) {
            vHolder.tv_count.setBackgroundColor(mContext.getColor(R.color.gray));
        } else {
            vHolder.tv_count.setBackgroundColor(mContext.getColor(R.color.red));
        }
    }

    // Once data has been set, an empty list still shows one placeholder row
    @Override
    public int getItemCount() {
        return mData.size()>0 ? mData.size() : (isSetData ? 1 : 0);
    }

    class HuozhuViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_huozhename;
        private TextView tv_count;

        public HuozhuViewHolder(View view) {
            super(view);

            tv_huozhename = view.findViewById(R.id.tv_huozhename);
            tv_count = view.findViewById(R.id.tv_count);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is stored before the notify call so the rebind highlights the new
                    // row.
                    mCurrentPosition = getLayoutPosition();
                    // A full rebind is needed because both the old and the newly selected row
                    // change color.
                    notifyDataSetChanged();
                    mListener.onItemSelected(getLayoutPosition(),mData.get(getLayoutPosition()));
                }
            });
        }
    }

    class HuozhuEmptyHolder extends RecyclerView.ViewHolder {
        public HuozhuEmptyHolder(View view) {
            super(view);
        }
    }

    /**
     * Called after the highlight has been updated, with the tapped position and its owner bean.
     */
    public interface HuozhuListener {
        void onItemSelected(int position, XiaogongPlansInfo.DataBean.ShichanghuozhuBean huozhu);
    }
}
