/*
 * Shows the discount images of an order in a vertical list and, when save is tapped, downloads all
 * of them to the device one after another. newInstance stores the order bean and a type string in
 * the arguments, and onViewCreated reads them back before initView builds the list and the save
 * button. The save chain works through the fields position, listSize and listener, which the
 * permission callback and the OnSaveListener share: each successful download starts the next one
 * until the last index is reached. A save tap first passes a login gate kept on the host activity,
 * then requests storage permissions.
 */
package com.network.goodlookingpic.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.shinichi.library.tool.image.DownloadPictureUtil;

import com.bumptech.glide.Glide;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.activity.LoginActivity;
import com.network.goodlookingpic.activity.MoreBeautySaveToPhoneActivity;
import com.network.goodlookingpic.bean.OrderDetailBeanV3;
import com.network.goodlookingpic.listener.OnSaveListener;
import com.network.goodlookingpic.listener.PermissionListener;
import com.network.goodlookingpic.utils.SpUtil;
import com.network.goodlookingpic.utils.Toasts;
import com.network.goodlookingpic.utils.XPermission;

import java.util.List;

public class MoreBeautySaveDisCountFragment extends Fragment {
    /**
     * Argument keys that newInstance writes and onViewCreated reads, so the two must stay in step.
     */
    private static final String SECTION_STRING = "fragment_string";
    private static final String SECTION_BEAN = "fragment_bean";

    private String type;
    private long size;

    private RecyclerView rvPic;
    private TextView tvSave;
    private AlertDialog mDialog;

    private OrderDetailBeanV3 beanV3;

    /**
     * Host activity; the cast in onViewCreated means this fragment only works inside
     * MoreBeautySaveToPhoneActivity and throws ClassCastException elsewhere.
     */
    private MoreBeautySaveToPhoneActivity activity;
    final Bitmap[] bitmap = {null};

    /**
     * Passed again to each download, so one listener object drives the whole save chain.
     */
    private OnSaveListener listener;
    private List<String> list;
    /**
     * Index into vas_discount of the image now downloading; reset to 0 at the start of every save.
     */
    private int position = 0;
    private int listSize;

    private AlertDialog mLoadingDialog;
    private String filePath;
    private Bitmap mBitmap;
    private String mSaveMessage;
    private ProgressDialog mSaveDialog = null;
    private int isSuccess = 0;
    public MoreBeautySaveDisCountFragment() {
    }

    /**
     * Use this instead of the empty constructor, because onViewCreated calls getArguments()
     * without a null check and needs both keys set.
     */
    public static MoreBeautySaveDisCountFragment newInstance(OrderDetailBeanV3 bean, String type) {
        MoreBeautySaveDisCountFragment fragment = new MoreBeautySaveDisCountFragment();
        Bundle args = new Bundle();
        args.putSerializable(SECTION_BEAN, bean);
        args.putString(SECTION_STRING, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.morebeauty_fragment_savediscount, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (MoreBeautySaveToPhoneActivity) getActivity();

        // type is read here, but only the bean's vas_discount list drives the list and the save.
        type = getArguments().getString(SECTION_STRING);
        beanV3 = (OrderDetailBeanV3) getArguments().getSerializable(SECTION_BEAN);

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

    /**
     * Calls getView(), so it must run after onCreateView has returned the layout, which is why
     * onViewCreated calls it.
     */
    private void initView() {
        rvPic = getView().findViewById(R.id.rvPic);
        tvSave = getView().findViewById(R.id.tvSave);
        rvPic.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter reads vas_discount directly on each bind and count, so rows always follow
        // the bean's current list.
        rvPic.setAdapter(new RecyclerView.Adapter() {

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.morebeauty_item_pic, parent, false);
                return new MyViewHolder(view);

            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                // This position is the adapter's row index; it shadows the fragment's save-chain
                // field of the same name.
                OrderDetailBeanV3.DataBean.DiscountBean.VasDiscountBean bean = beanV3.data.discount.vas_discount.get(position);
                Glide.with(getActivity()).load(bean.url).into(myViewHolder.ivPic);
                // For width 295, height 413 and dpi 300 this shows "295x413px", a tab, then
                // "300dpi".
                myViewHolder.tvSize.setText(bean.width + "x" + bean.height + "px" + "\t" + bean.dpi + "dpi");
                // Picks one of two side icons depending on whether the name contains this
                // character; name must be non-null.
                if (bean.name.contains("一")) {
                    myViewHolder.ivSide.setBackground(getResources().getDrawable(R.mipmap.morebeauty_ic1));
                } else {
                    myViewHolder.ivSide.setBackground(getResources().getDrawable(R.mipmap.morebeauty_ic2));
                }
            }

            @Override
            public int getItemCount() {
                return beanV3.data.discount.vas_discount.size();
            }


        });


        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first tap while the stored login flag is false opens the login screen and
                // sets activity.isShow to 1, so later taps on any fragment of that activity go to
                // the permission request.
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
                                    // Non-cancelable progress dialog; only the final success or a
                                    // failure dismisses it.
                                    mSaveDialog = ProgressDialog.show(activity, "保存图片", "图片正在保存中，请稍等...", true);
                                    // position is the fragment field that the success callback
                                    // advances; every tap starts the chain from the first image.
                                    position = 0;
                                    filePath = beanV3.data.discount.vas_discount.get(position).url;
                                    listSize = beanV3.data.discount.vas_discount.size();
                                    listener = new OnSaveListener() {
                                        @Override
                                        public void onSuccess() {
                                            // With 3 images: successes at positions 0 and 1 start
                                            // downloads 1 and 2, and the success at 2 equals 3 -
                                            // 1, so the dialog closes.
                                            if (position == listSize - 1) {
                                                mSaveDialog.dismiss();
                                                Toasts.show(activity, "保存成功");
                                            } else {
                                                // pictures are saved one after another
                                                position++;
                                                filePath = beanV3.data.discount.vas_discount.get(position).url;
                                                listSize = beanV3.data.discount.vas_discount.size();
                                                // Starts the next download with the same listener,
                                                // so each success triggers the next one.
                                                DownloadPictureUtil.INSTANCE.downloadPicture(activity, beanV3.data.discount.vas_discount.get(position).url, listener);
                                            }
                                        }

                                        @Override
                                        public void onFail() {
                                            Toasts.show(activity, "下载失败");
                                            mSaveDialog.dismiss();
                                        }
                                    };
                                    // Starts the chain at index 0; vas_discount must not be empty
                                    // here.
                                    DownloadPictureUtil.INSTANCE.downloadPicture(activity, beanV3.data.discount.vas_discount.get(position).url, listener);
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


    /**
     * Caches the image, side icon and size text views of one morebeauty_item_pic row so binding
     * skips repeated lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPic;
        ImageView ivSide;
        TextView tvSize;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            ivPic = itemView.findViewById(R.id.ivPic);
            ivSide = itemView.findViewById(R.id.ivSide);
            tvSize = itemView.findViewById(R.id.tvSize);
        }
    }
}
