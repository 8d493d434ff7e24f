/*
 * Loads the stage and grade tree from the server when the data phase starts, shows it in an
 * expandable list with every stage opened, and turns a tapped grade into a course-list screen. The
 * response handler chooses between the tree, the empty state and the network-error state, and
 * tapping the empty layout runs the same load again. showStages writes the stages field before it
 * sets the adapter, so a child click, which can only come from that adapter, always finds the list
 * it indexes.
 */
package com.teldeto.tianyi.fragment;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.base.CommonFragment;
import com.teldeto.tianyi.bean.NewInterestClassResult;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 全部分类 (main tab 2): the stages with their grades; a grade opens its course list, the search
 * box opens the keyword search.
 */
public class AllClasssifyFragment extends CommonFragment {

    private ExpandableListView lvClassify;
    private EmptyLayout emptyLayout;
    /**
     * Holds the list last handed to showStages. Group and child positions from the list view index
     * straight into it and into each stage's grades, in the order the adapter was built from.
     */
    private List<NewInterestClassResult.ResultBean.DataBeanX> stages;

    /**
     * Runs on every load. A reply counts only when it parses, carries code 0 and has at least one
     * result, and only the first result's data becomes the stage list. Gson yields null for an
     * empty body, which falls into the no-data branch.
     */
    private final TextHttpResponseHandler classifyHandler = new TextHttpResponseHandler("UTF-8") {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            NewInterestClassResult result = new Gson().fromJson(responseString, NewInterestClassResult.class);
            if (result != null && result.code == 0 && !result.getResult().isEmpty()) {
                showStages(result.getResult().get(0).getData());
            } else {
                emptyLayout.setErrorType(EmptyLayout.NO_DATA);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all_classify;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        lvClassify = (ExpandableListView) view.findViewById(R.id.lv_classify);
        emptyLayout = (EmptyLayout) view.findViewById(R.id.empty_layout);
        view.findViewById(R.id.go_to_search).setOnClickListener(this);
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error or empty state starts the load over, and that first switches
                // the layout back to loading.
                loadStages();
            }
        });
        lvClassify.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                NewInterestClassResult.ResultBean.DataBeanX stage = stages.get(groupPosition);
                NewInterestClassResult.ResultBean.DataBeanX.DataBean grade = stage.getData().get(childPosition);
                // The course list gets both ids joined by a comma, stage first: stage 3 and grade
                // 12 give "3,12". The grade name is the title and the stage name goes beside it.
                UIHelper.showCourseList(getActivity(), stage.getId() + "," + grade.getId(), grade.getName(), stage.getName());
                return true;
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        loadStages();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_to_search:
                UIHelper.showSearch(getActivity());
                break;
        }
    }

    private void loadStages() {
        emptyLayout.setErrorType(EmptyLayout.LOADING);
        GN100Api.getInterestClass(classifyHandler);
    }

    private void showStages(List<NewInterestClassResult.ResultBean.DataBeanX> stages) {
        this.stages = stages;
        List<Map<String, String>> stageNames = new ArrayList<>();
        List<List<Map<String, String>>> gradeNames = new ArrayList<>();
        for (NewInterestClassResult.ResultBean.DataBeanX stage : stages) {
            // Each group and each child is a one-entry map under "name", which the adapter binds
            // to text1 of the platform row layouts.
            stageNames.add(Collections.singletonMap("name", stage.getName()));
            List<Map<String, String>> grades = new ArrayList<>();
            for (NewInterestClassResult.ResultBean.DataBeanX.DataBean grade : stage.getData()) {
                grades.add(Collections.singletonMap("name", grade.getName()));
            }
            gradeNames.add(grades);
        }
        lvClassify.setAdapter(new SimpleExpandableListAdapter(getActivity(),
                stageNames, android.R.layout.simple_expandable_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1},
                gradeNames, android.R.layout.simple_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1}));
        // Every stage starts opened, so all grades show without a tap.
        for (int i = 0; i < stages.size(); i++) {
            lvClassify.expandGroup(i);
        }
        // The loading layout goes away only after the adapter is set and all groups are expanded.
        emptyLayout.dismiss();
    }
}
