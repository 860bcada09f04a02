/*
 * Shows the HTML text passed in the "content" string extra under a title bar whose left button
 * closes the screen; a missing or empty extra hides the text view instead.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;

public class BluetoothHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_help);
        initComponent();
    }

    private void initComponent() {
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
        TextView textView = (TextView) findViewById(R.id.content_text);
        Intent intent = getIntent();
        String content = intent.getStringExtra("content");
        // TextUtils.isEmpty is true for both null and "", so an intent without the extra takes
        // this branch.
        if (TextUtils.isEmpty(content)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(Html.fromHtml(content));
        }
    }
}
