/*
 * Shows the price-tier tabs for one order, given its order id. onCreate reads the id, links the
 * tab strip to the pager in initView, then getData posts the id with the stored bearer token. A
 * good reply fills the shared bean and titles fields on the UI thread before initTab builds one
 * fragment per title, the pager adapter and the custom tab views. initTab reads bean, so it only
 * runs after a successful parse. A failed parse or a non-200 code shows the server message as a
 * toast instead. A network failure is only logged.
 */
package com.network.goodlookingpic.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.base.BaseActivity;
import com.network.goodlookingpic.bean.HomeTitleBean;
import com.network.goodlookingpic.bean.OrderDetailBeanV3;
import com.network.goodlookingpic.fragment.MoreBeautySaveDisCountFragment;
import com.network.goodlookingpic.fragment.MoreBeautySavePhotoFragment;
import com.network.goodlookingpic.utils.HackyViewPager;
import com.network.goodlookingpic.utils.SpUtil;
import com.network.goodlookingpic.utils.Toasts;
import com.network.goodlookingpic.utils.Util;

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
 * The activity is its own click listener, and only the back button registers it.
 */
public class MoreBeautySaveToPhoneActivity extends BaseActivity implements View.OnClickListener {

    private HackyViewPager viewPager;
    private ImageView ivBack;
    private RelativeLayout rlTop;
    /**
     * Holds this activity so the anonymous OkHttp callbacks can hop to the UI thread with
     * runOnUiThread and use it as a Context.
     */
    MoreBeautySaveToPhoneActivity activity;
    /**
     * Set only inside the success runnable of getData; initTab dereferences bean.data.discount, so
     * it must not run before that assignment.
     */
    private OrderDetailBeanV3 bean;
    private String orderId;
    private HomeTitleBean homeTitleBean;
    private TabLayout tabLayout;
    private MyFragmentAdapter myAdapter;

    /**
     * The adapter keeps these same two list objects, not copies, so the pages it reports are
     * whatever these lists hold.
     */
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * The extra key must stay "orderId", because onCreate reads it back under that key.
     */
    public static Intent actionView(Context context, String orderId) {
        Intent intent = new Intent(context, MoreBeautySaveToPhoneActivity.class);
        intent.putExtra("orderId", orderId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.morebeauty_activity_savetophone);
        activity = this;
        // This is null when the activity is started without the extra; getData sends whatever is
        // here.
        orderId = getIntent().getStringExtra("orderId");
        // initView must run first: the tab strip has to be linked to the pager before getData's
        // reply sets the adapter, or no tabs exist for initTab to fetch by index.
        initView();
        getData();
    }

    public int isShow = 0;

    private void initView() {
        rlTop = findViewById(R.id.rlTop);
        Util.setImmerseLayout(activity, rlTop);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        tabLayout = findViewById(R.id.tabLayout);
        // Once linked below, the tab layout rebuilds its tabs from the adapter's page titles when
        // initTab sets the adapter, so tab i lines up with title i.
        viewPager = findViewById(R.id.viewPager);
        //设置TabLayout和ViewPager联动的第一步
        tabLayout.setupWithViewPager(viewPager);
    }

