/*
 * Shows category names as a single-selection list. The selected row gets a visible tag,
 * primary-colour text and a white background, and every other row gets dark text on gray.
 * mCurrentPosition starts at 0, so the first row looks selected once data arrives. A tap moves the
 * selection to the tapped row and redraws every row so that only it keeps the selected style, then
 * reports the view, position and category to the listener. Before setData the list is blank, and
 * an empty list yields one placeholder row.
 */
package com.caltalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltalor.R;
import com.caltalor.bean.Classification;
import com.caltalor.util.RecyclerViewClickInterface;

import java.util.ArrayList;

/**
 * 品类列表
 **/
public class ClassificationListAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_EMPTY = 2;

    /**
     * Index of the row drawn as selected. setData does not reset it, so after the list is replaced
     * the same index stays highlighted. If that index is past the new end, no row is highlighted.
     */
    private int mCurrentPosition = 0;
    private Context mContext;
    private ArrayList<Classification.ClassificationsBean> mData;
    private boolean isSetData;
    private RecyclerViewClickInterface mListener;

    public ClassificationListAdapter(Context context, RecyclerViewClickInterface listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mData = new ArrayList<>();
        this.isSetData = false;
    }

    /**
     * The list is kept by reference, and a null argument leaves the current rows untouched.
     */
    public void setData(ArrayList<Classification.ClassificationsBean> list) {
        if (list != null) {
            this.mData = list;
            this.isSetData = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Depends only on whether the list is empty, which matches the single placeholder row
        // counted by getItemCount.
        return mData == null || mData.size() == 0 ? VIEW_TYPE_EMPTY : VIEW_TYPE_NORMAL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return VIEW_TYPE_EMPTY == viewType ? new EmptyHolder(LayoutInflater.from(mContext).inflate(R.layout.empty, parent, false))
                : new ClassificationViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (VIEW_TYPE_EMPTY == getItemViewType(position)) {
            return;
        }
        final ClassificationViewHolder classificationHolder = (ClassificationViewHolder) holder;

        Classification.ClassificationsBean bean = mData.get(position);
        classificationHolder.tv_name.setText(bean.getName());
        // Both branches set all three styles, because holders are recycled and would otherwise
        // keep an earlier row's look.
        if (mCurrentPosition == position) {
            classificationHolder.v_tag.setVisibility(View.VISIBLE);
            classificationHolder.tv_name.setTextColor(mContext.getColor(R.color.base_primary));
            classificationHolder.rv_base.setBackgroundColor(mContext.getColor(R.color.white));
        } else {
            classificationHolder.v_tag.setVisibility(View.GONE);
            classificationHolder.tv_name.setTextColor(mContext.getColor(R.color.base_333));
            classificationHolder.rv_base.setBackgroundColor(mContext.getColor(R.color.base_gray));
        }
    }

    @Override
    public int getItemCount() {
        // For example: 0 rows before setData, 1 placeholder row after setData with an empty list,
        // and 5 rows for 5 categories.
        return mData.size() > 0 ? mData.size() : (isSetData ? 1 : 0);
    }

    class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    class ClassificationViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rv_base;
        private View v_tag;
        private TextView tv_name;

        public ClassificationViewHolder(View itemView) {
            super(itemView);
            rv_base = itemView.findViewById(R.id.rv_base);
            v_tag = itemView.findViewById(R.id.v_tag);
            tv_name = itemView.findViewById(R.id.tv_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCurrentPosition = getLayoutPosition();
                    // A full redraw is needed because both the old and the new selected row must
                    // change style.
                    notifyDataSetChanged();
                    // 通过回调把点击的事件和参数传递出去
                    mListener.onItemSelected(view, getLayoutPosition(), mData.get(getLayoutPosition()));
                }
            });
        }
    }

}
