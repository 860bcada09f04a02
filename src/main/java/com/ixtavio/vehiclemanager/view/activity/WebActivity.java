/*
 * Shows a web page inside the app, taking the page address and the title bar text from the
 * starting intent's extras.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;

/**
 * 网页界面
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initComponent();
    }

    /**
     * 初始化组件
     */
    private void initComponent() {
        // 标题栏, titled by the "title" extra
        CommonTitle title = (CommonTitle) findViewById(R.id.title);
        title.setTitleText(getIntent().getStringExtra("title"));
        title.setTitleOnClickListener(new CommonTitle.TitleOnClickListener() {
            @Override
            public void onLeftClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {

            }
        });

        // The "url" extra is loaded here, and links it follows stay in this view.
        WebView webView = (WebView) findViewById(R.id.web_view);
        // WebView runs no JavaScript by default; enabling it lets loaded pages run their scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient is enough, because setting any client makes the WebView load
        // followed links itself instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
