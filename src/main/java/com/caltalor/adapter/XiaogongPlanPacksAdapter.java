/*
 * Shows an editable list of plan-pack rows, each with a pack name and a count field, inside a
 * RecyclerView. The host passes the rows through setData and the packs to choose from through
 * setPacks. Tapping a name opens a list dialog built from the cached pack names. Picking a pack
 * updates that row's bean in place and reports it through PlanPackListener.onItemChange. The save
 * button or the keyboard's done action parses the count into the bean and reports it through
 * onItemSave. Nothing shows until setData gets a non-null list; after that, an empty list shows
 * one placeholder row.
 */
package com.caltalor.adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltalor.R;
import com.caltalor.bean.XiaogongPlanPacksInfo;
import com.caltalor.util.DialogUtil;
import com.caltalor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class XiaogongPlanPacksAdapter extends RecyclerView.Adapter{

    private Context mContext;
    private PlanPackListener mListener;

    /**
     * Rows shown. The list given to setData is kept by reference, so the beans edited here are the
     * ones the caller holds.
     */
    private List<XiaogongPlanPacksInfo.DataBean.PlanPackBean> mData;
    /**
     * Packs the picker offers. While this is null or empty, the picker shows a centered toast
     * instead of a dialog.
     */
    private List<XiaogongPlanPacksInfo.DataBean.PackBean> mPacks;
    /**
     * Names of mPacks in the same order, so index i in the dialog selects mPacks.get(i).
     */
    private List<String> mPackNames;

    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_EMPTY = 2;
    /**
     * Stays false until setData gets a non-null list. It decides whether an empty list gives zero
     * rows or one placeholder row.
     */
    private boolean isSetData;

    public XiaogongPlanPacksAdapter(Context context, PlanPackListener listener) {
        mContext = context;
        mListener = listener;
        mData = new ArrayList();

        isSetData = false;
    }

    public void setData(ArrayList<XiaogongPlanPacksInfo.DataBean.PlanPackBean> data) {
        // A null argument leaves the previous rows and flag unchanged, but the size is still
        // logged.
        if(data != null) {
            mData = data;
            isSetData = true;
            notifyDataSetChanged();
        }
        System.out.println("PLANPACKS setData: " + (data==null?"null":data.size()) + "个");
    }

    public void setPacks(List<XiaogongPlanPacksInfo.DataBean.PackBean> packs) {
        this.mPacks = packs;

        // The names are built once here, so each picker opening only has to copy them into an
        // array. Their order matches packs index for index.
        List<String> names = new ArrayList<>(packs.size());
        for(int i=0; i<packs.size(); i++) {
            names.add(packs.get(i).getName());
        }
        this.mPackNames = names;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, not on position. When the list is
        // empty, the single row from getItemCount is the placeholder.
        return (mData == null || mData.size() == 0) ? VIEW_TYPE_EMPTY : VIEW_TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        System.out.println("PLANPACKS onCreateViewHolder: " + viewType);
        return VIEW_TYPE_EMPTY==viewType ? new PlanPackEmptyHolder(LayoutInflater.from(mContext).inflate(R.layout.empty, parent, false)) : new PlanPackViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_xiaogong_planpack_singleupsert, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        System.out.println("PLANPACKS onBindViewHolder: " + position + ", " + getItemViewType(position));
        // The placeholder row has no views to fill.
        if(VIEW_TYPE_EMPTY == getItemViewType(position)) return;
        PlanPackViewHolder vHolder = (PlanPackViewHolder) holder;
        XiaogongPlanPacksInfo.DataBean.PlanPackBean planpack = mData.get(position);
        vHolder.tv_packname.setText(planpack.getPack().getName());
        // A count of zero or less shows an empty field instead of a number, for example 0 shows ""
        // and 3 shows "3".
        vHolder.et_packscount.setText((planpack.getPackscount()>0 ? planpack.getPackscount()+"" : ""));
        System.out.println("PLANPACKS onBindViewHolder: " + position + ", " + planpack.getPack().getName() + ", " + planpack.getPackscount());
    }

    // Once data has been set, an empty list still shows one placeholder row
    @Override
    public int getItemCount() {
        return mData.size()>0 ? mData.size() : (isSetData ? 1 : 0);
    }

    /**
     * The listeners are attached once per holder and read getLayoutPosition when an event fires,
     * so a reused holder acts on the bean currently bound to it.
     */
    class PlanPackViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_packname;
        private EditText et_packscount;
        private Button btn_save;

        public PlanPackViewHolder(View view) {
            super(view);

            tv_packname = view.findViewById(R.id.tv_packname);
            tv_packname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPackPicker(getLayoutPosition(), tv_packname);
                }
            });

            et_packscount = view.findViewById(R.id.et_packscount);
            // This runs on both gaining and losing focus. It reports the bean without writing the
            // typed text into it; only triggerItemSave stores the count.
            et_packscount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    XiaogongPlanPacksInfo.DataBean.PlanPackBean planpack = mData.get(getLayoutPosition());
                    mListener.onItemChange(getLayoutPosition(), planpack);
                }
            });
            et_packscount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning true consumes the done action; any other action falls through to
                    // default handling.
                    if(actionId == EditorInfo.IME_ACTION_DONE) {
                        triggerItemSave();
                        return true;
                    }
                    return false;
                }
            });

            btn_save = view.findViewById(R.id.btn_save);
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    triggerItemSave();
                }
            });
        }

        /**
         * Empty or blank text saves 0. Text Integer.parseInt rejects also saves 0 through the
         * catch, for example "12a", " 12" with a space (parseInt does not trim) or a value beyond
         * int range. The parsed value overwrites the bean's count before onItemSave gets it.
         */
        private void triggerItemSave() {
            XiaogongPlanPacksInfo.DataBean.PlanPackBean planpack = mData.get(getLayoutPosition());
            String etValue = et_packscount.getText().toString();
            int intValue = 0;
            if(etValue!=null && etValue.trim().length() != 0) {
                try {
                    intValue = Integer.parseInt(etValue);
                } catch(Exception e) {
                    intValue = 0;
                }
            }
            planpack.setPackscount(intValue);
            mListener.onItemSave(getLayoutPosition(), planpack);
        }
    }

    public void onPackPicker(int position, TextView tv) {
        if(mPacks != null && mPacks.size()>0) {
            // The bean is captured before the dialog opens, so the choice applies to the row
            // tapped even if the list scrolls.
            XiaogongPlanPacksInfo.DataBean.PlanPackBean planpack = mData.get(position);
            String[] packNames = mPackNames.toArray(new String[mPackNames.size()]);
            DialogUtil.showAlertListDialog(mContext, "点击选择包装", packNames, new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                    XiaogongPlanPacksInfo.DataBean.PackBean pack = mPacks.get(which);
                    // The label is set directly because nothing here calls notify to rebind the
                    // row.
                    tv.setText(pack.getName());
                    // Both the id and the pack object are set, so getPack().getName() in
                    // onBindViewHolder shows the new pack when the row rebinds.
                    planpack.setPackid(pack.getPackid());
                    planpack.setPack(pack);
                    mListener.onItemChange(position, planpack);
                }
            });
        } else {
            ToastUtil.showToastCenter(mContext, "无包装可选");
        }
    }

    class PlanPackEmptyHolder extends RecyclerView.ViewHolder {
        public PlanPackEmptyHolder(View view) {
            super(view);
        }
    }

    /**
     * Callbacks receive the row position and the same bean object held in mData, already updated.
     */
    public interface PlanPackListener {
        void onItemChange(int position, XiaogongPlanPacksInfo.DataBean.PlanPackBean planpack);
        void onItemSave(int position, XiaogongPlanPacksInfo.DataBean.PlanPackBean planpack);
    }
}
