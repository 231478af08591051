/*
 * Tools tab. The base class inflates fragment_util and calls lazyLoad once, when the tab first
 * becomes visible. lazyLoad applies Util.setImmerseLayout to the top bar and makes the custom-size
 * row open DiyActivity.
 */
package com.network.goodlookingpic.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.network.goodlookingpic.R;
import com.network.goodlookingpic.activity.DiyActivity;
import com.network.goodlookingpic.base.BaseFragment;
import com.network.goodlookingpic.utils.Util;

/**
 * 工具页：自定义尺寸入口
 */
public class UtilFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout rlTop, rlDiy;
    private Activity activity;

    @Override
    protected void lazyLoad() throws Exception {
        // activity is only set here. onClick can still rely on it because the listener is attached
        // in this same method.
        activity = getActivity();
        rlTop = (RelativeLayout) findViewById(R.id.rlTop);
        Util.setImmerseLayout(activity, rlTop);
        rlDiy = (RelativeLayout) findViewById(R.id.rlDiy);
        rlDiy.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rlDiy) {
            startActivity(DiyActivity.actionView(activity));
        }
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_util;
    }
}
