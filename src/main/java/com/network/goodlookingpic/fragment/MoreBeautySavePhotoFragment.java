/*
 * Shows the photos of one type of an order in a ViewPager with previous and next arrows, a size
 * line, a description and a button that opens a resize screen for the current page. It also saves
 * every photo of that type in sequence. The type is picked by comparing the type argument with the
 * names of the sd, hd and typeset sections of the bean. initView fills in the text for that type
 * and calls initPager, which builds a URL list and a matching list of inflated page views, then
 * wires up the pager and the buttons. The save flow has the same shape as the discount fragment:
 * login gate, storage permission request, then a chain of downloads driven by position, listSize
 * and listener.
 */
package com.network.goodlookingpic.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cc.shinichi.library.tool.image.DownloadPictureUtil;

import com.bumptech.glide.Glide;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.activity.ChangeSizeActivity;
import com.network.goodlookingpic.activity.LoginActivity;
import com.network.goodlookingpic.activity.MoreBeautySaveToPhoneActivity;
import com.network.goodlookingpic.bean.OrderDetailBeanV3;
import com.network.goodlookingpic.listener.OnSaveListener;
import com.network.goodlookingpic.listener.PermissionListener;
import com.network.goodlookingpic.utils.SpUtil;
import com.network.goodlookingpic.utils.Toasts;
import com.network.goodlookingpic.utils.XPermission;

import java.util.ArrayList;
import java.util.List;

public class MoreBeautySavePhotoFragment extends Fragment {
    private static final String SECTION_STRING = "fragment_string";
    private static final String SECTION_BEAN = "fragment_bean";

    private String type;
    private long size;

    private ViewPager vpShow;
    private TextView tvSave,tvDesc,tvChange,tvSize;
    private AlertDialog mDialog;
    private ImageView ivNext,ivPre;

    /**
     * One inflated page per URL, matched by index with list, so page i shows list.get(i) in
     * lv.get(i).
     */
    private List<View> lv;
    private OrderDetailBeanV3 beanV3;

    private MoreBeautySaveToPhoneActivity activity;
    final Bitmap[] bitmap = {null};

    private int isShow = 0;

    private OnSaveListener listener;
    /**
     * Photo URLs for the selected type, read by the pager, the resize button and the save chain.
     */
    List<String> list;
    /**
     * Index into list of the photo now being saved; separate from the pager's current page.
     */
    private int position = 0;
    private int listSize;

    private String filePath;
    private Bitmap mBitmap;
    private String mSaveMessage;
    private ProgressDialog mSaveDialog = null;
    private int isSuccess = 0;

    public MoreBeautySavePhotoFragment() {
    }

