/*
 * Shows a two-level interest picker: a horizontal strip of second-level categories above a
 * four-column grid of the selected category's third-level interests. setInterestData must supply
 * the data before initView, which restores the last saved pair of ids from app config or an ACache
 * file on external storage and highlights the matching category. Tapping a strip item swaps the
 * grid's category. Tapping a grid item saves the chosen ids and names to both stores, finishes the
 * activity (opening the main screen first on a first install) and notifies
 * InterestChangeObservable.
 */
package com.teldeto.tianyi.fragment;

import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.adapter.ScaleInAnimatorAdapter;
import com.teldeto.tianyi.base.CommonFragment;
import com.teldeto.tianyi.bean.NewInterestClassResult;
import com.teldeto.tianyi.observable.InterestChangeObservable;
import com.teldeto.tianyi.util.ACache;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 兴趣选择：二级分类与三级分类
 */
public class InterestDetailsFragmentTwo extends CommonFragment {
    /**
     * Both values are only passed on to UIHelper.showMainActivity when the pick ends a first
     * install.
     */
    private String classLabel = "", classCode = "";
    @Bind(R.id.rv_interest_second)
    RecyclerView rvInterestSecond;
    @Bind(R.id.rv_interest_thirdly)
    RecyclerView rvInterestThirdly;
    /**
     * Read in initSelection and used to size the strip items.
     */
    private float screenWidth ;  //屏幕宽度

    private InterestOneAdapter oneAdapter;
    private InterestTwoAdapter twoAdapter;
    private NewInterestClassResult.ResultBean interestClassResult;
    private List<String> secondLevelNames = new ArrayList<>();
    private List<String> thirdLevelNames = new ArrayList<>();

    /**
     * Position in interestClassResult.getData() of the category shown in the grid and drawn with
     * the hover background; both adapters read it.
     */
    private int selectedIndex=0;//当前选中的下标
    private  ScaleInAnimatorAdapter  oneScaleAdapter;
    private ScaleInAnimatorAdapter  twoScaleAdapter;
    private boolean firstInstall;
    private ACache aCache;
    /**
     * Strip backgrounds cycle through this many numbered drawables.
     */
    private int columnCount=4;  //一般的列数 ，这里是4列
    private int pendingIndex = -1;
    /**
     * Restored from the cache once; grid cells with this id are drawn selected, and taps do not
     * change it.
     */
    private  int selectedThirdId = -1;//选中的三级分类
    /**
     * Restored second-level id, used in initSelection to find selectedIndex.
     */
    private  int selectedSecondId = -1;//选中的二级分类

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_interest_details_two;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // initSelection must run first so selectedIndex comes from the cache before both lists are
        // built from it.
        initSelection();
        selectFirstLevel(selectedIndex);
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * Needs interestClassResult already set. After restoring the ids it flags the category whose
     * id equals selectedSecondId as isSelecter, which shows its indicator, and makes it
     * selectedIndex; with no match selectedIndex stays 0.
     */
    private  void initSelection(){
        screenWidth = TDevice.getScreenWidth();
        if (TDevice.checkPermission(getActivity() ,110 )){
            initCacheFile();
        }
        restoreCachedSelection();
        List<NewInterestClassResult.ResultBean.DataBeanX> dataBeanXes = interestClassResult.getData();
        for (int i=0; i<dataBeanXes.size(); i++) {
            if(selectedSecondId == dataBeanXes.get(i).getId()){
                dataBeanXes.get(i).isSelecter=true;
                selectedIndex = i;
                break;
            }
        }

    }

