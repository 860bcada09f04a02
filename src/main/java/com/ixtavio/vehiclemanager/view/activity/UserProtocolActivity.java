/*
 * Shows the user agreement passed in the "content" extra; SettingActivity fills it from the
 * "agreement" config. The text is rendered as HTML, and the text view is hidden when the extra is
 * null or empty.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;

/**
 * 用户协议界面
 */
public class UserProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);
        initComponent();
    }

    /**
     * 初始化组件
     */
    private void initComponent() {
        // 标题栏
        CommonTitle title = (CommonTitle) findViewById(R.id.title);
        title.setTitleOnClickListener(new CommonTitle.TitleOnClickListener() {
            @Override
            public void onLeftClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {

            }
        });

        // 内容
        TextView contentText = (TextView) findViewById(R.id.content_text);
        String content = getIntent().getStringExtra("content");
        // TextUtils.isEmpty covers both a missing extra and an empty string. Either way the view
        // is hidden instead of showing nothing.
        if (TextUtils.isEmpty(content)) {
            contentText.setVisibility(View.GONE);

        } else {
            // The content is parsed as HTML, so tags become formatting and are not shown as
            // literal text.
            contentText.setText(Html.fromHtml(content));
        }

    }
}
