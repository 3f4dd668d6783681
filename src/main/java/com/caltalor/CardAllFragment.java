/*
 * Lists market customers for the card-management tabs, loading them page by page from the
 * market-user endpoint into a pull-to-refresh list. The tag argument picks the filter: 0 sends no
 * binding filter and hides the search box, 1 asks for customers without a bound card, and 2 asks
 * for those with one. A search, a pull-to-refresh or a result code 1 from a child screen resets
 * paging to page 1 and reloads with the last keyword, while load-more asks for the next page. List
 * changes are applied on the UI thread.
 */
package com.caltalor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.caltalor.adapter.CardAllAdapter;
import com.caltalor.bean.BaseModel;
import com.caltalor.bean.MarketCustomerBean;
import com.caltalor.bean.MarketUserInfoBean;
import com.caltalor.util.Constant;
import com.caltalor.util.PostHttpUtil;
import com.caltalor.util.RecyclerViewClickInterface;
import com.caltalor.util.SharedPreferencesUtil;
import com.caltalor.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CardAllFragment extends Fragment {

    public CardAllFragment() {
    }

    /**
     * Host activity, kept from onAttach so network callbacks can post to its UI thread and show
     * toasts.
     */
    private Activity mContext;
    private View mView;
    private XRecyclerView x_list;
    private CardAllAdapter cardAllAdapter;
    private EditText search;

    /**
     * Last search text submitted from the keyboard; refresh, load-more and child-screen results
     * reuse it. It stays null until the first search, and getListData treats null the same as an
     * empty keyword.
     */
    private String keyWord;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // Order matters: tag must be read from the arguments before initView sets search
        // visibility and the adapter mode, and before the first request builds its filter.
        onInitIntent();
        initView();
        getListData(keyWord);
    }

    /**
     * pageIndex is the next page to request. It only advances after a successful response that was
     * not the last page. totalPage holds the page count from the latest response. Only the reply to
     * listCall, the latest request, is taken.
     */
    private int pageIndex=1, totalPage = 1;
    private Call listCall;

    // 获取用户信息
    public MarketUserInfoBean getUserData() {
        // 获取bean对象
        return (MarketUserInfoBean) SharedPreferencesUtil.readObject(getActivity(), "user");
    }
    /**
     * Sent as the Authorization header of the list request.
     */
    public String getToken() {
        return SharedPreferencesUtil.get(getActivity(), "token");
    }

    /**
     * 获取列表
     * @param keyword
     */
    private void getListData(String keyword) {
        OkHttpClient client = new OkHttpClient();

        // 构造请求数据
        Map<String, Object> params = new HashMap<>();
        // Tag 0 omits the filter; tag 1 sends hasBindFarmerCard=false and tag 2 sends true.
        if (tag >= 1) {
            params.put("hasBindFarmerCard", tag == 2);
        }
        if (keyword != null && !keyword.equals("")) {
            params.put("keyword", keyword);
        }
        // current is the page to fetch; marketRoleId is fixed at 2, and companyId comes from the
        // stored user object.
        params.put("current", pageIndex);
        params.put("marketRoleId", 2);
        params.put("companyId", getUserData().getCompanyId());
        RequestBody formBody = PostHttpUtil.prepareParams(params);

        // 构造请求
        Request request = new Request.Builder().url(Constant.GET_MARKETUSER)
                .post(formBody)
                .addHeader("Authorization", getToken())
                .build();

        // 发送请求
        listCall = client.newCall(request);
        // Both callbacks run on an OkHttp worker thread, so list and view changes are posted
        // through runOnUiThread.
        listCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure leaves pageIndex and the list as they were, so the next load-more asks
                // for the same page again.
                e.printStackTrace();
                ToastUtil.showToastCenter(mContext, "加载失败!");
                refreshOk();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The refresh indicator is closed before parsing, whatever the reply holds,
                // including replies to superseded requests.
                refreshOk();
                String res = response.body().string();
                Log.e("aa", res);
                // The TypeReference keeps the generic type, so data is parsed as a
                // MarketCustomerBean rather than a plain JSON object.
                BaseModel<MarketCustomerBean> customersModel = JSON.parseObject(res, new TypeReference<BaseModel<MarketCustomerBean>>(){});
                // A non-200 code shows the server's message and leaves the list and the page
                // counter unchanged.
                if (customersModel.code != 200) {
                    ToastUtil.showToastCenter(mContext, customersModel.message);
                } else {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (call != listCall) return;
                            totalPage = customersModel.data.getPages();
                            // Page 1 replaces the rows (first load, refresh or new search); later
                            // pages are appended.
                            if (pageIndex == 1) {
                                cardAllAdapter.setData((ArrayList<MarketCustomerBean.RecordsBean>) customersModel.data.getRecords());
                            } else {
                                cardAllAdapter.addData((ArrayList<MarketCustomerBean.RecordsBean>) customersModel.data.getRecords());
                            }
                            // Example: with 3 pages, page 1 sets pageIndex to 2, and load-more
                            // then fetches page 2 and sets it to 3. Page 3 matches totalPage, so
                            // the list is marked as having no more and pageIndex stays at 3.
                            if(totalPage==pageIndex){
                                x_list.setNoMore(true);
                            }else pageIndex++;
                            cardAllAdapter.notifyDataSetChanged();
                        }
                    });

                }
            }
        });
    }

    /**
     * Filter mode from newInstance (0, 1 or 2), read by getListData, by initView and by the
     * adapter's bound flag.
     */
    private int tag;

    /**
     * Stores tag in the arguments Bundle so onInitIntent can read it back after the fragment is
     * created.
     */
    public static CardAllFragment newInstance(int tag) {
        Bundle args = new Bundle();
        args.putInt("tag",tag);
        CardAllFragment fragment = new CardAllFragment();
        fragment.setArguments(args);
        return fragment;
    }

    protected void onInitIntent() {
        tag = getArguments().getInt("tag");
    }
    private void refreshOk() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                x_list.refreshComplete();
            }
        });
    }

    private void initView() {
        x_list = mView.findViewById(R.id.rv_list);
        search = mView.findViewById(R.id.search);
        search.setVisibility(tag == 0 ? View.GONE : View.VISIBLE);
        // Enter only hides the keyboard here; returning false lets the key event continue, and the
        // search itself runs from the editor action below.
        search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if(i == KeyEvent.KEYCODE_ENTER) {  //修改回车键功能
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    Log.e("sou", "sou");
                }
                return false;
            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The search action hides the keyboard, stores the trimmed text as the keyword and
                // reloads from page 1.
                if(EditorInfo.IME_ACTION_SEARCH == actionId){ //修改回车键功能
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    keyWord = textView.getText().toString().trim() ;
                    // 新的搜索从第一页开始
                    pageIndex = 1;
                    getListData(keyWord);
                    return true;
                }
                return false;
            }
        });


        // The boolean tells the adapter whether this tab shows bound customers (tag 2).
        cardAllAdapter = new CardAllAdapter(getActivity(), tag == 2, new RecyclerViewClickInterface() {
            @Override
            public void onItemSelected(View view, int position, Object data) {
                // A tap on the bound-count view opens the card detail, and any other tap opens the
                // bind screen. Both use request code 1, so onActivityResult can reload after a
                // change.
                if (view.getId() == R.id.tv_bind_count) {
                    // 已绑定 查看详情
                    MarketCustomerBean.RecordsBean rb = (MarketCustomerBean.RecordsBean)data;
                    // 有绑定的卡才能查看
                    if (rb.getCardCode() != null) {
                        Intent intent1 = new Intent(getActivity(), CardDetailActivity.class);
                        intent1.putExtra("cardDetail", rb);
                        startActivityForResult(intent1, 1);
                    }
                } else {
                    // 绑定 + 解绑
                    Intent intent = new Intent(getActivity(), BindCardActivity.class);
                    intent.putExtra("data", (MarketCustomerBean.RecordsBean) data);
                    startActivityForResult(intent, 1);
                }

            }
        });
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(RecyclerView.VERTICAL);
        x_list.setLayoutManager(llm);
        x_list.setAdapter(cardAllAdapter);
        x_list.setNoMore(true);
        // Refresh restarts at page 1; load-more keeps pageIndex, which the last successful page
        // has already advanced.
        x_list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                getListData(keyWord);
            }
            @Override
            public void onLoadMore() {
                getListData(keyWord);
            }
        });
    }

    // 更新的时候重新刷新列表
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("状态变 ", requestCode + " " + resultCode);
        // CardDetailActivity returns result code 1 after a successful unbind. Any screen returning
        // 1 for request 1 triggers a reload from page 1 with the current keyword.
        if (requestCode == 1 && resultCode == 1) {
            pageIndex = 1;
            getListData(keyWord);
        }
    }



}
