/*
 * Shows a help screen whose only content is an HTML string passed in the launching intent's
 * "content" extra; the title's left button closes the screen and its right button does nothing.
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
 * 车辆求助界面
 *
 */

public class VehicleHelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_help);

        initComponent();
    }

    private void initComponent(){
        CommonTitle title = (CommonTitle)findViewById(R.id.title);
        title.setTitleOnClickListener(new CommonTitle.TitleOnClickListener() {
            @Override
            public void onLeftClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {

            }
        });

        TextView contentText = (TextView)findViewById(R.id.content_text);
        String content = getIntent().getStringExtra("content");
        // A missing or empty extra hides the text view instead of leaving a blank area; otherwise
        // the string is parsed as HTML, so tags such as bold or line breaks render as styled text.
        if(TextUtils.isEmpty(content)){
            contentText.setVisibility(View.GONE);
        }else{
            contentText.setText(Html.fromHtml(content));
        }
    }
}