    /*tab*/
    private void initTab(ArrayList<String> titles) {
        // Builds one fragment per title, in the same order, so page i shows title i. For example,
        // titles [sd, hd, typeset, discount] give three photo fragments followed by one discount
        // fragment.
        for (int i = 0; i < titles.size(); i++) {
            // Matching is by name, so any title equal to the discount name gets the discount
            // fragment, whichever position it has.
            if (titles.get(i).equals(bean.data.discount.name)) {
                MoreBeautySaveDisCountFragment mainFragment = MoreBeautySaveDisCountFragment.newInstance(bean, titles.get(i));
                fragments.add(mainFragment);
            } else {
                MoreBeautySavePhotoFragment mainFragment = MoreBeautySavePhotoFragment.newInstance(bean, titles.get(i));
                fragments.add(mainFragment);
            }
        }

        // The adapter keeps the very lists built here and in getData.
        myAdapter = new MyFragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(myAdapter);
        // Keeps one page on each side of the current page alive when the user swipes.
        viewPager.setOffscreenPageLimit(1);
        // Replaces each tab's default view with an inflated one. Tab 0 starts black and the rest
        // grey, which matches the selection made at the end.
        for (int i = 0; i < titles.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view = LayoutInflater.from(activity).inflate(R.layout.view_single_tab2, null);
            TextView tv = view.findViewById(R.id.tab_item_text_unselect);
            if (i == 0) {
                tv.setTextColor(getResources().getColor(R.color.black));
            } else {
                tv.setTextColor(getResources().getColor(R.color.app__black2));
            }
            tv.setText(titles.get(i));
            // This is a substring test, so any title containing 热门 gets the small hot icon on its
            // right; all other titles have their side icons cleared.
            if (titles.get(i).contains("热门")) {
                Drawable drawable = getResources().getDrawable(R.mipmap.morebeauty_ic_smallhot);
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // The tab is not null here, because the adapter count equals titles.size(), so the
            // layout created one tab per title.
            tab.setCustomView(view);
        }
        // Selecting a tab shows its indicator and makes its text black; unselecting hides the
        // indicator and turns the text grey. Reselecting repeats the selected look.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                view.findViewById(R.id.tab_item_indicator).setVisibility(View.VISIBLE);
                TextView tv = view.findViewById(R.id.tab_item_text_unselect);
                tv.setTextColor(getResources().getColor(R.color.black));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                view.findViewById(R.id.tab_item_indicator).setVisibility(View.INVISIBLE);
                TextView tv = view.findViewById(R.id.tab_item_text_unselect);
                tv.setTextColor(getResources().getColor(R.color.app__black2));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                view.findViewById(R.id.tab_item_indicator).setVisibility(View.VISIBLE);
                TextView tv = view.findViewById(R.id.tab_item_text_unselect);
                tv.setTextColor(getResources().getColor(R.color.black));
            }
        });
        // The listener is added first so this call goes through a callback and shows tab 0's
        // indicator. If tab 0 is already selected, the call arrives as a reselection, which styles
        // the tab the same way.
        tabLayout.getTabAt(0).select();
    }

    /**
     * A fixed-list pager adapter whose page count, fragments and titles all come from the lists
     * handed in.
     */
    private class MyFragmentAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragments;
        ArrayList<String> titles;

        public MyFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions run from 0 to fragments.size() - 1, and titles has the same length.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // This title feeds the tabs that setupWithViewPager creates; initTab then covers them
            // with custom views showing the same text.
            return titles.get(position);
        }
    }

    /**
     * Sends {"orderId": id} as JSON to the order detail endpoint with the saved token. Each call
     * builds a new client with 30-second connect, read and write timeouts, and the reply arrives
     * on an OkHttp worker thread.
     */
    private void getData() {
        String paramStr = null;
        RequestBody requstBody = null;
        Map<String, String> param = new HashMap<>(2);
        Gson gson = new Gson();
        param.put("orderId", orderId);
        paramStr = gson.toJson(param);
        Log.e("paramStr:{}", paramStr);
        requstBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        //创建一个Request
        final Request request = new Request.Builder()
                .url("https://api.example/api/user/orderInfoV3")
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(requstBody)
                .build();
        //请求加入调度
        new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure is only logged, so the screen stays without tabs.
                        Log.e("onFailure", e.getMessage());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body can be read as text only once; the same text is parsed twice,
                        // first here with JSONObject and then with Gson on the UI thread.
                        final String responseText = response.body().string();
                        Log.e("onResponse,{}", "订单详情V3：" + responseText);

                        //json
                        String code = null;
                        String message = null;
                        String data = null;
                        {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(responseText);
                                // get throws for a missing key, and the catch then clears code. So
                                // a reply lacking code, data or message never reaches the success
                                // branch.
                                code = jsonObject.get("code").toString();
                                data = jsonObject.get("data").toString();
                                message = jsonObject.get("message").toString();
                                // data must itself be a JSON object; an array or plain text throws
                                // here and is also treated as failure.
                                jsonObject = new JSONObject(data);
                                jsonObject.get("discount").toString();
                                jsonObject.get("profession").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // data without its discount and profession is no order to show.
                                code = null;
                            }
                        }

                        // Success needs code "200" and a data object holding discount and
                        // profession. Anything else shows the server message as a toast, which is
                        // null if parsing failed early.
                        if ("200".equals(code) && !TextUtils.isEmpty(data)) {
                            // Fields and views are changed only on the UI thread, so the lists the
                            // adapter reads are never filled from the worker thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Rebuilds the whole reply as a typed bean; the earlier
                                    // JSONObject checks only confirmed that the keys exist.
                                    bean = new Gson().fromJson(responseText, OrderDetailBeanV3.class);
                                    // This order fixes the tab order: sd, hd, typeset, then
                                    // discount. With an empty or null vas_discount list, only
                                    // three tabs appear.
                                    titles.add(bean.data.sd.name);
                                    titles.add(bean.data.hd.name);
                                    titles.add(bean.data.typeset.name);
                                    if (bean.data.discount.vas_discount != null && bean.data.discount.vas_discount.size() != 0) {
                                        titles.add(bean.data.discount.name);
                                    }
                                    initTab(titles);
                                }
                            });
                        } else {
                            // The local copy lets the anonymous runnable capture the message; it
                            // may be null.
                            String finalMessage = message;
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

    @Override
    public void onClick(View v) {
        // Any view other than the back button is ignored.
        int id = v.getId();
        if (id != R.id.ivBack) {
            return;
        }
        finish();
    }
}