    // 初始化缓存数据
    private void initCacheFile() {

        try {
            // The cache directory is named after the package, under external storage. Any
            // exception is swallowed and leaves aCache null, which every caller checks before use.
            File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + getContext().getPackageName());
            file.mkdirs();
            aCache = ACache.get(file);

        } catch (Exception e) {
        }
    }

    /**
     * App config is read first, and the ACache copy is consulted only when config is empty and the
     * permission check passes. The value is "secondId,thirdId": "12,34" gives selectedSecondId 12
     * and selectedThirdId 34, while fewer than two parts leaves both at -1.
     */
    private void restoreCachedSelection() {
        String cachedCombo = AppContext.getConfig("INTEREST_ID_CACHE", "");
        if (TextUtils.isEmpty(cachedCombo) && TDevice.checkPermission(getActivity(), 110)) {
            if (aCache == null) {
                initCacheFile();
            }
            if (aCache != null) {
                cachedCombo = aCache.getAsString("INTEREST_ID_CACHE");
            }
        }

        if (!TextUtils.isEmpty(cachedCombo)) {
            String[] ids = cachedCombo.split(",");
            if (ids.length >= 2) {
                    selectedSecondId = Integer.parseInt(ids[0]);
                    selectedThirdId = Integer.parseInt(ids[1]);
            }
        }
    }

    public void setFirstInstall(boolean firstInstall) {
        this.firstInstall = firstInstall;
    }

    public void setInterestData(NewInterestClassResult.ResultBean interestClassResult, String classLabel, String classCode){
        this.interestClassResult = interestClassResult;
        this.classLabel = classLabel;
        this.classCode = classCode;
    }

    /**
     * Rebuilds both lists with new adapters on each call.
     */
    public void selectFirstLevel(int index){
        selectedIndex = index;
        initSecondLevel();
        refreshThirdLevel(index);

    }
    private void refreshThirdLevel(int index){
        rvInterestThirdly.setLayoutManager(new GridLayoutManager(getContext() ,4 ));
        twoAdapter = new InterestTwoAdapter();
        // With -1 the grid adapter keeps a null category and shows no cells; otherwise it reads
        // selectedIndex, which selectFirstLevel has just set to the same index.
        if(index != -1){
            twoAdapter.setCategory(interestClassResult.getData().get(selectedIndex));
        }
        // The wrapper gives the grid cells their scale-in animation.
        twoScaleAdapter = new ScaleInAnimatorAdapter<>(twoAdapter, rvInterestThirdly);
        rvInterestThirdly.setAdapter(twoScaleAdapter);
    }

    private void initSecondLevel() {
        // A one-row horizontal staggered grid works as a side-scrolling strip.
        rvInterestSecond.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        oneAdapter = new InterestOneAdapter();
        oneAdapter.setItems(interestClassResult.getData());
        oneScaleAdapter = new ScaleInAnimatorAdapter<>(oneAdapter, rvInterestSecond);
        rvInterestSecond.setAdapter(oneScaleAdapter);
        // The listener must be set before any view holder is created, because
        // InterestOneViewHolder attaches its click handler only if itemClickListener is non-null
        // at construction. Here it is set before the first layout pass.
        oneAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, NewInterestClassResult.ResultBean.DataBeanX item) {

                // A tap on the current category does nothing. notifyDataSetChanged only schedules
                // a rebind, so setting selectedIndex afterwards still moves the hover background.
                // Resetting the animator makes the new grid animate in again.
                if(selectedIndex != position){
                    twoAdapter.setCategory(item);
                    twoScaleAdapter.getAnimator().reset();
                    twoScaleAdapter.notifyDataSetChanged();
                    oneAdapter.notifyDataSetChanged();
                    selectedIndex = position;

                }
            }
        });
    }

    public  class InterestOneAdapter  extends RecyclerView.Adapter{
        private List<NewInterestClassResult.ResultBean.DataBeanX> items;
        private OnItemClickListener itemClickListener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createOneViewHolder(parent ,viewType );
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindOneViewHolder((InterestOneViewHolder)holder ,position );
        }

        public  void setItems(List<NewInterestClassResult.ResultBean.DataBeanX> catagories){
            this.items = catagories;
        }

        public InterestOneAdapter.InterestOneViewHolder createOneViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_interest_two, parent, false);
            return new InterestOneViewHolder(itemView);

        }

        public void bindOneViewHolder(InterestOneAdapter.InterestOneViewHolder holder, final int position) {

            LinearLayout.LayoutParams  layoutParams;
            // With more than four items each one gets screenWidth/4.5, so about four and a half
            // are visible (1080 px gives 240 px). Otherwise the items share the width evenly (3
            // items on 1080 px get 360 px each).
            if(items.size() > 4){
                layoutParams = new LinearLayout.LayoutParams((int)(screenWidth/4.5), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else{
                layoutParams = new LinearLayout.LayoutParams((int) (screenWidth / items.size()), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            holder.rootView.setLayoutParams(layoutParams);
            final NewInterestClassResult.ResultBean.DataBeanX category = items.get(position);
            if (category != null) {
                if(selectedIndex == position){
                    // The drawable is looked up by name. Position 5 gives "interest_select_cir02",
                    // and the selected item gets the same name with "_hover" added.
                    int resouce = getContext().getResources().getIdentifier("interest_select_cir0"+(position%columnCount+1)+"_hover", "drawable", getContext().getPackageName());
                    holder.titleView.setBackgroundResource(resouce);
                }else{
                    int resouce = getContext().getResources().getIdentifier("interest_select_cir0"+(position%columnCount+1), "drawable", getContext().getPackageName());
                    holder.titleView.setBackgroundResource(resouce);
                }
                // The indicator marks the restored saved category, apart from the hover
                // background, which follows taps.
                if(category.isSelecter == true){
                    holder.indicatorView.setVisibility(View.VISIBLE);
                }else {
                    holder.indicatorView.setVisibility(View.INVISIBLE);
                }

                String titleStr = category.getName();
                // Names longer than two characters break after the second one: "ABCD" becomes
                // "AB\nCD".
                if (titleStr.length()>2){
                    StringBuffer str = new StringBuffer(titleStr);
                    str.insert(2, "\n");
                    titleStr = str.toString();
                }
                holder.titleView.setText(titleStr);

            }
        }
        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setOnItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }


        public class InterestOneViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleView;//文本
            private final View rootView;
            private final ImageView indicatorView;
            public InterestOneViewHolder(final View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title);
                rootView = itemView;
                indicatorView = (ImageView)itemView.findViewById(R.id.roundness_indicator);
                if (itemClickListener != null) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read at click time, so the reported item matches the
                            // current data.
                            itemClickListener.onItemClick(getAdapterPosition(), items.get(getAdapterPosition()));
                        }
                    });
                }
            }
        }
    }

    public class InterestTwoAdapter  extends RecyclerView.Adapter{
        /**
         * Second-level category whose children fill the grid. It stays null until setCategory is
         * called, and then the grid is empty.
         */
        private NewInterestClassResult.ResultBean.DataBeanX category;


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

           return createThirdViewHolder(parent , viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindThirdViewHolder((InterestThirdViewHolder)holder ,position );
        }

        public void setCategory(NewInterestClassResult.ResultBean.DataBeanX category){
            this.category = category;
        }
        public  class InterestThirdViewHolder extends  RecyclerView.ViewHolder{
            private final TextView titleView;//文本

            public InterestThirdViewHolder(final View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only the tapped interest keeps isSelecter. The redraw below still
                        // highlights cells by selectedThirdId.
                        for(int i = 0; i < category.getData().size(); i++){
                            NewInterestClassResult.ResultBean.DataBeanX.DataBean  item = category.getData().get(i);
                            item.isSelecter = false;
                            if(i == getAdapterPosition()){
                                item.isSelecter = true;
                            }
                        }
                        InterestTwoAdapter.this.notifyDataSetChanged();
                        // Saves "categoryId,interestId", the format restoreCachedSelection parses,
                        // and the names as "category,interest". When the permission check passes,
                        // both are copied to ACache so restore can fall back to it.
                        AppContext.putConfig("INTEREST_ID_CACHE",category.getId()+","+category.getData().get(getLayoutPosition()).getId());
                        String name = category.getName()+","+category.getData().get(getLayoutPosition()).getName();
                        AppContext.putConfig("INTEREST_NAME_CACHE", name);

                        if (TDevice.checkPermission(getActivity() ,110 )) {
                            if (aCache == null) {
                                initCacheFile();
                            }
                            if (aCache != null) {
                                aCache.put("INTEREST_ID_CACHE",category.getId()+","+category.getData().get(getLayoutPosition()).getId());
                                aCache.put("INTEREST_NAME_CACHE", name);
                            }
                        }

                        // On a normal visit the pick just closes the screen. On a first install it
                        // opens the main screen with classLabel and classCode, closes this one and
                        // clears first_install_app in both stores.
                        if(!firstInstall){
                            getActivity().finish();
                        }else {

                            UIHelper.showMainActivity(getContext(),classLabel, classCode);
                            getActivity().finish();
                            AppContext.setConfig("first_install_app", false);
                            if (TDevice.checkPermission(getActivity() ,110 )) {
                                if (aCache == null) {
                                    initCacheFile();
                                }
                                if (aCache != null) {
                                    aCache.put("first_install_app", Boolean.valueOf(false));
                                }
                            }

                        }
                        // Observers are notified only after the new values are saved.
                        InterestChangeObservable.getInstance().notifyObservers();
                    }
                });
            }
        }

        public InterestThirdViewHolder createThirdViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_interest_three, parent, false);

            return new InterestThirdViewHolder(itemView);
        }
        public void bindThirdViewHolder(InterestThirdViewHolder holder, int position) {
            NewInterestClassResult.ResultBean.DataBeanX.DataBean interest = category.getData().get(position);
            if (interest != null) {
                // The selected state comes only from selectedThirdId, not from the isSelecter
                // flags set on click.
                if(interest.getId()==selectedThirdId){
                    holder.titleView.setSelected(true);
                }else{
                    holder.titleView.setSelected(false);
                }
                String subStr = interest.getName();
                // Names longer than four characters break after the fourth one: "ABCDEF" becomes
                // "ABCD\nEF".
                if(subStr.length()>4){
                    StringBuffer str = new StringBuffer(subStr);
                    str.insert(4, "\n");
                    subStr = str.toString();
                }
                holder.titleView.setText(subStr);
            }

        }

        @Override
        public int getItemCount() {

            return category !=null ? category.getData().size(): 0;
        }
    }

    /**
     * Reports the strip position and its category when a second-level item is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, NewInterestClassResult.ResultBean.DataBeanX item);
    }

}
