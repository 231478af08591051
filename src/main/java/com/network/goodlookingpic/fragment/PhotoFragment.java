/*
 * Shows a swipeable pager of five bundled images with a "current/total" counter above it. Both
 * lazyLoad and onResume run the same sequence: take the host activity, look up the views, then
 * fill the image list and attach a fresh adapter and page listener, so each resume rebuilds the
 * pager from scratch. The inner adapter turns each resource id into an inflated page whose image
 * Glide loads, and the page listener keeps the counter in step with the selected page.
 */
package com.network.goodlookingpic.fragment;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.base.BaseFragment;
import com.network.goodlookingpic.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class PhotoFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvNumber;
    private RelativeLayout rlTop;
    private ViewPager main_bannerpager;
    /**
     * Drawable resource ids in page order; the adapter and the page listener read this same list
     * object, so its size is the counter's denominator.
     */
    private List<Integer> imageList = new ArrayList<>();
    private Activity activity;

    @Override
    protected void lazyLoad() throws Exception {
        activity = getActivity();
        // Views must be looked up before initData, because initData writes to tvNumber right away.
        initView();
        initData();
    }

    private void initView() {
        tvNumber = (TextView) findViewById(R.id.tvNumber);
        rlTop = (RelativeLayout) findViewById(R.id.rlTop);
        Util.setImmerseLayout(activity, rlTop);
        main_bannerpager = (ViewPager) findViewById(R.id.main_bannerpager);
    }

    private void initData() {
        // Cleared first because initData runs on every lazyLoad and onResume; without it each call
        // would append five more ids, e.g. 10 after the second run.
        imageList.clear();
        imageList.add(R.mipmap.ic_how1);
        imageList.add(R.mipmap.ic_how2);
        imageList.add(R.mipmap.ic_how3);
        imageList.add(R.mipmap.ic_how4);
        imageList.add(R.mipmap.ic_how5);
        // The counter starts on the first page, giving "1/5" for the five ids above.
        tvNumber.setText("1/" + imageList.size());
        initBanner(imageList);

    }

    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
        initView();
        initData();
    }

    private void initBanner(final List<Integer> list) {
        // Keeps one page on each side of the current one attached; pages farther away are handed
        // to destroyItem.
        main_bannerpager.setOffscreenPageLimit(1);
        //设置viewpager的适配器
        main_bannerpager.setAdapter(new MyAdapater(activity, list));
        main_bannerpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("fasdfasfasd", position + "");
                // position is zero-based, so selecting the third page (position 2) shows "3/5".
                tvNumber.setText((position + 1) + "/" + list.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_photo;
    }

    /**
     * Builds each page on demand from a resource id; the page's root view itself is the key object
     * the pager tracks, which is why isViewFromObject compares by identity.
     */
    public class MyAdapater extends PagerAdapter {
        private List<Integer> datas;
        private Context context;
        private LayoutInflater layoutInflater;

        public MyAdapater(Context context, List<Integer> datas) {
            this.context = context;
            this.datas = datas;
            //LayoutInflater.from可以获得一个LayoutInflater对象。
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // Removes the view that instantiateItem returned once the pager drops that page.
            view.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            View inflate = layoutInflater.inflate(R.layout.vp_layout, null);
            ImageView imageView = inflate.findViewById(R.id.ivPic);
            // Glide is bound to the fragment's activity field rather than the adapter's own
            // context, and loads the resource id into the page's image.
            Glide.with(activity).load(datas.get(position)).into(imageView);
            view.addView(inflate);
            return inflate;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
