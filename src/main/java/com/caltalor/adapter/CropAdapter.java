/*
 * Shows crop variety names and keeps a select flag on the FarmerCropBean records themselves. A tap
 * clears the flag on the previously chosen record, sets it on the tapped one, redraws, and hands
 * the view, position and record to the listener. setData replaces the rows and sets the chosen
 * position back to 0, while addData appends to the current list and keeps the position. Before
 * either call the list is blank; once data has been given, an empty list yields one placeholder
 * row.
 */
package com.caltalor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltalor.R;
import com.caltalor.bean.FarmerCropBean;
import com.caltalor.util.RecyclerViewClickInterface;

import java.util.ArrayList;

/**
 * 作物列表
 **/
public class CropAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_EMPTY = 2;

    /**
     * Index of the record whose select flag was last set by a tap. The next tap clears the flag at
     * this index first.
     */
    private int mCurrentPosition = 0;
    private Context mContext;
    private ArrayList<FarmerCropBean> mData;
    private boolean isSetData;
    private boolean showDetail;
    private RecyclerViewClickInterface mListener;

    public CropAdapter(Context context, RecyclerViewClickInterface listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mData = new ArrayList<>();
        this.isSetData = false;
    }

    /**
     * Replaces the rows with the given list, kept by reference, and the selection starts again at
     * the first row. A null list changes nothing.
     */
    public void setData(ArrayList<FarmerCropBean> list) {
        if (list != null) {
            this.mData = list;
            this.mCurrentPosition = 0;
            this.isSetData = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends into the list currently held. After setData that is the caller's own list, so the
     * caller sees the added records too. The chosen position is kept, so an earlier selection
     * stays valid while rows are only added.
     */
    public void addData(ArrayList<FarmerCropBean> list) {
        if (list != null) {
            this.mData.addAll(list);
            this.isSetData = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position is not consulted; an empty list makes the single counted row a placeholder.
        return mData == null || mData.size() == 0 ? VIEW_TYPE_EMPTY : VIEW_TYPE_NORMAL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return VIEW_TYPE_EMPTY == viewType ? new EmptyHolder(LayoutInflater.from(mContext).inflate(R.layout.empty, parent, false))
                : new CropAdapter.CardAllViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_crop_home, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (VIEW_TYPE_EMPTY == getItemViewType(position)) {
            return;
        }
        // The cast holds because the empty case has already returned.
        final CropAdapter.CardAllViewHolder cropHolder = (CropAdapter.CardAllViewHolder) holder;

        FarmerCropBean bean = mData.get(position);
        cropHolder.tv_title.setText(bean.getVarietyName());

        Log.e("11", bean.isSelect() + " " + position);


    }

    @Override
    public int getItemCount() {
        // For example, addData with 3 records onto a fresh adapter gives 3 rows, and setData with
        // an empty list gives 1 placeholder row.
        return mData.size() > 0 ? mData.size() : (isSetData ? 1 : 0);
    }

    class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    class CardAllViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title;
        private RelativeLayout selectItem;


        public CardAllViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            selectItem = itemView.findViewById(R.id.selectItem);

            selectItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("111", mCurrentPosition + "");
                    // Clearing the old flag before moving mCurrentPosition makes the tap move the
                    // flag rather than add a second one. With row 0 chosen, tapping row 2 sets row
                    // 0 to false and row 2 to true.
                    mData.get(mCurrentPosition).setSelect(false);
                    mCurrentPosition = getLayoutPosition();
                    Log.e("222", mCurrentPosition + "");
                    mData.get(mCurrentPosition).setSelect(true);
                    notifyDataSetChanged();
                    // 通过回调把点击的事件和参数传递出去
                    mListener.onItemSelected(view, mCurrentPosition, mData.get(mCurrentPosition));
                }
            });
        }
    }

}
