/*
 * Shows one photo loaded from a URL together with a message text, both passed in through the
 * intent. The back button and the re-upload button each simply close the screen.
 */
package com.network.goodlookingpic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.base.BaseActivity;
import com.network.goodlookingpic.utils.Util;

public class PhotoErrorActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack, ivPic;
    private TextView tvReUp, tvMessage;
    private RelativeLayout rlTop;
    private String url;
    private String message;

    /**
     * The keys "url" and "message" must match what onCreate reads back.
     */
    public static Intent actionView(Context context, String url, String message) {
        Intent intent = new Intent(context, PhotoErrorActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("message", message);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        url = getIntent().getStringExtra("url");
        message = getIntent().getStringExtra("message");
        activity = this;
        initView();
    }

    /**
     * Assigned in onCreate before initView, which uses it for the status-bar layout and for Glide.
     */
    PhotoErrorActivity activity;

    private void initView() {
        tvMessage = findViewById(R.id.tvMessage);
        rlTop = findViewById(R.id.rlTop);
        Util.setImmerseLayout(activity, rlTop);
        ivBack = findViewById(R.id.ivBack);
        ivPic = findViewById(R.id.ivPic);
        tvReUp = findViewById(R.id.tvReUp);
        ivBack.setOnClickListener(this);
        tvReUp.setOnClickListener(this);
        // The image loads asynchronously into ivPic; the message text is shown at once.
        Glide.with(activity).load(url).into(ivPic);
        tvMessage.setText(message);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
            finish();
            return;
        }
        // Re-upload only closes this screen and sets no result, just like the back button.
        if (id == R.id.tvReUp) {
            finish();
            return;
        }
    }
}
