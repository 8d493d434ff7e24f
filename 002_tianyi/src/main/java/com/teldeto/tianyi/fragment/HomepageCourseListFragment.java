/*
 * Shows the home page course list as a vertical RecyclerView whose rows come from one server
 * response, split into banners, categories, try-see lives, paired selected courses, recommend
 * groups, specials and teachers. requestCourseList sends the request with the parent fragment's
 * address interest id. The response handler parses the body, fillData refills the field lists in
 * place, and buildItems turns them into the flat items list. The outer adapter and the two inner
 * adapters are created once per view over those same lists and are only notified afterwards. A
 * good response is cached under the class name and replayed when the request or parsing fails.
 * Pull-to-refresh, three user broadcasts and an observable all lead back to requestCourseList;
 * onInitData sets the parent and registers the listeners that onDestroyView removes.
 */
package com.teldeto.tianyi.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.teldeto.tianyi.AppContext;
import com.teldeto.tianyi.R;
import com.teldeto.tianyi.UserManager;
import com.teldeto.tianyi.api.remote.GN100Api;
import com.teldeto.tianyi.api.remote.GN100Image;
import com.teldeto.tianyi.base.CommonFragment;
import com.teldeto.tianyi.bean.HomePageCourseListBean;
import com.teldeto.tianyi.bean.MyMultiItemEntity;
import com.teldeto.tianyi.observable.RefreshHomeListFragmentObservable;
import com.teldeto.tianyi.util.CommonUtil;
import com.teldeto.tianyi.util.DateTimeUtil;
import com.teldeto.tianyi.util.HomepageMoreTypeUtil;
import com.teldeto.tianyi.util.TDevice;
import com.teldeto.tianyi.util.TLog;
import com.teldeto.tianyi.util.ToastUtil;
import com.teldeto.tianyi.util.UIHelper;
import com.teldeto.tianyi.widget.CircleImageView;
import com.teldeto.tianyi.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;

/**
 * Implements OnRefreshListener so the pull gesture reuses the same request path as the first load
 * and the user events.
 */
public class HomepageCourseListFragment extends CommonFragment implements SwipeRefreshLayout.OnRefreshListener {

    private final String logTag = HomepageCourseListFragment.class.getCanonicalName();
    /**
     * Computed once when the instance is built, so the guide flag is keyed by the user id current
     * at that moment; a later user change seen by this instance still reads and writes the old
     * key.
     */
    private final String firstInPageKey = "is_frist_in_this_page" + UserManager.getInstance().getUid();

