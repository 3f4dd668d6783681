/*
 * Lets the user drill down from product classification to crop, variety and stubble, and hands the
 * tapped crop or stubble entry back to the calling screen. Classifications are fetched on start,
 * and the first one's crops load automatically. Tapping a classification clears the three lower
 * columns and loads that classification's crops; tapping a variety clears the stubble column and
 * loads its stubble entries. Each fetch parses the reply on an OkHttp background thread and stores
 * the list in a field before handing that same list to its adapter on the UI thread, so the click
 * handlers' positions always index the list on screen.
 */
package com.caltalor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.caltalor.adapter.ClassificationListAdapter;
import com.caltalor.adapter.CropListAdapter;
import com.caltalor.adapter.StubbleListAdapter;
import com.caltalor.adapter.VarietyListAdapter;
import com.caltalor.bean.BaseModel;
import com.caltalor.bean.Classification;
import com.caltalor.bean.CropInfoBean;
import com.caltalor.bean.StubbleBean;
import com.caltalor.bean.VarietyBean;
import com.caltalor.util.Constant;
import com.caltalor.util.PostHttpUtil;
import com.caltalor.util.RecyclerViewClickInterface;
import com.caltalor.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 产品类选择界面
 */
public class SelectCropActivity extends EditBaseActivity implements View.OnClickListener {

    /**
     * One adapter per column; setAdapter creates all four before any request is sent, which the
     * click callbacks and response handlers rely on when they touch the other columns.
     */
    private ClassificationListAdapter classificationListAdapter;
    private CropListAdapter cropListAdapter;
    private VarietyListAdapter varietyListAdapter;
    private StubbleListAdapter stubbleListAdapter;
    private RecyclerView list_classifications;
    private RecyclerView list_crop;
    private RecyclerView list_variety;
    private RecyclerView list_stubbleList;

