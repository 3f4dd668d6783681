/*
 * Shows an empty customer list in the shared card-list layout, using CardAllAdapter in bound mode
 * with a click handler that does nothing. No data is requested: pull-to-refresh ends at once, and
 * load-more only marks the list as having no more items.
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
import com.caltalor.adapter.CardAllAdapter;
import com.caltalor.util.RecyclerViewClickInterface;

public class CardBindFragment extends Fragment {

    public CardBindFragment() {
    }

    private Context mContext;
    private View mView;
    private XRecyclerView x_list;
    private CardAllAdapter cardAllAdapter;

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
        // Reads nothing, since newInstance puts no values in the arguments Bundle.
        onInitIntent();
        initView();
    }

    public static CardBindFragment newInstance() {
        Bundle args = new Bundle();
        CardBindFragment fragment = new CardBindFragment();
        fragment.setArguments(args);
        return fragment;
    }

    protected void onInitIntent() {
    }

    private void initView() {
        x_list = mView.findViewById(R.id.rv_list);

        // true selects the adapter's bound-card mode; item taps are ignored.
        cardAllAdapter = new CardAllAdapter(getActivity(), true, new RecyclerViewClickInterface() {
            @Override
            public void onItemSelected(View view, int position, Object data) {

            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(RecyclerView.VERTICAL);
        x_list.setLayoutManager(llm);
        x_list.setAdapter(cardAllAdapter);
        // The list starts in the no-more state, and load-more below sets it again, so the list
        // never pages.
        x_list.setNoMore(true);
        x_list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Closes the refresh indicator straight away because there is nothing to reload.
                x_list.refreshComplete();
                Log.e("refresh", "re");
            }

            @Override
            public void onLoadMore() {
                Log.e("loadmore", "lo");
                x_list.setNoMore(true);
            }
        });
    }
}
