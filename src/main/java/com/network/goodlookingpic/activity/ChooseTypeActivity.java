/*
 * Fetches a list of profession categories from the server and shows them as a scrollable tab strip
 * bound to a pager, with a back button that closes the screen. onCreate wires the views, then
 * getData posts an empty JSON object to the category endpoint on OkHttp's worker thread. If the
 * response code is "200" and data is non-empty, the body is parsed into a HomeTitleBean on the UI
 * thread and stored, and its category names go to initTab. initTab builds one HomeListFragment per
 * name from the stored bean's matching entry id, so homeTitleBean must be set before it runs.
 */
package com.network.goodlookingpic.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.network.goodlookingpic.BuildConfig;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.base.BaseActivity;
import com.network.goodlookingpic.bean.HomeTitleBean;
import com.network.goodlookingpic.fragment.HomeListFragment;
import com.network.goodlookingpic.utils.HackyViewPager;

import com.network.goodlookingpic.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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

public class ChooseTypeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity; used as the Context for the immersive layout call and for inflating tab
     * views.
     */
    ChooseTypeActivity activity;
    private RelativeLayout rlTop;
    private ImageView ivBack;
    private HackyViewPager viewPager;
    private TabLayout tabLayout;
    private MyFragmentAdapter myAdapter;
    /**
     * The adapter keeps these same two list objects, so what initTab puts in them is exactly what
     * the pager shows.
     */
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Set on the UI thread just before initTab, which reads each entry's id from it.
     */
    private HomeTitleBean homeTitleBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosetype);
        activity=this;
        initView();
        getData();
    }

    private void initView() {
        rlTop=findViewById(R.id.rlTop);
        Util.setImmerseLayout(activity,rlTop);
        ivBack=findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        // Binding before any adapter exists means the tabs are created from the adapter's page
        // titles once initTab sets it, which is what lets getTabAt return a tab there.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 设置导航栏与fragment
     */
    private void initTab( ArrayList<String> tabtitles) {
        // Clearing first keeps a repeat call from appending a second set of titles and fragments.
        titles.clear();
        fragments.clear();
        titles.addAll(tabtitles);
        for (int i = 0; i < titles.size(); i++){
            // Index i lines up with bean.data because the titles were built from it in the same
            // order: three categories give fragments for the ids of entries 0, 1 and 2.
            HomeListFragment fragment = HomeListFragment.newInstance(homeTitleBean.data.get(i).id);
            fragments.add(fragment);
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        myAdapter = new MyFragmentAdapter(getSupportFragmentManager(), fragments,titles);
        viewPager.setAdapter(myAdapter);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        for (int i = 0; i < titles.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view = LayoutInflater.from(activity).inflate(R.layout.view_single_tab2, null);
            TextView textView = view.findViewById(R.id.tab_item_text_unselect);
            // Tab 0 starts in the selected colour and the rest in the unselected one, matching the
            // listener's styling below.
            if (i == 0) {
                textView.setTextColor(getResources().getColor(R.color.black));
            } else {
                textView.setTextColor(getResources().getColor(R.color.app__black2));
            }
            textView.setText(titles.get(i));
            // Tabs whose name contains the hot marker get an icon on the right; the others are
            // cleared explicitly.
            if (tabtitles.get(i).contains("热门")){
                textView.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.mipmap.ic_smallhot),null);
            }else{
                textView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            }
            tab.setCustomView(view);
        }

        // Selection shows the tab's indicator and darkens its text; unselection hides the
        // indicator and greys the text.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                View itemIndicator = view.findViewById(R.id.tab_item_indicator);
                itemIndicator.setVisibility(View.VISIBLE);
                TextView textView = view.findViewById(R.id.tab_item_text_unselect);
                textView.setTextColor(getResources().getColor(R.color.black));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();

                View itemIndicator = view.findViewById(R.id.tab_item_indicator);
                itemIndicator.setVisibility(View.INVISIBLE);
                TextView textView = view.findViewById(R.id.tab_item_text_unselect);
                textView.setTextColor(getResources().getColor(R.color.app__black2));
            }

            // Reselection repeats the selected styling, so selecting an already-selected tab still
            // leaves it drawn as selected.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                View itemIndicator = view.findViewById(R.id.tab_item_indicator);
                itemIndicator.setVisibility(View.VISIBLE);
                TextView textView = view.findViewById(R.id.tab_item_text_unselect);
                textView.setTextColor(getResources().getColor(R.color.black));
            }
        });
        // An empty category list has no tab to select. Selecting after the listener is attached
        // makes tab 0 show its indicator; if it is already selected, onTabReselected does the same.
        if (tabLayout.getTabCount() > 0) {
            tabLayout.getTabAt(0).select();
        }
    }

    private void getData() {

        // The map stays empty, so the request body is the JSON text {}.
        HashMap<String, Object> params = new HashMap<>(2);

        String paramStr = new Gson().toJson(params);
        Log.e("paramStr:{}", paramStr);

        String requestUrl = BuildConfig.APP_BASE_URL + "/api/guest/queryProfessionTypeList";

        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(JSON, paramStr);
        Request request = new Request.Builder()
                .url(requestUrl)
                .addHeader("content-type", "application/json;charset=utf-8")
                .post(body)
                .build();

        OkHttpClient client = new OkHttpClient();
        // Derives a client that allows 30 seconds each for connecting, reading and writing.
        client = client.newBuilder().
                connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).
                writeTimeout(30, TimeUnit.SECONDS).build();
        // The callbacks run on OkHttp's worker thread, so any view work must be posted with
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // On failure only a log line is written and the tab strip stays empty.
                Log.e("onFailure", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String code = null, data = null;
                // The body can be read once, so it is kept in a final local for the Runnable,
                // which parses it again with Gson.
                final String string = response.body().string();
                Log.e("onResponse,{}", "首页类别：" + string);

                // A malformed body or a missing code or data key throws here; code then stays null
                // and no tabs are built.
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    code = jsonObject.get("code").toString();
                    data = jsonObject.get("data").toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The code is compared as text, so a numeric 200 passes as "200". An empty data
                // array also passes, since its text is "[]", and leads to zero tabs.
                if ("200".equals(code) && !TextUtils.isEmpty(data)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HomeTitleBean bean = new Gson().fromJson(string, HomeTitleBean.class);
                            ChooseTypeActivity.this.homeTitleBean=bean;
                           ArrayList<String> tabtitles=new ArrayList<>();
                            tabtitles.clear();
                            for (int i=0;i<bean.data.size();i++){
                                tabtitles.add(bean.data.get(i).professionName);
                            }
                            initTab(tabtitles);

                        }
                    });

                }

            }

        });
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled; it closes the screen.
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }


    /**
     * Serves pages and titles straight from the lists passed in; the page titles give the tabs
     * their text before initTab swaps in custom views.
     */
    private class MyFragmentAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> fragments;
        ArrayList<String> titles;

        public MyFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> title) {
            super(fm);
            this.fragments = fragments;
            this.titles = title;
        }

        @Override
        public Fragment getItem(int position) {

            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }
}