    /**
     * Latest lists parsed from the server, written on the OkHttp callback thread and read by the
     * click handlers on the UI thread; each stays null until its first successful reply.
     */
    private ArrayList<Classification.ClassificationsBean> classifications = null;
    private ArrayList<CropInfoBean> cropInfoBeans = null;
    private ArrayList<VarietyBean> varietyBeans = null;
    private ArrayList<StubbleBean> stubbleBeans = null;
    // The latest crop request; replies to earlier ones are dropped.
    private volatile Call cropsCall;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android rejects the feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_crop);
        hideBottomUIMenu(this);
        initView();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title_bar_center)).setText("品类管理");
        list_classifications = findViewById(R.id.list_classifications);
        list_crop = findViewById(R.id.list_crop);
        list_variety = findViewById(R.id.list_variety);
        list_stubbleList = findViewById(R.id.list_stubbleList);

        findViewById(R.id.tv_title_bar_left).setOnClickListener(this);

        // setAdapter must come before getClassifications, because the response handler writes
        // straight into the adapters and starts a crop request that needs cropListAdapter.
        setAdapter();
        getClassifications();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_bar_left:
                finish();
                break;
        }
    }

    /**
     * 设置适配器
     */
    private void setAdapter() {
        classificationListAdapter = new ClassificationListAdapter(this, new RecyclerViewClickInterface() {
            @Override
            public void onItemSelected(View view, int position, Object object) {
                // Emptying all three lower columns first keeps the previous classification's
                // crops, varieties and stubble from showing while the new crops load.
                cropListAdapter.setData(null);
                varietyListAdapter.setData(null);
                stubbleListAdapter.setData(null);
                cropListAdapter.notifyDataSetChanged();
                varietyListAdapter.notifyDataSetChanged();
                stubbleListAdapter.notifyDataSetChanged();
                // getCrops replaces cropsCall, so a reply still in flight for the previously
                // tapped classification is ignored when it arrives.
                getCrops(classifications.get(position).getId());
            }
        });

        cropListAdapter = new CropListAdapter(this, new RecyclerViewClickInterface() {
            @Override
            public void onItemSelected(View view, int position, Object object) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", (CropInfoBean) object);
                // Result code 1 marks a finished selection, and the crop goes under the "result"
                // key; the stubble listener uses the same code and key, so the caller can only
                // tell the two apart by the extra's type.
                setResult(1, intent.putExtras(bundle));
                finish();
            }
        });

        varietyListAdapter = new VarietyListAdapter(this, new RecyclerViewClickInterface() {
            @Override
            public void onItemSelected(View view, int position, Object object) {
                // Only the stubble column is cleared here, because the crop and variety lists stay
                // valid for the current classification.
                stubbleListAdapter.setData(null);
                stubbleListAdapter.notifyDataSetChanged();
                getStubbleList(varietyBeans.get(position).getId());
            }
        });
        stubbleListAdapter = new StubbleListAdapter(this, new RecyclerViewClickInterface() {
            @Override
            public void onItemSelected(View view, int position, Object object) {
                //返回的是茬口信息
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", (StubbleBean) object);
                setResult(1, intent.putExtras(bundle));
                finish();
            }
        });
        list_classifications.setAdapter(classificationListAdapter);
        // Classifications are a single vertical list, while crops, varieties and stubble each use
        // a three-column grid.
        list_classifications.setLayoutManager(new LinearLayoutManager(this));
        list_crop.setAdapter(cropListAdapter);
        list_crop.setLayoutManager(new GridLayoutManager(this, 3));
        list_variety.setAdapter(varietyListAdapter);
        list_variety.setLayoutManager(new GridLayoutManager(this, 3));
        list_stubbleList.setAdapter(stubbleListAdapter);
        list_stubbleList.setLayoutManager(new GridLayoutManager(this, 3));
    }

    //1.获取产品大类
    void getClassifications() {
        // Each request builds its own OkHttpClient and sends the value of getToken as the
        // Authorization header.
        OkHttpClient client = new OkHttpClient();
        String url = Constant.GET_CLASSIFICATIONS;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Authorization", getToken())
                .build();
        //3.构造Call
        Call call = client.newCall(request);
        //4.执行Call
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only transport errors reach onFailure; an HTTP error status still goes to
                // onResponse, where success is judged by the body's code field rather than the
                // status.
                e.printStackTrace();
                ToastUtil.showToastCenter(SelectCropActivity.this, "获取品类失败！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取响应体的json串
                final String body = response.body().string();
                // The reply is parsed as BaseModel<Classification>; code 200 means success, and
                // any other code shows the server's message instead.
                BaseModel baseModel = JSON.parseObject(body, new TypeReference<BaseModel<Classification>>() {
                });
                if (baseModel.code != 200) {
                    ToastUtil.showToastCenter(SelectCropActivity.this, baseModel.message);
                } else {
                    // The field is filled before the UI runnable is posted, so the classification
                    // click handler can index it as soon as the adapter shows the list.
                    classifications = (ArrayList<Classification.ClassificationsBean>) ((Classification) baseModel.data).getClassifications();
                    //子线程中操作UI
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("Classifications", body);
                            // With an empty list no crop request is sent and the crop column stays
                            // empty; with three classifications, the crops of the first one load
                            // automatically.
                            if (classifications.size() > 0) {
                                getCrops(classifications.get(0).getId());
                            }
                            classificationListAdapter.setData(classifications);
                            classificationListAdapter.notifyDataSetChanged();
                        }
                    });
                }

            }
        });
    }

    //2.获取产品小类
    void getCrops(int id) {
        OkHttpClient client = new OkHttpClient();
        String url = Constant.GET_CROP_INFO;
        HashMap<String, Object> params = new HashMap<>();
        // Unlike the other fetches, the classification id travels in a POST body built by
        // PostHttpUtil.prepareParams instead of in the URL.
        params.put("classificationId", id);
        RequestBody requestBody = PostHttpUtil.prepareParams(params);
        //2.构造Request对象
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Authorization", getToken())
                .build();
        //3.构造Call
        Call call = client.newCall(request);
        // cropsCall is assigned before enqueue, so the callback's comparison always sees it.
        // Example: tap classification A, then B; when A's reply arrives cropsCall already holds
        // B's call, the check fails, and A's crops are dropped.
        cropsCall = call;
        //4.执行Call
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                ToastUtil.showToastCenter(SelectCropActivity.this, "获取作物失败！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取响应体的json串
                final String body = response.body().string();
                BaseModel baseModel = JSON.parseObject(body, new TypeReference<BaseModel<ArrayList<CropInfoBean>>>() {
                });
                // The code check comes before the staleness check, so a failing reply from a
                // superseded request still shows its message.
                if (baseModel.code != 200) {
                    ToastUtil.showToastCenter(SelectCropActivity.this, baseModel.message);
                } else if (call == cropsCall) {
                    cropInfoBeans = (ArrayList<CropInfoBean>) baseModel.data;
                    //子线程中操作UI
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("Crops", body);
                            cropListAdapter.setData(cropInfoBeans);
                            cropListAdapter.notifyDataSetChanged();
                        }
                    });
                }

            }
        });
    }

    //3.获取品种列表
    void getCropVariety(int id) {
        OkHttpClient client = new OkHttpClient();
        // The variety id is appended as a path segment; for id 7 the URL becomes GET_VARIETY
        // followed by "/7".
        String url = Constant.GET_VARIETY + "/" + id;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Authorization", getToken())
                .build();
        //3.构造Call
        Call call = client.newCall(request);
        //4.执行Call
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                ToastUtil.showToastCenter(SelectCropActivity.this, "获取品种失败！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取响应体的json串
                final String body = response.body().string();
                BaseModel baseModel = JSON.parseObject(body, new TypeReference<BaseModel<ArrayList<VarietyBean>>>() {
                });
                if (baseModel.code != 200) {
                    ToastUtil.showToastCenter(SelectCropActivity.this, baseModel.message);
                } else {
                    // This reply is not compared with a latest request, so it replaces the variety
                    // column whenever it arrives.
                    varietyBeans = (ArrayList<VarietyBean>) baseModel.data;
                    //子线程中操作UI
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("Variety", body);
                            varietyListAdapter.setData(varietyBeans);
                            varietyListAdapter.notifyDataSetChanged();
                        }
                    });
                }

            }
        });
    }

    //4.获取茬口列表
    void getStubbleList(int id) {
        OkHttpClient client = new OkHttpClient();
        // As with varieties, the variety id goes into the path, and the reply fills the stubble
        // column that the variety click just cleared.
        String url = Constant.GET_STUBBLE + "/" + id;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Authorization", getToken())
                .build();
        //3.构造Call
        Call call = client.newCall(request);
        //4.执行Call
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                ToastUtil.showToastCenter(SelectCropActivity.this, "获取茬口失败！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取响应体的json串
                final String body = response.body().string();
                BaseModel baseModel = JSON.parseObject(body, new TypeReference<BaseModel<ArrayList<StubbleBean>>>() {
                });
                if (baseModel.code != 200) {
                    ToastUtil.showToastCenter(SelectCropActivity.this, baseModel.message);
                } else {
                    // No latest-call check here either: if two variety taps overlap, the reply
                    // that arrives last fills the stubble column.
                    stubbleBeans = (ArrayList<StubbleBean>) baseModel.data;
                    //子线程中操作UI
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("Stubble", body);
                            stubbleListAdapter.setData(stubbleBeans);
                            stubbleListAdapter.notifyDataSetChanged();
                        }
                    });
                }

            }
        });
    }
}
