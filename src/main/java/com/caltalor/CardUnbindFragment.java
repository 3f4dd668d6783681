/*
 * Shows a fixed list of 100 empty records in the shared card-list layout through
 * CardBindUnbindAdapter, with no network request. Item taps do nothing, pull-to-refresh ends at
 * once, and load-more only marks the list as having no more items.
 */
package com.caltalor;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.caltalor.adapter.CardBindUnbindAdapter;
import com.caltalor.bean.XiaogongChupiInfo;
import com.caltalor.util.RecyclerViewClickInterface;

import java.util.ArrayList;

public class CardUnbindFragment extends Fragment {


    public CardUnbindFragment() {
    }

    private Context mContext;
    private View mView;
    private XRecyclerView x_list;
    private CardBindUnbindAdapter cardBindUnbindAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Host activity, used as the context when the layout is inflated.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = View.inflate(mContext, R.layout.fragment_card_all, null);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInitIntent();
        initView();
    }

    /**
     * newInstance puts an empty Bundle in the arguments, and onInitIntent reads nothing from it.
     */
    public static CardUnbindFragment newInstance() {
        Bundle args = new Bundle();
        CardUnbindFragment fragment = new CardUnbindFragment();
        fragment.setArguments(args);
        return fragment;
    }

    protected void onInitIntent() {
    }

    private void initView() {
        x_list = mView.findViewById(R.id.rv_list);
        // Item taps are ignored in this list.
        cardBindUnbindAdapter = new CardBindUnbindAdapter(getActivity(), new RecyclerViewClickInterface() {
            @Override
            public void onItemSelected(View view, int position, Object data) {

            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(RecyclerView.VERTICAL);
        x_list.setLayoutManager(llm);
        x_list.setAdapter(cardBindUnbindAdapter);
        // No-more is set up front and again on every load-more, so no further page is ever
        // requested.
        x_list.setNoMore(true);
        x_list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Ends the refresh indicator immediately; the rows stay the same.
                x_list.refreshComplete();
                Log.e("refresh", "re");
            }

            @Override
            public void onLoadMore() {
                Log.e("loadmore", "lo");
                x_list.setNoMore(true);
            }
        });
        // Each of the 100 rows is a new bean with no fields set by this code.
        ArrayList<XiaogongChupiInfo.DataBean.ShichanghuozhuBean> list = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            XiaogongChupiInfo.DataBean.ShichanghuozhuBean s = new XiaogongChupiInfo.DataBean.ShichanghuozhuBean();
            list.add(s);
        }
        // setData hands the list to the adapter, and notifyDataSetChanged redraws the rows.
        cardBindUnbindAdapter.setData(list);
        cardBindUnbindAdapter.notifyDataSetChanged();
    }
}
