/*
 * Shows the user manual text passed in the "content" extra; SettingActivity fills it from the
 * "helper" config. The text is rendered as HTML, and the text view is hidden when no content
 * arrives.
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
 * 用户手册
 */
public class UserBookActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_book);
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
        // A missing extra (null) and an empty string are treated the same way: the text view is
        // hidden instead of shown blank.
        if (TextUtils.isEmpty(content)) {
            contentText.setVisibility(View.GONE);

        } else {
            // Html.fromHtml turns markup into styled text; for example, "<b>a</b>" shows a bold
            // "a".
            contentText.setText(Html.fromHtml(content));
        }
    }
}
