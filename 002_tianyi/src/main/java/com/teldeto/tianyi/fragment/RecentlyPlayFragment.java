/*
 * Shows a list of classes in a RecyclerView, or a no-class hint when the list is empty or unset.
 * The list passes straight to an adapter created with the fragment, but the recycler is connected
 * to that adapter only in onViewCreated. So the list must be set before the view is created for it
 * to appear.
 */
package com.teldeto.tianyi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.adapter.classAdapter.StudentClassInfoAdapter;
import com.teldeto.tianyi.bean.studentClass.DataClassBean;

import java.util.List;

public class RecentlyPlayFragment extends Fragment {
    private RecyclerView recyclerView;
    private List<DataClassBean> classList;
    private ViewGroup noClassHint;
    private StudentClassInfoAdapter adapter=new StudentClassInfoAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recently_play, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView= (RecyclerView) view.findViewById(R.id.recycler_view);
        noClassHint= (ViewGroup) view.findViewById(R.id.no_class_hint);
        // Decided once: a list that arrives after this point reaches the adapter, but the recycler
        // stays unattached and the hint is still shown.
        if(classList!=null&&classList.size()>0){
            setupRecyclerView();
        }else{
            showNoClassHint();
        }
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    public void setClassList(List<DataClassBean> classList) {
        this.classList = classList;
        // Safe to call before the view exists, because the adapter is created together with the
        // fragment.
        adapter.setClasses(classList);
    }

    public void showNoClassHint() {
        // Works only after onViewCreated has found the hint view; before that the field is null.
        noClassHint.setVisibility(View.VISIBLE);
    }
}
