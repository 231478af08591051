/*
 * Shows a titled web page inside the app. Callers build the launch Intent with actionView, passing
 * a title and a URL as extras. onCreate reads both back, sets the title text and loads the URL
 * into the WebView, and the back icon finishes the activity.
 */
package com.network.goodlookingpic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.network.goodlookingpic.R;
import com.network.goodlookingpic.base.BaseActivity;
import com.network.goodlookingpic.utils.Util;

/**
 * 网页（隐私政策、用户协议）
 */
public class WebViewActivity extends BaseActivity {
    private RelativeLayout rlTop;
    private ImageView ivBack;
    private TextView tvTitle;
    private WebView webView;

    /**
     * The extras are keyed "title" and "url", and onCreate reads the same keys, so the two places
     * must change together.
     */
    public static Intent actionView(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        rlTop = findViewById(R.id.rlTop);
        Util.setImmerseLayout(this, rlTop);
        ivBack = findViewById(R.id.ivBack);
        tvTitle = findViewById(R.id.tvTitle);
        webView = findViewById(R.id.webView);
        // The title comes from the Intent built by actionView; an Intent without that extra leaves
        // the title text empty.
        tvTitle.setText(getIntent().getStringExtra("title"));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //在本页面内打开链接
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
