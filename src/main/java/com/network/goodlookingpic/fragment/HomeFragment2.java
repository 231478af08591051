/*
 * Drives a home screen that fills itself from three JSON POST requests made with OkHttp: a
 * category list, a hot list and a single detail fetched on click. getData's reply fills titles and
 * homeTitleBean, and then builds two tab strips and a pager of HomeListFragment pages, one page
 * per category. initData's reply fills a two-column grid with at most six entries, and a tap on an
 * entry opens TypeDetailActivity. All replies arrive on OkHttp worker threads, so each callback
 * posts its view work through runOnUiThread. A scroll listener shows a top bar and a pinned copy
 * of the tab strip past set offsets, and pull-to-refresh sends both list requests again.
 */
package com.network.goodlookingpic.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.activity.ChooseTypeActivity;
import com.network.goodlookingpic.activity.HowToTakePicActivity;
import com.network.goodlookingpic.activity.SearchActivity;
import com.network.goodlookingpic.activity.TypeDetailActivity;
import com.network.goodlookingpic.activity.VipActivity;
import com.network.goodlookingpic.bean.HomeDetailBean;
import com.network.goodlookingpic.bean.HomeListBean;
import com.network.goodlookingpic.bean.HomeTitleBean;
import com.network.goodlookingpic.utils.MyViewPager;

import com.network.goodlookingpic.utils.Toasts;
import com.network.goodlookingpic.utils.Util;
import com.network.goodlookingpic.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the category tabs, the hot grid and the shortcut entries, and is itself the click handler
 * for every shortcut view wired in initView.
 */