    public static MoreBeautySavePhotoFragment newInstance(OrderDetailBeanV3 bean,String type) {
        MoreBeautySavePhotoFragment fragment = new MoreBeautySavePhotoFragment();
        Bundle args = new Bundle();
        args.putSerializable(SECTION_BEAN, bean);
        args.putString(SECTION_STRING, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.morebeauty_fragment_savephoto, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        type = getArguments().getString(SECTION_STRING);
        // The bean must come from newInstance; initView reads it without a null check.
        beanV3 = (OrderDetailBeanV3) getArguments().getSerializable(SECTION_BEAN);
        activity = (MoreBeautySaveToPhoneActivity) getActivity();

        View mView = View.inflate(getActivity(), R.layout.dialog, null);
        mDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                .setView(mView)
                .setCancelable(true)
                .create();

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        vpShow = getView().findViewById(R.id.vpShow);
        tvSave= getView().findViewById(R.id.tvSave);
        ivNext = getView().findViewById(R.id.ivNext);
        ivPre = getView().findViewById(R.id.ivPre);
        tvDesc = getView().findViewById(R.id.tvDesc);
        tvChange = getView().findViewById(R.id.tvChange);
        tvSize = getView().findViewById(R.id.tvSize);

        // Without profession data, only the size line is hidden; the description and the resize
        // button keep their layout defaults.
        if(beanV3.data.profession == null){
            tvSize.setVisibility(View.GONE);
        }else{
            // The checks run in the order sd, hd, typeset; if type matches none of them, both
            // texts stay as the layout sets them. type must be non-null.
            if(type.equals(beanV3.data.sd.name)){
                // With size 25x35, sd 295x413 and file range 14-40 this shows "25x35mm", tabs and
                // a bar, "295x413px", then a bar and "14-40kb".
                tvSize.setText(""+beanV3.data.profession.sizeWidth+"x"+beanV3.data.profession.sizeHigh+"mm" + "\t\t|" + "\t"
                        +beanV3.data.profession.sdWidth+"x"+beanV3.data.profession.sdHigh+"px" + "\t|" + "\t"+beanV3.data.profession.sdFileMin+"-"+beanV3.data.profession.sdFileMax+"kb");
                tvDesc.setText("标清照可用于用户线上申购或报考等用途");
            }else if(type.equals(beanV3.data.hd.name)){
                // The hd line gives millimetres and pixels only, with no file size range.
                tvSize.setText(""+beanV3.data.profession.sizeWidth+"x"+beanV3.data.profession.sizeHigh+"mm" + "\t\t|" + "\t"
                        +beanV3.data.profession.hdWidth+"x"+beanV3.data.profession.hdHigh+"px" );
                tvDesc.setText("画质更为清晰，但尺寸和文件大小更大，可用于留底");
            }else if(type.equals(beanV3.data.typeset.name)){
                // Typesetting hides both the size line and the resize button; this happens only
                // when profession is present.
                tvDesc.setText("用于用户线下打印实体照片（请使用6寸相纸）");
                tvSize.setVisibility(View.GONE);
                tvChange.setVisibility(View.GONE);
            }

        }


        initPager(beanV3,type);
    }

    /**
     * The parameters hold the same values as the fields they shadow; the method also sets the
     * fields lv and list that the adapter and listeners use.
     */
    private void initPager(OrderDetailBeanV3 beanV3,String type) {


        lv = new ArrayList<>();

        list = new ArrayList<>();
        list.clear();
        // The base photos come first and the all-color extras are appended only when present, so 1
        // base photo and 2 extras give 3 pages in that order. The base list must be non-null,
        // because addAll throws on null.
        if( type.equals(beanV3.data.sd.name)){
            list.addAll(beanV3.data.sd.idphoto_sd);
            if(beanV3.data.sd.vas_all_color_sd != null && beanV3.data.sd.vas_all_color_sd.size() != 0){
                list.addAll(beanV3.data.sd.vas_all_color_sd);
            }
            // Builds exactly one page view per URL, keeping lv and list the same size.
            for(int index = 0;index<list.size();index++){
                View view = View.inflate(getActivity(), R.layout.morebeauty_layout_pic, null);
                lv.add(view);
            }
        }else if(type.equals(beanV3.data.hd.name)){
            list.addAll(beanV3.data.hd.idphoto_hd);
            if(beanV3.data.hd.vas_all_color_hd != null && beanV3.data.hd.vas_all_color_hd.size() != 0){
                list.addAll(beanV3.data.hd.vas_all_color_hd);
            }
            for(int index = 0;index<list.size();index++){
                View view = View.inflate(getActivity(), R.layout.morebeauty_layout_pic, null);
                lv.add(view);
            }
        }else if(type.equals(beanV3.data.typeset.name)){
            list.addAll(beanV3.data.typeset.idphoto_typesetting);
            if(beanV3.data.typeset.vas_all_color_sd_typesetting != null && beanV3.data.typeset.vas_all_color_sd_typesetting.size() != 0){
                list.addAll(beanV3.data.typeset.vas_all_color_sd_typesetting);
            }
            for(int index = 0;index<list.size();index++){
                View view = View.inflate(getActivity(), R.layout.morebeauty_layout_pic, null);
                lv.add(view);
            }
        }


        // The page views are prebuilt, so the adapter only attaches, loads and detaches them.
        vpShow.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return lv.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = lv.get(position);
                // Attaches the prebuilt view, which has no parent only after destroyItem removed
                // it; attaching it while it still has a parent throws IllegalStateException.
                container.addView(view);
                ImageView ivPic = view.findViewById(R.id.ivPic);
                // Glide reloads the image each time the page is instantiated again after being
                // destroyed.
                Glide.with(getActivity()).load(list.get(position)).into(ivPic);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView(lv.get(position));
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // instantiateItem returns the page view itself, so identity is the correct match.
                return view == o;

            }
        });

        vpShow.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Rebinds the resize button during scrolling to the position reported by the
                // pager, which during a drag is the page on the left.
                tvChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(ChangeSizeActivity.actionView(getActivity(),list.get(position)));
                    }
                });
            }

            @Override
            public void onPageSelected(int position) {
                // After a page settles, the resize button opens the size screen for that page's
                // URL.
                tvChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(ChangeSizeActivity.actionView(getActivity(),list.get(position)));
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("sdfsadsdf", "cccccccccccc");
            }
        });


        // The arrows are hidden when there are zero or one photos; with two or more they stay
        // visible even at the ends.
        if(list.size() <= 1){
            ivNext.setVisibility(View.GONE);
            ivPre.setVisibility(View.GONE);
        }

        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page a tap does nothing; otherwise it moves forward one page.
                if (vpShow.getCurrentItem() == list.size() - 1) {

                } else {
                    vpShow.setCurrentItem(vpShow.getCurrentItem() + 1);
                }
            }
        });

        ivPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first page a tap does nothing; otherwise it moves back one page.
                if (vpShow.getCurrentItem() == 0) {

                } else {
                    vpShow.setCurrentItem(vpShow.getCurrentItem() - 1);
                }

            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same gate as the discount fragment: activity.isShow is shared with it through
                // the host activity, so one login redirect covers both.
                if (activity.isShow == 0 && !SpUtil.getInstance().getBoolean("isTrueLogin")) {
                    activity.isShow = 1;
                    startActivity(new Intent(activity, LoginActivity.class));
                } else {
                    new XPermission(getActivity())
                            .permissions(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    , Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                            .request(new PermissionListener() {

                                @Override
                                public void onSucceed() {
                                    mSaveDialog = ProgressDialog.show(activity, "保存图片", "图片正在保存中，请稍等...", true);
                                    // Every image in list is saved, not only the visible page, one
                                    // download at a time, from the first one on every tap.
                                    position = 0;
                                    // Captures the count at tap time; the success check compares
                                    // position against this value.
                                    listSize = list.size();
                                    listener = new OnSaveListener() {
                                        @Override
                                        public void onSuccess() {
                                            // With 3 photos the chain downloads indexes 0, 1 and
                                            // 2, and the success at 2 equals 3 - 1, so the dialog
                                            // closes and a toast appears.
                                            if (position == listSize - 1) {
                                                mSaveDialog.dismiss();
                                                Toasts.show(activity, "保存成功");
                                            } else {
                                                // pictures are saved one after another
                                                position++;
                                                // filePath follows the URL being downloaded, but the
                                                // call below reads list directly.
                                                filePath = list.get(position);
                                                listSize = list.size();
                                                // The same listener is passed again, so the next
                                                // success continues the chain.
                                                DownloadPictureUtil.INSTANCE.downloadPicture(activity, list.get(position), listener);
                                            }
                                        }

                                        @Override
                                        public void onFail() {
                                            mSaveDialog.dismiss();

                                            Toasts.show(activity, "下载失败");
                                        }
                                    };
                                    // list must not be empty, since get(position) runs before any
                                    // check.
                                    DownloadPictureUtil.INSTANCE.downloadPicture(activity, list.get(position), listener);
                                }

                                @Override
                                public void onFiled() {
                                    Toasts.show(getActivity(), "保存失败请联系客服");

                                }
                            });
                }
            }
        });

    }


}