    /**
     * These four fields are filled by the generated view binder, which assigns them directly, so
     * they must stay non-private and keep these ids.
     */
    @Bind(R.id.rv_course_type)
    RecyclerView rvCourseItemType;
    @Bind(R.id.srl)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.empty_layout)
    EmptyLayout empty;
    @Bind(R.id.ll_UI)
    LinearLayout UI;
    /**
     * Set in onInitData. requestCourseList, the selection title and the category pager all need
     * it, and each skips its work while it is null.
     */
    private HomeFragment homeFragment;
    private MultipleItemQuickAdapter multiItemAdapter;
    private FragmentManager fragmentManager;
    /**
     * Created on the first bind of the banner row and nulled in onDestroyView, so each new view
     * adds its own banner fragment.
     */
    private HomeReCycleImageFragment_1 bannerFragment;

    /**
     * A null layout manager means the inner list of the current view has not been set up yet;
     * convert checks this before doing the one-time setup.
     */
    private LinearLayoutManager trySeeLayoutManager;
    private TrySeeLiveQuickAdapter trySeeAdapter;
    private LinearLayoutManager teacherLayoutManager;
    private TeacherCourseQuickAdapter teacherAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_course_list;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        // Starts in the loading state with UI hidden; UI only becomes visible once fillData calls
        // showContent.
        showLoading();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        swipeRefreshLayout.setColorSchemeResources(R.color.main_1e82d2);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        homeFragment = (HomeFragment) getParentFragment();

        registerUserReceiver();
        RefreshHomeListFragmentObservable.getInstance().addObserver(refreshObserver);

        // Uses the activity's manager, not a child manager, to put the banner fragment into a
        // container that lives inside a list row.
        fragmentManager = getActivity().getSupportFragmentManager();

        initRecyclerView();

        // The first load happens here, after the layout manager is set; the adapter itself is
        // attached later, when setupMultiAdapter runs on the first successful fill.
        requestCourseList();
    }

    /**
     * Turns the spinner on and asks for the list of the parent's address interest id; the handler
     * turns the spinner off in both callbacks, and with no parent no request is sent.
     */
    public void requestCourseList(){
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        if (homeFragment != null) {
            GN100Api.getHomepageCourseList(homeFragment.addressInterestId, responseHandler);
        }
    }

    /**
     * The section lists are shared: the inner adapters are built over teachers and lives, and the
     * banner fragment over banners. fillData therefore clears and refills them instead of
     * assigning new lists, so that their holders see the new data.
     */
    private List<HomePageCourseListBean.ResultBean.BannersBean> banners = new ArrayList<>();
    private List<HomePageCourseListBean.ResultBean.SpecialsBean> specials = new ArrayList<>();
    private List<HomePageCourseListBean.ResultBean.TypesBean> categories = new ArrayList<>();
    private List<HomePageCourseListBean.ResultBean.LivesBean> lives = new ArrayList<>();
    private List<HomePageCourseListBean.ResultBean.TeachersBean> teachers = new ArrayList<>();
    private List<HomePageCourseListBean.ResultBean.RecommendsBean> recommends = new ArrayList<>();
    private List<HomePageCourseListBean.ResultBean.SelectCoursesBean> selectCourses = new ArrayList<>();
    /**
     * Replaces every section with the new response, then rebuilds and shows the rows. The order
     * matters: the lists must be refilled and trimmed before buildItems reads them, and the
     * adapters are notified only after items has been rebuilt.
     */
    private void fillData(HomePageCourseListBean bean) {
        categories.clear();
        banners.clear();
        selectCourses.clear();
        lives.clear();
        teachers.clear();
        recommends.clear();
        specials.clear();

        banners.addAll(bean.getResult().getBanners());
        categories.addAll(bean.getResult().getTypes());
        selectCourses.addAll(bean.getResult().getSelectCourses());
        lives.addAll(bean.getResult().getLives());
        teachers.addAll(bean.getResult().getTeachers());
        recommends.addAll(bean.getResult().getRecommends());
        specials.addAll(bean.getResult().getSpecials());

        // 每行显示两门课程，课程数保持为偶数
        if (selectCourses.size() % 2 != 0) {
            // For example, 5 selected courses lose the last one, leaving 4, which buildItems turns
            // into two rows.
            selectCourses.remove(selectCourses.size() - 1);
        }

        // Set again on every fill because buildItems clears the flag once it has added the
        // specials; without this a refresh would drop them.
        specialsPending = true;
        buildItems();
        showContent();
        setupMultiAdapter();
        // The inner adapters only exist once their rows have been bound; before that these calls
        // do nothing, and the first bind reads the lists as they have just been refilled.
        refreshTrySeeAdapter();
        refreshTeacherAdapter();
    }

    /**
     * True until the specials block has been added during the current buildItems pass.
     */
    private boolean specialsPending;
    /**
     * Rebuilds items in a fixed order: banner, categories, try-see, the selection title and rows,
     * the recommend groups with the specials after the first group, then teachers. The banner,
     * category, try-see and teacher sections each become one row that carries the whole list; an
     * empty section adds no row.
     */
    private void buildItems() {
        items.clear();
        if(banners != null && banners.size() != 0) {
            items.add(new MyMultiItemEntity(banners, itemTypeBanner));
        }
        if(categories != null && categories.size() != 0) {
            items.add(new MyMultiItemEntity(categories, itemTypeCategory));
        }
        if (lives != null && lives.size() != 0) {
            items.add(new MyMultiItemEntity(lives, itemTypeTrySee));
        }
        if(selectCourses != null && selectCourses.size() != 0) {
            // The title row carries a placeholder string; convert takes the title text from the
            // parent fragment instead.
            items.add(new MyMultiItemEntity("name", itemTypeSelectionTitle));
            // Steps two at a time, pairing i with i + 1; this relies on fillData having made the
            // count even, so 4 courses give the pairs (0,1) and (2,3).
            for (int i = 0; i < selectCourses.size(); i++) {
                List<HomePageCourseListBean.ResultBean.SelectCoursesBean> list = new ArrayList<>();
                list.add(selectCourses.get(i));
                list.add(selectCourses.get(i + 1));
                items.add(new MyMultiItemEntity(list, itemTypeSelectionRow));
                i ++;
            }
        }

        if (recommends != null && recommends.size() != 0) {
            for (int i = 0; i < recommends.size(); i++) {
                // 列表数量不为1时显示分类标题
                if (recommends.get(i).getList().size() != 1) {
                    RecomentNameData recomentNameData = new RecomentNameData();
                    recomentNameData.name = recommends.get(i).getName();
                    recomentNameData.url = recommends.get(i).getUrl();
                    items.add(new MyMultiItemEntity(recomentNameData, itemTypeRecommendTitle));

                }
                // Each group is capped at 8 courses and trimmed to an even count: 11 courses
                // become 8, giving four rows, and 7 become 6, giving three.
                List<HomePageCourseListBean.ResultBean.RecommendsBean.ListBeanX> list = recommends.get(i).getList();
                if (list.size() > 8) {
                    list = list.subList(0, 8);
                }
                if (list.size() % 2 != 0) {
                    list.remove(list.size() - 1);
                }
                // Uses the same pairing stride as the selection rows. A group with exactly one
                // course is trimmed to zero and adds no rows, which is also the case in which its
                // title was skipped above.
                for (int j = 0; j < list.size(); j ++) {
                    List<HomePageCourseListBean.ResultBean.RecommendsBean.ListBeanX> multiCourse = new ArrayList<>();
                    multiCourse.add(list.get(j));
                    multiCourse.add(list.get(j + 1));
                    items.add(new MyMultiItemEntity(multiCourse, itemTypeRecommendRow));
                    j++;
                }

                // Sits inside the recommend loop, but the flag lets the specials title and items
                // be added only once, right after the first group's rows; with no recommend groups
                // the specials are not added at all.
                if (specials != null && specials.size() != 0) {
                    if (specialsPending) {
                        specialsPending = false;
                        items.add(new MyMultiItemEntity("name", itemTypeSpecialTitle));
                        for (int j = 0; j < specials.size(); j ++) {
                            HomePageCourseListBean.ResultBean.SpecialsBean specialsBean = specials.get(j);
                            items.add(new MyMultiItemEntity(specialsBean, itemTypeSpecialItem));
                        }
                    }
                }
            }
        }
        if (teachers != null && teachers.size() != 0)
            items.add(new MyMultiItemEntity(teachers, itemTypeTeacher));
    }

    /**
     * Only the layout manager is set here; setupMultiAdapter attaches the adapter once the first
     * data arrives.
     */
    private void initRecyclerView() {
        rvCourseItemType.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvCourseItemType.setLayoutManager(manager);
    }

    @Override
    public void onRefresh() {
        requestCourseList();
    }

    /**
     * Fallback after a failed request or a response that could not be handled. With no cached text
     * the network-error state is shown, and a tap on it reloads. Cached text is parsed and shown
     * if it reports OK. A parse or fill failure switches to the no-data state with a data-error
     * message.
     */
    private void loadCachedData() {
        String cache = AppContext.getCache(cacheKey, "");
        if (TextUtils.isEmpty(cache)) {
            showEmpty();
            if (empty != null) {
                empty.setOnLayoutClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        requestCourseList();
                    }
                });
            }
        } else {
            try {
                HomePageCourseListBean bean = new Gson().fromJson(cache, HomePageCourseListBean.class);
                // A cached body that parses but is not OK leaves the screen as it was.
                if(bean.OK()){
                    fillData(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (empty != null) {
                    empty.setNoDataContent("数据异常");
                    empty.setErrorType(EmptyLayout.NO_DATA);
                }
            }
        }
    }

    /**
     * Maps each item type to a layout and binds a row from the entity's payload. The selection and
     * recommend titles share one layout, and so do their rows, so a single row layout holds two
     * courses. It is built over items, which buildItems clears and refills in place.
     */
    public class MultipleItemQuickAdapter extends BaseMultiItemQuickAdapter<MyMultiItemEntity, BaseViewHolder> {
        public MultipleItemQuickAdapter(ArrayList<MyMultiItemEntity> list) {
            super(list);
            addItemType(itemTypeBanner, R.layout.homepage_course_banner);
            addItemType(itemTypeCategory, R.layout.list_item_course_more_type_container);
            addItemType(itemTypeTrySee, R.layout.list_item_homepage_course_try_see);
            addItemType(itemTypeTeacher, R.layout.list_item_homepage_course_selection_course);
            addItemType(itemTypeSelectionTitle, R.layout.list_item_homepage_comment_name);
            addItemType(itemTypeSelectionRow, R.layout.list_item_homepage_course_selection_course_item);
            addItemType(itemTypeRecommendTitle, R.layout.list_item_homepage_comment_name);
            addItemType(itemTypeRecommendRow, R.layout.list_item_homepage_course_selection_course_item);
            addItemType(itemTypeSpecialTitle, R.layout.list_item_homepage_sp_name);
            addItemType(itemTypeSpecialItem, R.layout.list_item_homepage_course_specal);
        }
        @Override
        protected void convert(BaseViewHolder helper, MyMultiItemEntity item) {
            // The case labels compile only because the item type fields are final ints with
            // constant initializers; making them non-final or computed would break this switch.
            switch (item.getItemType()) {
                case itemTypeBanner:
                    RelativeLayout container = (RelativeLayout) helper.itemView.findViewById(R.id.banner_container);
                    bindBanner(container);
                    break;
                case itemTypeCategory:
                    ViewPager vp = (ViewPager) helper.itemView.findViewById(R.id.face_viewpager);
                    LinearLayout faceContainer = (LinearLayout) helper.itemView.findViewById(R.id.face_dots_container);
                    // Sizing and pager binding are deferred with post on the outer list, so they
                    // run after this bind returns. Fewer than 5 categories get the x171 height and
                    // more get x342.
                    rvCourseItemType.post(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vp.getLayoutParams();
                                if (categories.size() < 5) {
                                    params.height = getResources().getDimensionPixelOffset(R.dimen.x171);
                                } else {
                                    params.height = getResources().getDimensionPixelOffset(R.dimen.x342);
                                }
                                vp.setLayoutParams(params);
                            if (homeFragment != null) {
                                HomepageMoreTypeUtil.create(getActivity(), categories, faceContainer, homeFragment).bindViewPager(vp);
                            }
                        }
                    });
                    break;
                case itemTypeTrySee:
                    // The inner list is set up only on the first bind in this view. Later data
                    // reaches it through refreshTrySeeAdapter, which notifies the same adapter
                    // over lives.
                    if (trySeeLayoutManager == null) {
                        // The guide shows only while this key's flag is 0. The flag is written as
                        // 1 at once, so later views hide the guide even if the user never tapped
                        // it.
                        ImageView guideImageView = (ImageView) helper.getConvertView().findViewById(R.id.guide_more);
                        if (AppContext.getConfigInt(firstInPageKey, 0) == 0) {
                            AppContext.setConfigInt(firstInPageKey, 1);
                            guideImageView.setVisibility(View.VISIBLE);
                        } else {
                            guideImageView.setVisibility(View.GONE);
                        }
                        // Tapping more opens the try-see list and also hides the guide if it is
                        // still visible.
                        helper.getConvertView().findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIHelper.showTrySeeLiveList(getActivity());
                                if(guideImageView.getVisibility() == View.VISIBLE) {
                                    guideImageView.setVisibility(View.GONE);
                                }
                            }
                        });
                        guideImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                guideImageView.setVisibility(View.GONE);
                            }
                        });
                        // A horizontal inner list whose adapter is built over the lives field
                        // list.
                        RecyclerView trySeeRecyclerView = (RecyclerView) helper.getConvertView().findViewById(R.id.rl_selection_course_or_teacher);
                        trySeeRecyclerView.setHasFixedSize(true);
                        trySeeLayoutManager = new LinearLayoutManager(mContext);
                        trySeeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        trySeeRecyclerView.setLayoutManager(trySeeLayoutManager);
                        trySeeAdapter = new TrySeeLiveQuickAdapter();
                        trySeeRecyclerView.setAdapter(trySeeAdapter);
                    }
                    break;
                case itemTypeTeacher:
                    // The title is set on every bind, but the more button is hidden and given an
                    // empty listener only during the one-time setup.
                    helper.setText(R.id.tv, "名师推荐");
                    if (teacherLayoutManager == null) {
                        helper.getConvertView().findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        helper.setVisible(R.id.more, false);
                        RecyclerView teacherRecyclerView = (RecyclerView) helper.getConvertView().findViewById(R.id.rl_selection_course_or_teacher);
                        teacherRecyclerView.setHasFixedSize(true);
                        teacherLayoutManager = new LinearLayoutManager(mContext);
                        teacherLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        teacherRecyclerView.setLayoutManager(teacherLayoutManager);
                        teacherAdapter = new TeacherCourseQuickAdapter();
                        teacherRecyclerView.setAdapter(teacherAdapter);
                    }
                    break;
                case itemTypeSelectionTitle:
                    // The title uses the parent's second interest name followed by a suffix; with
                    // no parent the text stays as the layout left it.
                    if (homeFragment != null) {
                        helper.setText(R.id.tv, homeFragment.secondInterestName + "推荐");
                    }
                    break;
                case itemTypeSelectionRow:
                    // The payload is the two-course list built in buildItems: index 0 fills the
                    // plain ids and index 1 fills the ids ending in _1.
                    final List<HomePageCourseListBean.ResultBean.SelectCoursesBean> selected = (List<HomePageCourseListBean.ResultBean.SelectCoursesBean>) item.date;
                    ImageView img = (ImageView) helper.getConvertView().findViewById(R.id.img);
                    GN100Image.loadImage(selected.get(0).getCourseImg(), img);
                    helper.setText(R.id.tv_course_name, selected.get(0).getCourseName());
                    helper.setText(R.id.tv_use_number, selected.get(0).getUserTotal() + "人已报名");
                    helper.setText(R.id.tv_org, selected.get(0).getSubname());
                    helper.getConvertView().findViewById(R.id.rl_course).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIHelper.showCourseDetail(getActivity(), "" + selected.get(0).getCourseId());
                        }
                    });

                    ImageView img_1 = (ImageView) helper.getConvertView().findViewById(R.id.img_1);
                    GN100Image.loadImage(selected.get(1).getCourseImg(), img_1);
                    helper.setText(R.id.tv_course_name_1, selected.get(1).getCourseName());
                    helper.setText(R.id.tv_use_number_1, selected.get(1).getUserTotal() + "人已报名");
                    helper.setText(R.id.tv_org_1, selected.get(1).getSubname());
                    helper.getConvertView().findViewById(R.id.rl_course_1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIHelper.showCourseDetail(getActivity(), "" + selected.get(1).getCourseId());
                        }
                    });
                    break;
                case itemTypeRecommendTitle:
                    // More is shown only when the group has a URL, but its listener is set in
                    // either case.
                    final RecomentNameData recomentNameData = (RecomentNameData) item.date;
                    helper.setText(R.id.tv, recomentNameData.name);
                    helper.setVisible(R.id.more, !TextUtils.isEmpty(recomentNameData.url));
                    helper.getConvertView().findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIHelper.showRecommendMore(getActivity(), recomentNameData.url);
                        }
                    });
                    break;
                case itemTypeRecommendRow:
                    // Each of the two courses picks its views by type and status. Type 2 shows the
                    // no-VIP badge when isMember is not 1, and shows the lesson count instead of
                    // the type icon. Type 1 uses plan_live and, by status, shows a schedule or
                    // sign-up count (1), an animated marker with the plan name (2) or a finished
                    // label (others). Any other type uses plan_up_line with a schedule or sign-up
                    // count. Status 2 hides tv_use_number and shows the ll_live block.
                    final List<HomePageCourseListBean.ResultBean.RecommendsBean.ListBeanX> multiCourse = (ArrayList<HomePageCourseListBean.ResultBean.RecommendsBean.ListBeanX>) item.date;
                    ImageView img0 = (ImageView) helper.getConvertView().findViewById(R.id.img);
                    ImageView imageViewTypeIcon0 = (ImageView) helper.getConvertView().findViewById(R.id.img_type);
                    ImageView imageViewTypeIcon1 = (ImageView) helper.getConvertView().findViewById(R.id.img_type_1);
                    ImageView liveIcon0 = (ImageView) helper.getConvertView().findViewById(R.id.live_img);
                    ImageView liveIcon1 = (ImageView) helper.getConvertView().findViewById(R.id.live_img_1);

                    helper.setVisible(R.id.img_no_vip, multiCourse.get(0).getIsMember() != 1 &&
                            multiCourse.get(0).getCourseType() == 2);
                    helper.setVisible(R.id.img_type, multiCourse.get(0).getCourseType() != 2);
                    helper.setVisible(R.id.tv_use_number, multiCourse.get(0).getStatus() != 2);
                    helper.setVisible(R.id.ll_live, multiCourse.get(0).getStatus() == 2);
                    if (multiCourse.get(0).getCourseType() == 1) {
                        imageViewTypeIcon0.setImageResource(R.drawable.plan_live);
                        if (multiCourse.get(0).getStatus() == 1) {
                            if (TextUtils.isEmpty(multiCourse.get(0).getPlanTime())) {
                                helper.setText(R.id.tv_use_number, multiCourse.get(0).getUserTotal() + "人已报名");
                            } else {
                                helper.setText(R.id.tv_use_number, multiCourse.get(0).getPlanTime() + " " + multiCourse.get(0).getPlanName());
                            }
                        } else if (multiCourse.get(0).getStatus() == 2){
                            liveIcon0.setBackgroundResource(R.drawable.comment_play_gif);
                            // The cast requires comment_play_gif to be an animation list; the
                            // animation is started again on every bind of a status 2 course.
                            AnimationDrawable anim = (AnimationDrawable)liveIcon0.getBackground();
                            anim.start();
                            if (TextUtils.isEmpty(multiCourse.get(0).getPlanName())) {
                                helper.setText(R.id.tv_type, multiCourse.get(0).getUserTotal() + "人已报名");
                            } else {
                                helper.setText(R.id.tv_type, "正在直播 " + multiCourse.get(0).getPlanName());
                            }
                        } else {
                            helper.setText(R.id.tv_use_number, "已完结");
                        }
                    } else if (multiCourse.get(0).getCourseType() == 2) {
                        helper.setText(R.id.tv_use_number, "共" + multiCourse.get(0).getPlanCount() + "课时");
                    } else {
                        imageViewTypeIcon0.setImageResource(R.drawable.plan_up_line);
                        if (TextUtils.isEmpty(multiCourse.get(0).getPlanTime())) {
                            helper.setText(R.id.tv_use_number, multiCourse.get(0).getUserTotal() + "人已报名");
                        } else {
                            helper.setText(R.id.tv_use_number, multiCourse.get(0).getPlanTime() + " " + multiCourse.get(0).getPlanName());
                        }
                    }
                    GN100Image.loadImage(multiCourse.get(0).getImgUrl(), img0);
                    helper.setText(R.id.tv_course_name, multiCourse.get(0).getCourseName());
                    helper.getConvertView().findViewById(R.id.rl_course).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIHelper.showCourseDetail(getActivity(), "" + multiCourse.get(0).getCourseId());
                        }
                    });

                    // The second course follows the same rules against the _1 views; its sign-up
                    // count is set first and is then overwritten by the type and status branches
                    // below.
                    ImageView img1 = (ImageView) helper.getConvertView().findViewById(R.id.img_1);
                    GN100Image.loadImage(multiCourse.get(1).getImgUrl(), img1);
                    helper.setText(R.id.tv_course_name_1, multiCourse.get(1).getCourseName());
                    helper.setText(R.id.tv_use_number_1, multiCourse.get(1).getUserTotal() + "人已报名");
                    helper.getConvertView().findViewById(R.id.rl_course_1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIHelper.showCourseDetail(getActivity(), "" + multiCourse.get(1).getCourseId());
                        }
                    });

                    helper.setVisible(R.id.img_no_vip_1, multiCourse.get(1).getIsMember() != 1 &&
                            multiCourse.get(1).getCourseType() == 2);
                    helper.setVisible(R.id.img_type_1, multiCourse.get(1).getCourseType() != 2);
                    helper.setVisible(R.id.tv_use_number_1, multiCourse.get(1).getStatus() != 2);
                    helper.setVisible(R.id.ll_live_1, multiCourse.get(1).getStatus() == 2);
                    if (multiCourse.get(1).getCourseType() == 1) {
                        imageViewTypeIcon1.setImageResource(R.drawable.plan_live);
                        if (multiCourse.get(1).getStatus() == 1) {
                            if (TextUtils.isEmpty(multiCourse.get(1).getPlanTime())) {
                                helper.setText(R.id.tv_use_number_1, multiCourse.get(1).getUserTotal() + "人已报名");
                            } else {
                                helper.setText(R.id.tv_use_number_1, multiCourse.get(1).getPlanTime() + " " + multiCourse.get(1).getPlanName());
                            }
                        } else if (multiCourse.get(1).getStatus() == 2){
                            liveIcon1.setBackgroundResource(R.drawable.comment_play_gif);
                            AnimationDrawable anim = (AnimationDrawable)liveIcon1.getBackground();
                            anim.start();
                            if (TextUtils.isEmpty(multiCourse.get(1).getPlanName())) {
                                helper.setText(R.id.tv_type_1, multiCourse.get(1).getUserTotal() + "人已报名");
                            } else {
                                helper.setText(R.id.tv_type_1, "正在直播 " + multiCourse.get(1).getPlanName());
                            }
                        } else {
                            helper.setText(R.id.tv_use_number_1, "已完结");
                        }
                    } else if (multiCourse.get(1).getCourseType() == 2) {
                        helper.setText(R.id.tv_use_number_1, "共" + multiCourse.get(1).getPlanCount() + "课时");
                    } else {
                        imageViewTypeIcon1.setImageResource(R.drawable.plan_up_line);
                        if (TextUtils.isEmpty(multiCourse.get(1).getPlanTime())) {
                            helper.setText(R.id.tv_use_number_1, multiCourse.get(1).getUserTotal() + "人已报名");
                        } else {
                            helper.setText(R.id.tv_use_number_1, multiCourse.get(1).getPlanTime() + " " + multiCourse.get(1).getPlanName());
                        }
                    }
                    break;
                case itemTypeSpecialTitle:
                    helper.setText(R.id.tv, "专题");
                    break;
                case itemTypeSpecialItem:
                    // A special shows only its image; a tap opens its URL through CommonUtil.
                    final HomePageCourseListBean.ResultBean.SpecialsBean special = (HomePageCourseListBean.ResultBean.SpecialsBean) item.date;
                    helper.getConvertView().findViewById(R.id.cardView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtil.openUrl(getActivity(), special.getSpecialUlr());
                        }
                    });
                    ImageView imgOrg = (ImageView) helper.getConvertView().findViewById(R.id.img_org);
                    GN100Image.loadImage(special.getSpecialImg(), imgOrg);
                    break;
            }
        }
    }

    /**
     * Binds one teacher card for each entry of the teachers field list, which fillData refills in
     * place before refreshTeacherAdapter notifies this adapter.
     */
    public class TeacherCourseQuickAdapter extends BaseQuickAdapter<HomePageCourseListBean.ResultBean.TeachersBean, BaseViewHolder> {
        public TeacherCourseQuickAdapter() {
            super(R.layout.list_item_homepage_teacher_item, teachers);
        }
        @Override
        protected void convert(BaseViewHolder helper, final HomePageCourseListBean.ResultBean.TeachersBean item) {
            LinearLayout llTeacher = (LinearLayout) helper.getConvertView().findViewById(R.id.ll_teacher);
            ImageView imgBackground = (ImageView) helper.getConvertView().findViewById(R.id.img);
            GN100Image.loadImage(item.getTeahcerImg(), imgBackground);
            CircleImageView imgIcon = (CircleImageView) helper.itemView.findViewById(R.id.iv_teacher_icon);
            GN100Image.loadCircleImage(item.getTeahcerImg(), imgIcon);
            // The score is styled from index 2, just after the two-character prefix, to the end;
            // with a score of 4.5 the text is five characters long and both spans cover 2 to 5.
            SpannableStringBuilder evaluateValue = new SpannableStringBuilder("评分" + item.getAvg_score());
            evaluateValue.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 2,
                    evaluateValue.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            evaluateValue.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.text_size_12)),2,
                    evaluateValue.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            helper.setText(R.id.tv_teacher_name, item.getTeacherName());
            // An empty years value is shown as 0 instead of leaving a gap in the text.
            helper.setText(R.id.old, "教龄" + (TextUtils.isEmpty(item.getYears()) ? "0" : item.getYears()) + "年");
            helper.setText(R.id.tv_teacher_evaluate, evaluateValue);
            helper.setText(R.id.tv_teacher_class, item.getSubject_name());
            llTeacher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.showTeacherDetail(item.getTeacherId(), item.getTeacherName(), getActivity());
                }
            });

        }
    }

    /**
     * Each entry is one day: a date label plus one inflated row for each lesson in that day's
     * list.
     */
    public class TrySeeLiveQuickAdapter extends BaseQuickAdapter<HomePageCourseListBean.ResultBean.LivesBean, BaseViewHolder> {
        public TrySeeLiveQuickAdapter() {
            super(R.layout.list_item_homepage_try_see_list_item, lives);
        }
        @Override
        protected void convert(BaseViewHolder helper, final HomePageCourseListBean.ResultBean.LivesBean item) {
            TextView dateTextView = (TextView) helper.itemView.findViewById(R.id.date);
            helper.setText(R.id.date, item.getTime());
            LinearLayout ll_container = (LinearLayout) helper.getConvertView().findViewById(R.id.ll_container);
            // A recycled holder still has the previous day's rows, so they are removed before this
            // day's lessons are added.
            ll_container.removeAllViews();
            for (int j = 0; j < item.getList().size(); j ++) {
                // A final copy of j for the click listener, which runs after the loop has moved
                // on.
                final int index = j;
                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                final LinearLayout ll = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.list_item_try_see_list, null);
                TextView timeTextView = (TextView) ll.findViewById(R.id.time);
                TextView courseNameTextView = (TextView) ll.findViewById(R.id.dsc);
                TextView trySeeTextView = (TextView) ll.findViewById(R.id.try_see);
                ImageView courseImageView = (ImageView) ll.findViewById(R.id.img);
                RelativeLayout rl = (RelativeLayout) ll.findViewById(R.id.rl);
                ImageView playLiveIcon = (ImageView) ll.findViewById(R.id.iv_course_status);
                timeTextView.setText(item.getList().get(j).getStime() + "  " + item.getList().get(j).getSectionName());
                trySeeTextView.setVisibility(item.getList().get(j).getTrySee() == 0 ? View.GONE : View.VISIBLE);
                courseNameTextView.setText(item.getList().get(j).getCourseName() + "  " + item.getList().get(j).getClassName());
                GN100Image.loadImage(item.getList().get(j).getImgurl(), courseImageView);
                // Switches on the status as text: 1 and any unknown value hide the icon, 2 shows
                // the animated student_play_gif, and 3 shows the static student_class_play.
                switch (String.valueOf(item.getList().get(j).getStatus())) {
                    case "1":
                        playLiveIcon.setVisibility(View.GONE);
                        break;
                    case "2":
                        playLiveIcon.setVisibility(View.VISIBLE);
                        playLiveIcon.setBackgroundResource(R.drawable.student_play_gif);
                        AnimationDrawable anim = (AnimationDrawable) playLiveIcon.getBackground();
                        anim.start();
                        break;
                    case "3":
                        playLiveIcon.setVisibility(View.VISIBLE);
                        playLiveIcon.setBackgroundResource(R.drawable.student_class_play);
                        break;
                    default:
                        playLiveIcon.setVisibility(View.GONE);
                        break;
                }
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A lesson with trySee and isSign both 0 opens the course detail; any
                        // other lesson opens the lesson plan together with its section name.
                        if (item.getList().get(index).getTrySee() == 0 && item.getList().get(index).getIsSign() == 0) {
                            UIHelper.showCourseDetail(getActivity(), item.getList().get(index).getCourseId() + "");
                        } else {
                            UIHelper.showCoursePlan(getContext(), item.getList().get(index).getPlanId() + "", item.getList().get(index).getSectionName());
                        }
                    }
                });
                ll_container.addView(ll, llParams);
            }

            //设置今日时间特殊显示颜色
            if (DateTimeUtil.parseTime(DateTimeUtil.getCurrentTime("MM-dd"), "MM-dd") == DateTimeUtil.parseTime(item.getTime(), "MM-dd")) {
                // Both sides are parsed with the MM-dd pattern, so only month and day are
                // compared. A match gets the blue background with white text, and any other day
                // gets gray.
                helper.setBackgroundRes(R.id.date, R.drawable.rect_btn_line_50b2f8);
                dateTextView.setTextColor(getResources().getColor(R.color.white));
            } else {
                helper.setBackgroundRes(R.id.date, R.drawable.rect_btn_line_gray3);
                dateTextView.setTextColor(getResources().getColor(R.color.text_gray));
            }
        }
    }

    /**
     * Called from the banner row bind with that row's container, which also gets the height set
     * below.
     */
    private void bindBanner(RelativeLayout container) {
        // The banner fragment is added once per view; later fills only hand it the refilled
        // banners list.
        if (bannerFragment == null) {
            bannerFragment = new HomeReCycleImageFragment_1(banners);
            // Wider screens use the ratio 290/960 and others 200/690: a width of 1080 gives 326
            // and a width of 720 gives 208, after integer division.
            LinearLayout.LayoutParams pamars = (int) TDevice.getScreenWidth() > 720 ?
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TDevice.getScreenWidth() * 290 / 960) :
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TDevice.getScreenWidth() * 200 / 690);
            container.setLayoutParams(pamars);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.banner_container, bannerFragment);
            // commitAllowingStateLoss lets the add go through even if the bind comes after the
            // activity saved its state; the transaction is then not part of that saved state.
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            bannerFragment.refreshBanners(banners);
        }
    }

    /**
     * View type keys. Each must stay unique and match an addItemType call, and they must remain
     * constant expressions for the switch in convert.
     */
    private final int itemTypeBanner = 0;
    private final int itemTypeCategory = 1;
    private final int itemTypeTrySee = 2;
    private final int itemTypeTeacher = 3;
    private final int itemTypeSelectionTitle = 4;
    private final int itemTypeSelectionRow = 5;
    private final int itemTypeRecommendTitle = 6;
    private final int itemTypeRecommendRow = 7;
    private final int itemTypeSpecialTitle = 8;
    private final int itemTypeSpecialItem = 9;

    /**
     * Owned by this fragment and handed once to the outer adapter; buildItems refills it in place.
     */
    private ArrayList<MyMultiItemEntity> items = new ArrayList<>();
    /**
     * Decodes bodies as UTF-8, and both callbacks stop the spinner first. A success body is cached
     * only after it parses and fills the screen, so a bad or non-OK body never replaces the cache.
     * Any exception from parsing or filling falls back to the cache.
     */
    private final TextHttpResponseHandler responseHandler = new TextHttpResponseHandler("UTF-8") {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            TLog.log(logTag, "获取数据失败");
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            ToastUtil.showToast("网络异常");
            // A network failure shows a toast and then the cached list, or the retry state if
            // nothing is cached.
            loadCachedData();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            TLog.log(logTag, "responseString : " + responseString);

            try {
                HomePageCourseListBean bean = new Gson().fromJson(responseString, HomePageCourseListBean.class);
                if(bean.OK()){
                    fillData(bean);
                    AppContext.saveCache(cacheKey, responseString);
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadCachedData();
            }
        }
    };

    /**
     * Payload of a recommend title row: the group name and the optional more URL.
     */
    private class RecomentNameData{
        public String name;
        public String url;
    }

    /**
     * Keyed by class, not by interest id, so the cached response for one interest id is replayed
     * for any other.
     */
    private final String cacheKey = HomepageCourseListFragment.class.getCanonicalName();

    /**
     * The adapter is created once per view over items. Later fills reuse that same list, so a
     * notification is enough.
     */
    private void setupMultiAdapter() {
        // A null adapter means this view has no adapter yet, either on the first fill or after
        // onDestroyView cleared it.
        if (multiItemAdapter == null) {
            multiItemAdapter = new MultipleItemQuickAdapter(items);
            multiItemAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
            rvCourseItemType.setAdapter(multiItemAdapter);
        } else {
            multiItemAdapter.notifyDataSetChanged();
        }
    }

    private void refreshTeacherAdapter() {
        if (teacherAdapter != null) {
            teacherAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Notifies the inner try-see list about the refilled lives list, if that list has been bound
     * yet.
     */
    private void refreshTrySeeAdapter() {
        if (trySeeAdapter != null) {
            trySeeAdapter.notifyDataSetChanged();
        }
    }



    /**
     * Both error states hide UI, and only showContent makes it visible again; empty is
     * null-checked because these can run before binding.
     */
    public void showLoading() {
        if(empty != null) {
            empty.setErrorType(EmptyLayout.LOADING);
        }
        hideContent();
    }

    public void showEmpty() {
        if(empty != null) {
            empty.setErrorType(EmptyLayout.NETWORK_ERROR);
        }
        hideContent();
    }

    /**
     * UI is used without a null check, so this needs the views to be bound.
     */
    public void showContent() {
        UI.setVisibility(View.VISIBLE);
        if(empty != null) {
            empty.hideError();
        }
    }

    public void hideContent() {
        UI.setVisibility(View.GONE);
    }

    /**
     * Registered on the attached context for the three user actions; onDestroyView unregisters
     * without a check, and unregisterReceiver throws for a receiver that is not registered, so it
     * relies on this having run for the current view.
     */
    private void registerUserReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gn100.action.REGISTER_SUCCESS");
        filter.addAction("com.gn100.action.USER_CHANGE");
        filter.addAction("com.gn100.action.LOGOUT");
        getAttachedContext().registerReceiver(userChangeReceiver, filter);
    }

    private final BroadcastReceiver userChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.gn100.action.LOGOUT".equals(action) ||
                    "com.gn100.action.REGISTER_SUCCESS".equals(action) ||
                    "com.gn100.action.USER_CHANGE".equals(action)) {
                // A login change, registration or logout can change what the list contains, so any
                // of the three actions reloads it.
                requestCourseList();
            }
        }
    };

    /**
     * A sign-up elsewhere (course detail) reloads the list.
     */
    private final Observer refreshObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            requestCourseList();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes both registrations made in onInitData, so that no reload runs against a destroyed
        // view.
        getAttachedContext().unregisterReceiver(userChangeReceiver);
        RefreshHomeListFragmentObservable.getInstance().deleteObserver(refreshObserver);
        // A recreated view sets up its list, inner lists and banner anew.
        multiItemAdapter = null;
        trySeeLayoutManager = null;
        teacherLayoutManager = null;
        bannerFragment = null;
    }
}