public class HomeFragment2 extends Fragment implements View.OnClickListener {
    private TextView tvTab;
    private NestedScrollView scMain;
    private ImageView ivBanner;
    private LinearLayout llSearch;
    /**
     * tabLayout sits inside the scrolling content and tabLayout2 is the pinned copy that the
     * scroll listener shows; both are built from the same titles list and both move viewPager.
     */
    private TabLayout tabLayout, tabLayout2;
    private MyViewPager viewPager;
    private SwipeRefreshLayout swMain;
    /**
     * Shared by reference with MyFragmentAdapter, so a clear here also empties what any adapter
     * already set on the pager reports.
     */
    ArrayList<String> titles = new ArrayList<>();// 存放标题的list
    /**
     * Index i here matches titles index i and homeTitleBean.data index i, because initTab2 builds
     * the pages in that same order.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();// 存放Fragment的list
    private MyFragmentAdapter myAdapter;// viewpager的adapter
    private ImageView ivVip, ivVip2;
    private Activity activity;
    private RelativeLayout rlTop, rl1, rl2, rl5, rlQuestion, rlMain;
    private RecyclerView rvHot;
    private TextView tvMore;
    /**
     * Holds the last category reply; it must be set before initTab2 runs, because initTab2 reads
     * each page's id from it.
     */
    private HomeTitleBean homeTitleBean;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // activity is set before initView because dp2px and the grid layout manager need a
        // context, and the views are looked up before either request can answer; the two requests
        // run at once and may reply in any order.
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        initView();
        getData();
        initData();

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Looks up every view once, wires clicks to onClick, sizes the top bar and installs the scroll
     * and refresh listeners.
     */
    private void initView() {
        llSearch = getView().findViewById(R.id.llSearch);
        rlTop = getView().findViewById(R.id.rlTop);
        rvHot = getView().findViewById(R.id.rvHot);
        tvMore = getView().findViewById(R.id.tvMore);
        rl5 = getView().findViewById(R.id.rl5);
        tvTab = getView().findViewById(R.id.tvTab);
        swMain = getView().findViewById(R.id.swMain);
        scMain = getView().findViewById(R.id.scMain);
        ivBanner = getView().findViewById(R.id.ivBanner);
        ivVip = getView().findViewById(R.id.ivVip);
        ivVip2 = getView().findViewById(R.id.ivVip2);
        rl2 = getView().findViewById(R.id.rl2);
        rl1 = getView().findViewById(R.id.rl1);
        rlQuestion = getView().findViewById(R.id.rlQuestion);
        rlMain = getView().findViewById(R.id.rlMain);
        tabLayout = getView().findViewById(R.id.tabLayout);
        tabLayout2 = getView().findViewById(R.id.tabLayout2);
        viewPager = getView().findViewById(R.id.viewPager);
        // Two columns, so the six-entry cap in the grid adapter gives at most three rows.
        rvHot.setLayoutManager(new GridLayoutManager(activity, 2));
        ivVip.setOnClickListener(this);
        ivVip2.setOnClickListener(this);
        rl2.setOnClickListener(this);
        rl1.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        ivBanner.setOnClickListener(this);
        llSearch.setOnClickListener(this);
        rlQuestion.setOnClickListener(this);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(tabLayout2.getLayoutParams());
        lp.setMargins(0, Util.getStatusBarHeight(activity) + Util.dp2px(activity, 44), 0, 0);

        // The top bar's height is 44dp plus the status bar; for example, if 44dp comes to 132px
        // and the status bar is 72px, the bar is 204px tall.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(rlTop.getLayoutParams());
        lp2.height = Util.dp2px(activity, 44) + getStatusBarHeight(activity);
        rlTop.setLayoutParams(lp2);

        scMain.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The top bar appears once the content has scrolled more than 20dp and goes away
                // again near the top.
                if (scrollY > Util.dp2px(activity, 20)) {
                    rlTop.setVisibility(View.VISIBLE);
                } else {
                    rlTop.setVisibility(View.GONE);
                }
                // The pinned strip appears past tabLayout's top plus 210dp (258 minus 48), less
                // the status bar and 50dp; with a top of 600px, 630px for 210dp, a 72px status bar
                // and 150px for 50dp, it shows once scrollY passes 1008.
                if (scrollY > tabLayout.getTop() + Utils.dip2px(activity, 258 - 48) - getStatusBarHeight(activity) - Util.dp2px(activity, 50)) {
                    tabLayout2.setVisibility(View.VISIBLE);
                } else {
                    tabLayout2.setVisibility(View.GONE);

                }
            }
        });

        // Both lists are requested again, but only getData's callbacks stop the spinner, so a slow
        // or failed hot-list call never keeps it spinning.
        swMain.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
                initData();
            }
        });
    }

    /**
     * Asks for the list of entries under type id 13 and shows the first six of them in rvHot.
     */
    private void initData() {
        Map<String, Object> paramMap = new HashMap<>(2);
        Gson gson = new Gson();
        // The id goes out as the JSON string "13", not as a number.
        paramMap.put("id", "13");
        String paramStr = gson.toJson(paramMap);
        Log.e("paramStr:{}", paramStr);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        final Request request = new Request.Builder()
                .url("https://api.photoapp.example/api/guest/queryProfessionListByTypeId")
                .addHeader("content-type", "application/json;charset=utf-8")
                .post(requestBody)
                .build();
        // A new client with 30-second connect, read and write timeouts is built for each call, and
        // the same pattern repeats in getData and getDetail.
        OkHttpClient genericClient = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).build();
        genericClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // A failure here is only logged, so the grid keeps whatever adapter it had before
                // and shows no toast.
                Log.e("onFailure", e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body can be read only once, so it is kept as a string, which the check below
                // and the later Gson parse both use.
                final String string = response.body().string();
                Log.e("onResponse,{}", "热门搜索：" + string);
                String code = null;
                String data = null;
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // get throws JSONException when a key is absent, which leaves code or data
                    // null so that the check below rejects the reply.
                    code = jsonObject.get("code").toString();
                    data = jsonObject.get("data").toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A data value that is JSON null reads as the text "null" and passes this check;
                // getItemCount then copes with bean.data being null by showing nothing.
                if ("200".equals(code) && !TextUtils.isEmpty(data)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Gson gson = new Gson();// 创建gson对象
                            // The whole reply, not just the data part, is parsed into HomeListBean
                            // on the main thread.
                            final HomeListBean bean = gson.fromJson(string, HomeListBean.class);
                            // Each successful reply sets a fresh adapter, which replaces the
                            // grid's contents outright rather than merging with them.
                            rvHot.setAdapter(new RecyclerView.Adapter() {
                                @NonNull
                                @Override
                                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                                    View inflate = LayoutInflater.from(activity).inflate(R.layout.item_homehot, parent, false);
                                    return new MyViewHolder(inflate);
                                }

                                @Override
                                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
                                    MyViewHolder myViewHolder = (MyViewHolder) holder;
                                    // The cast holds because onCreateViewHolder only ever creates
                                    // MyViewHolder.
                                    myViewHolder.tvName.setText(bean.data.get(position).name);
                                    myViewHolder.tvName.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // position is fixed when the row is bound, and the tap
                                            // passes that entry of bean.data on to
                                            // TypeDetailActivity.
                                            startActivity(TypeDetailActivity.actionView(getActivity(), bean.data.get(position)));
                                        }
                                    });
                                }

                                // 最多显示6个
                                @Override
                                public int getItemCount() {
                                    // For example, 10 entries show 6, 4 entries show 4, and a null
                                    // list shows none.
                                    return bean.data == null ? 0 : Math.min(6, bean.data.size());
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the platform's status_bar_height dimension in pixels and returns 0 when the resource
     * cannot be found.
     */
    private int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Requests the category list with an empty JSON object as the body, then rebuilds both tab
     * strips and the pager from the reply.
     */
    private void getData() {
        Map<String, Object> paramMap = new HashMap<>(2);
        Gson gson = new Gson();
        // An empty map serialises to {}, so the server gets no filter.
        String paramStr = gson.toJson(paramMap);
        Log.e("paramStr:{}", paramStr);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        final Request request = new Request.Builder()
                .url("https://api.photoapp.example/api/guest/queryProfessionTypeList")
                .addHeader("content-type", "application/json;charset=utf-8")
                .post(requestBody)
                .build();
        OkHttpClient genericClient = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).build();
        genericClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onFailure", e.getMessage());
                // On the main thread it shows a network-check toast and stops the pull-to-refresh
                // spinner, which otherwise would keep spinning.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toasts.show(activity, "请检查您的网络连接");
                        swMain.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String string = response.body().string();
                Log.d("onResponse,{}", "首页类别：" + string);
                String code = null;
                String data = null;
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    code = jsonObject.get("code").toString();
                    data = jsonObject.get("data").toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("200".equals(code) && !TextUtils.isEmpty(data)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reply that comes after the user left this screen is dropped.
                            if (!isAdded()) {
                                return;
                            }
                            // The spinner is stopped before the rebuild, so it ends even if the
                            // parse below throws.
                            swMain.setRefreshing(false);
                            Gson gson = new Gson();// 创建gson对象
                            HomeTitleBean bean = gson.fromJson(string, HomeTitleBean.class);
                            // Stored first, because initTab2 reads the category ids from this
                            // field.
                            homeTitleBean = bean;

                            // Any adapter left from a previous build holds these same lists, so it
                            // sees them empty until initTab2 sets a new adapter.
                            titles.clear();
                            fragments.clear();
                            // Tab titles keep the order the server sends.
                            for (int i = 0; i < bean.data.size(); i++) {
                                titles.add(bean.data.get(i).professionName);
                            }
                            // initTab2 must run first: it clears every page listener and adds its
                            // own, and initTab3 then adds the pinned strip's listener; the other
                            // order would drop that second listener.
                            initTab2();
                            initTab3();
                        }
                    });
                } else {
                    // A reply that is not code 200, or that could not be read, only stops the
                    // spinner and leaves the old tabs in place.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swMain.setRefreshing(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Rebuilds the in-content tab strip and the pager, one tab and one page per title, then starts
     * on the first page.
     */
    private void initTab2() {
        // Removes the old tabs so that a refresh does not add a second set.
        tabLayout.removeAllTabs();
        for (int i = 0; i < titles.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View view = View.inflate(activity, R.layout.view_single_tab2, null);
            TextView tv = view.findViewById(R.id.tab_item_text_unselect);
            tv.setText(titles.get(i));
            // The first tab starts black and the rest grey, which matches the page-0 styling
            // applied at the end of this method.
            if (i == 0) {
                tv.setTextColor(getResources().getColor(R.color.black));
            } else {
                tv.setTextColor(getResources().getColor(R.color.app__black2));
            }
            tv.setText(titles.get(i));
            // A title containing 热门 gets the small hot icon on its right; other titles get no
            // icon.
            if (titles.get(i).contains("热门")) {
                Drawable drawable = getResources().getDrawable(R.mipmap.ic_smallhot);
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            tab.setCustomView(view);
            tabLayout.addTab(tab);
        }

        for (int i = 0; i < titles.size(); i++) {
            // Each page is made with the category id at the same index, so titles and pages stay
            // paired.
            HomeListFragment tabFragment = HomeListFragment.newInstance(homeTitleBean.data.get(i).id);
            fragments.add(tabFragment);
        }
        myAdapter = new MyFragmentAdapter(getChildFragmentManager(), fragments, titles);
        // With the limit equal to the page count, the pager keeps every page alive instead of
        // recreating pages as the user swipes.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(myAdapter);
        //设置TabLayout点击事件
        tabLayout.clearOnTabSelectedListeners();
        // A tab tap only moves the pager; the styling of both strips happens in the page listeners
        // that the move then fires.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //设置点击后ViewPager跳转
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        //设置页面改变监听
        // A rebuild replaces the listeners of the last build; initTab3 then adds the pinned
        // strip's one.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Asks for a new layout pass after each page change.
                viewPager.requestLayout();
                // Restyles every tab: the selected one shows its indicator and turns black, and
                // the others hide theirs (INVISIBLE, so the tab width stays the same) and turn
                // grey.
                for (int i = 0; i < titles.size(); i++) {
                    if (position == i) {
                        View customView = tabLayout.getTabAt(i).getCustomView();
                        View tvIndicator = customView.findViewById(R.id.tab_item_indicator);
                        tvIndicator.setVisibility(View.VISIBLE);
                        TextView tv = customView.findViewById(R.id.tab_item_text_unselect);
                        tv.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        View customView = tabLayout.getTabAt(i).getCustomView();
                        View tvIndicator = customView.findViewById(R.id.tab_item_indicator);
                        tvIndicator.setVisibility(View.INVISIBLE);
                        TextView tv = customView.findViewById(R.id.tab_item_text_unselect);
                        tv.setTextColor(getResources().getColor(R.color.app__black2));
                    }
                }
                // Selects the page's tab (which also brings it into view), so this strip stays in
                // step whether the page change came from this strip, the pinned copy or a swipe.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // No page change fires for the starting page, so the first tab's selection and indicator
        // are set here by hand.
        tabLayout.getTabAt(0).select();
        tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_item_indicator).setVisibility(View.VISIBLE);
    }

    /**
     * Builds the pinned copy of the tab strip from the same titles with its own tab layout; it
     * adds no pages and sets no adapter, and only mirrors and drives viewPager.
     */
    private void initTab3() {
        tabLayout2.removeAllTabs();
        for (int i = 0; i < titles.size(); i++) {
            TabLayout.Tab tab = tabLayout2.newTab();
            View view = View.inflate(activity, R.layout.view_single_tab3, null);
            TextView tv = view.findViewById(R.id.tab_item_text_unselect);
            tv.setText(titles.get(i));
            if (i == 0) {
                tv.setTextColor(getResources().getColor(R.color.black));
            } else {
                tv.setTextColor(getResources().getColor(R.color.app__black2));
            }
            tv.setText(titles.get(i));
            if (titles.get(i).contains("热门")) {
                Drawable drawable = getResources().getDrawable(R.mipmap.ic_smallhot);
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            tab.setCustomView(view);
            tabLayout2.addTab(tab);
        }
        //设置TabLayout点击事件
        tabLayout2.clearOnTabSelectedListeners();
        // Taps on the pinned strip move the same pager, so both strips end up on the same page.
        tabLayout2.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //设置点击后ViewPager跳转
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        //设置页面改变监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // This listener is added after initTab2's clear, so it lives alongside initTab2's own
            // and restyles the pinned strip on every page change.
            @Override
            public void onPageSelected(int position) {
                viewPager.requestLayout();
                for (int i = 0; i < titles.size(); i++) {
                    if (position == i) {
                        View customView = tabLayout2.getTabAt(i).getCustomView();
                        View tvIndicator = customView.findViewById(R.id.tab_item_indicator);
                        tvIndicator.setVisibility(View.VISIBLE);
                        TextView tv = customView.findViewById(R.id.tab_item_text_unselect);
                        tv.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        View customView = tabLayout2.getTabAt(i).getCustomView();
                        View tvIndicator = customView.findViewById(R.id.tab_item_indicator);
                        tvIndicator.setVisibility(View.INVISIBLE);
                        TextView tv = customView.findViewById(R.id.tab_item_text_unselect);
                        tv.setTextColor(getResources().getColor(R.color.app__black2));
                    }
                }
                // Keeps the pinned strip's selected tab on the current page, as the in-content
                // strip does.
                tabLayout2.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // As in initTab2, the starting tab is styled by hand because no page change occurs at
        // first.
        tabLayout2.getTabAt(0).select();
        tabLayout2.getTabAt(0).getCustomView().findViewById(R.id.tab_item_indicator).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Each wired view id maps to one action; an id not listed does nothing.
        switch (view.getId()) {
            case R.id.rlQuestion:
                startActivity(new Intent(activity, HowToTakePicActivity.class));
                break;
            // ivVip and ivVip2 lead to the same screen.
            case R.id.ivVip:
                startActivity(new Intent(activity, VipActivity.class));
                break;
            case R.id.ivVip2:
                startActivity(new Intent(activity, VipActivity.class));
                break;
            // rl2 asks for detail id "2", while rl1 and the banner both ask for id "1".
            case R.id.rl2:
                getDetail("2");
                break;
            case R.id.rl1:
                getDetail("1");
                break;
            case R.id.ivBanner:
                getDetail("1");
                break;
            case R.id.llSearch:
                Intent intent = new Intent(activity, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.tvMore:
                Intent intent1 = new Intent(activity, ChooseTypeActivity.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Posts the given id, and on a code-200 reply with data it opens TypeDetailActivity with the
     * parsed detail; otherwise it toasts the server's message.
     */
    private void getDetail(String id) {
        Map<String, Object> paramMap = new HashMap<>(2);
        Gson gson = new Gson();
        paramMap.put("id", id);
        String paramStr = gson.toJson(paramMap);
        Log.e("paramStr:{}", paramStr);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        final Request request = new Request.Builder()
                .url("https://api.photoapp.example/api/guest/getProfessionById")
                .addHeader("content-type", "application/json;charset=utf-8")
                .post(requestBody)
                .build();
        OkHttpClient genericClient = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).build();
        genericClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // A network failure is only logged, so the tap gives no feedback.
                Log.e("onFailure", e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String string = response.body().string();
                Log.e("onResponse,{}", "获取详情：" + string);
                String code = null;
                String data = null;
                String message = null;
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    code = jsonObject.get("code").toString();
                    data = jsonObject.get("data").toString();
                    // The three reads run in order, so a missing key stops the ones after it, and
                    // message may stay null.
                    message = jsonObject.get("message").toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("200".equals(code) && !TextUtils.isEmpty(data)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The reply may come after the fragment has left its activity, and
                            // startActivity needs the fragment to be attached, so such a reply is
                            // dropped.
                            if (!isAdded()) {
                                return;
                            }
                            Gson gson = new Gson();// 创建gson对象
                            HomeDetailBean bean = gson.fromJson(string, HomeDetailBean.class);
                            startActivity(TypeDetailActivity.actionView(getActivity(), bean.data));
                        }
                    });
                } else {
                    // Copied into a final local so that the anonymous Runnable can capture it.
                    final String finalMessage = message;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toasts.show(activity, finalMessage);
                        }
                    });
                }
            }
        });
    }

    /**
     * Keeps the item_homehot views that are looked up once when each grid row is created.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        RelativeLayout rlMain;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            rlMain = itemView.findViewById(R.id.rlMain);
        }
    }

    /**
     * Serves the prebuilt pages and titles to the pager, working on the fragment's shared lists
     * rather than on copies.
     */
    private class MyFragmentAdapter extends FragmentStatePagerAdapter {
        ArrayList<Fragment> fragments;// 每个Fragment对应一个Title
        ArrayList<String> titles;// Fragment对应的标题

        public MyFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> title) {
            super(fm);
            // Only references are kept, so later changes to the fragment's lists show through
            // getCount, getItem and getPageTitle.
            this.fragments = fragments;
            this.titles = title;
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the instance made in initTab2 rather than creating a new page.
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            // Follows the shared list's size at call time, so it reads 0 between the clear in
            // getData and the rebuild.
            return fragments.size();
        }

        // 重写这个方法，将设置每个Tab的标题
        @Override
        public CharSequence getPageTitle(int position) {
            // The title comes from the shared titles list, at the same index as the page.
            return titles.get(position);
        }
    }
}
