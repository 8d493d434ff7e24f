/*
 * Shows the user's current interest text and chosen region, loads a list of regions from the
 * server and lets the user pick one. The choice is kept in preferences under ADDRESS_ID and
 * ADDRESS_NAME. initData runs on every onStart: it reads the cached interest and address, fills
 * the two text views and calls loadData, which checks the network before requestAddresses. The
 * response handler parses the JSON into IndividualityAddressResult. On code 0 it caches the raw
 * text under INDIVIDUAYLITY_ADDRESS_CACHE and shows the list; otherwise it falls back to that
 * cache through loadCachedAddresses, and shows the network error only when the cache yields
 * nothing. finish publishes the address and interest ids to InterestChangeObservable observers.
 */
package com.teldeto.tianyi.ui;

import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.BaseFragmentActivity;
import com.teldeto.tianyi.bean.IndividualityAddressResult;
import com.teldeto.tianyi.observable.InterestChangeObservable;
import com.teldeto.tianyi.util.ACache;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 个性化选择请求地址
 */
public class IndividualityActivity extends BaseFragmentActivity {
    private RelativeLayout selectLayout;
    private TextView contentText;
    private TextView titleText;
    private RecyclerView recyclerView;
    private EmptyLayout emptyLayout;
    /**
     * Region id currently chosen; 0 means no stored choice, which initData turns into the
     * nationwide default.
     */
    private int addressId;//地址id
    private AddressAdapter addressAdapter;
    /**
     * Latest result shown; the item click listener reads entries from this field, so taps after a
     * reload through setNewData map to the refreshed list rather than the first one.
     */
    private IndividualityAddressResult addressResult;

