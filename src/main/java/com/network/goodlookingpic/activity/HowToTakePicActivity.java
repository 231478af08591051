/*
 * Shows the static photo-taking guide layout under an immersive top bar, with a back button that
 * closes it.
 */
package com.network.goodlookingpic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.network.goodlookingpic.R;
import com.network.goodlookingpic.base.BaseActivity;
import com.network.goodlookingpic.utils.Util;

/**
 * 拍摄指南：怎样拍出合格的证件照
 */
public class HowToTakePicActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlTop;
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_howtotakepic);
        rlTop = findViewById(R.id.rlTop);
        // rlTop is looked up after setContentView, since findViewById needs the inflated layout.
        Util.setImmerseLayout(this, rlTop);
        ivBack = findViewById(R.id.ivBack);
        // Back is the only click this screen handles.
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            finish();
        }
    }
}