    private View topBar;
    private View backButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_individuality;
    }

    @Override
    public void initView() {
        super.initView();
        selectLayout=(RelativeLayout)findViewById(R.id.ll_select_individuality);
        contentText=(TextView)findViewById(R.id.tv_content);
        backButton=findViewById(R.id.go_back);

        titleText=(TextView)findViewById(R.id.tv_dizhi_title);
        recyclerView=(RecyclerView)findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        emptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        topBar = findViewById(R.id.rl_topbar);

        // Tapping the empty or error layout repeats the whole network check and request.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        // onClick has cases only for go_back and ll_select_individuality; any other id, including
        // the top bar's, falls through the switch with no action.
        selectLayout.setOnClickListener(this);
        topBar.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        // The interest text comes first from preferences; the external-storage cache is consulted
        // only when preferences are empty and TDevice.hasPermission passes.
        String interestText= AppContext.getStringPref("INTEREST_NAME_CACHE","");
        addressId= AppContext.getIntPref("ADDRESS_ID",0);

        // 外部存储
        if (TextUtils.isEmpty(interestText) && TDevice.hasPermission(this, 110)) {
            // The cache directory is the package name under external storage; mkdirs runs before
            // ACache.get so the directory exists even on the first run.
            File rootDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + this.getApplicationContext().getPackageName());
            rootDir.mkdirs();
            ACache aCache = ACache.get(rootDir);
            interestText = aCache.getAsString("INTEREST_NAME_CACHE");
        }

        // Final fallback, so contentText always receives non-empty text.
        if (TextUtils.isEmpty(interestText)) {
            interestText = "高中,高一";
        }

        // With no stored id it writes 0 and the nationwide name, so the ADDRESS_NAME read below is
        // filled; otherwise it re-reads the same preference.
        if (addressId == 0) {
            AppContext.setIntPref("ADDRESS_ID", addressId);
            AppContext.setStringPref("ADDRESS_NAME", "全国");
        } else {
            addressId = AppContext.getIntPref("ADDRESS_ID", 0);
        }

        String addressText = AppContext.getStringPref("ADDRESS_NAME", "");

        // Commas become middle dots for display, e.g. "高中,高一" is shown as "高中·高一".
        if (!TextUtils.isEmpty(interestText)){
            interestText = interestText.replace(",", "·");
            contentText.setText(interestText);
        }

        if (!TextUtils.isEmpty(addressText)) {
            titleText.setText(addressText);
        }

        // Because initData runs from onStart, the region list is requested again each time the
        // activity becomes visible.
        loadData();
    }

    /**
     * The adapter and its click listener are created only on the first call; later calls swap in
     * the new list with setNewData, so one listener stays attached across reloads.
     */
    private void showAddressResult(IndividualityAddressResult result){
        this.addressResult=result;
        if(addressAdapter==null){
            addressAdapter=new AddressAdapter(result.getResult());
            recyclerView.setAdapter(addressAdapter);
            recyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Bounds check: position must be at most size-1, so a tap that races a shorter
                    // refreshed list is ignored.
                    if(addressResult!=null&&addressResult.getResult()!=null&&addressResult.getResult().size()-1>=position){
                        IndividualityAddressResult.ResultBean resultBean=addressResult.getResult().get(position);
                        titleText.setText(resultBean.getName());
                        addressId=resultBean.getId();
                        //保存选择的地址id
                        AppContext.setIntPref("ADDRESS_ID", resultBean.getId());
                        AppContext.setStringPref("ADDRESS_NAME", resultBean.getName());
                        // Rebinding every row lets convert recolour the rows from the ADDRESS_ID
                        // just saved, moving the highlight to the tapped entry.
                        adapter.notifyDataSetChanged();
                    }

                }
            });
        }else{
            addressAdapter.setNewData(result.getResult());
            addressAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds each region name into item_address_title and highlights the row whose id equals the
     * stored ADDRESS_ID.
     */
    public class AddressAdapter extends BaseQuickAdapter<IndividualityAddressResult.ResultBean,BaseViewHolder>{

        public AddressAdapter(List<IndividualityAddressResult.ResultBean> data) {
            super(R.layout.item_address_title, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, IndividualityAddressResult.ResultBean item) {
            // The preference is read on every bind, so the highlight follows the last saved
            // choice, not the addressId field.
            int aid=AppContext.getIntPref("ADDRESS_ID", 0);
            if(item.getId()==aid){
                baseViewHolder.setTextColor(R.id.tv_address_title,getResources().getColor(R.color.main_1e82d2));
            }else{
                baseViewHolder.setTextColor(R.id.tv_address_title,Color.parseColor("#5c6273"));
            }

            baseViewHolder.setText(R.id.tv_address_title,item.getName());
        }
    }

    /**
     * Returns true only when the cached JSON parses to a non-null result, which then replaces the
     * empty layout. An empty cache string gives null from Gson, so it returns false.
     */
    private boolean loadCachedAddresses() {
        AppContext.getInstance();
        String addressCache = AppContext.getInstance().getConfig("INDIVIDUAYLITY_ADDRESS_CACHE");
        IndividualityAddressResult result = new Gson().fromJson(addressCache, IndividualityAddressResult.class);
        boolean rv = false;
        if (result != null) {
            showAddressResult(result);
            emptyLayout.setVisibility(View.GONE);
            rv = true;
        }
        return rv;
    }

    /**
     * 检查网络后获取地址数据
     */
    private  void loadData(){
        if (TDevice.getNetworkType() != TDevice.NETWORK_NONE) {
            requestAddresses();
        } else {
            // 网络不可用显示错误信息
            emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
        }
    }

    /**
     * 获取地址数据
     */
    private void requestAddresses() {
        // The loading state is shown before the asynchronous request; the handler later replaces
        // it with the list or an error.
        emptyLayout.setErrorType(EmptyLayout.LOADING);
        GN100Api.getAddressList(addressHandler);
    }

    private final TextHttpResponseHandler addressHandler = new TextHttpResponseHandler("UTF-8") {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                // Responses that arrive after the activity has started finishing are dropped.
                if (!isFinishing()) {
                    Log.d("wyz", "地址数据:"+responseString);
                    IndividualityAddressResult result = new Gson().fromJson(responseString, IndividualityAddressResult.class);

                    // Only a payload with code 0 is written to the cache, so a failed response
                    // never overwrites the last good list.
                    if (result != null && result.code == 0) {
                        AppContext.getInstance().setConfig("INDIVIDUAYLITY_ADDRESS_CACHE", responseString);
                        showAddressResult(result);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        if (!loadCachedAddresses()) {
                            emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while parsing or showing lands here. The cache is tried first, and
                // the layout is made visible again because an earlier success may have set it to
                // GONE.
                if (!loadCachedAddresses()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (!isFinishing()) {
                // A transport failure uses the same cache fallback as a non-zero code.
                if (!loadCachedAddresses()) {
                    emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                }
            }
        }
    };


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.go_back:
                //返回
                finish();
                break;
            case R.id.ll_select_individuality:
                //跳转到选择兴趣页面
                UIHelper.showInterestSelected(getApplicationContext(),false,"","");
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Reloading in onStart makes the texts pick up changes made in the interest picker when
        // the user returns.
        initData();
    }

    @Override
    public void finish() {
        // Values are published after super.finish, using whatever ADDRESS_ID and INTEREST_ID_CACHE
        // hold at that moment.
        super.finish();
        Map<String , String> values = new HashMap<>();

        //通知兴趣和地址变化
        values.put("ADDRESS_ID", AppContext.getIntPref("ADDRESS_ID",0) + "");
        // INTEREST_ID_CACHE is split on commas and only the first two fields are sent, e.g. "3,12"
        // gives GRADE_ID 3 and CLASS_ID 12. With fewer than two fields, only ADDRESS_ID is sent.
        String interestText = AppContext.getStringPref("INTEREST_ID_CACHE", "");
        if (!TextUtils.isEmpty(interestText)){
            String[] id = interestText.split(",");
            if(id.length>=2){
                values.put("GRADE_ID", id[0]);
                values.put("CLASS_ID", id[1]);
            }
        }

        // Observers receive ADDRESS_ID on every finish as a decimal string, plus GRADE_ID and
        // CLASS_ID only when the interest ids have at least two fields.
        InterestChangeObservable.getInstance().notifyObservers(values);
    }
}
