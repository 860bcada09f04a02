/*
 * Shows one activity's details from an ActivityDetailInfo read from the channel under
 * "detail_info". The screen has an image pager for the photos, the title and introduction texts,
 * an HTML description in a WebView, and a button that opens the activity's URL in WebActivity. All
 * setup runs once in initComponent, after onCreate has set the layout, and the screen closes
 * itself when no detail object is found.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityDetailInfo;
import com.ixtavio.vehiclemanager.engine.pay.Base64;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;
import com.ixtavio.vehiclemanager.view.adapter.base.ListContent;
import com.ixtavio.vehiclemanager.view.adapter.extension.ActivityImageAdapter;

public class ActivityDetailActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_detail);
        initComponent();
    }

    private void initComponent()
    {
        CommonTitle title = (CommonTitle) findViewById(R.id.title);
        title.setTitleOnClickListener(new CommonTitle.TitleOnClickListener()
        {
            @Override
            public void onLeftClicked()
            {
                finish();
            }

            @Override
            public void onRightClicked()
            {

            }
        });

        // The null default makes a missing entry end the screen before any view is filled, so the
        // lines below use detailInfo without checks.
        final ActivityDetailInfo detailInfo = getChannelValue("detail_info", null);
        if (detailInfo == null)
        {
            finish();
            return;
        }

        ViewPager imagePager = (ViewPager) findViewById(R.id.image_pager);
        // With no photos the pager is hidden and gets no adapter; otherwise ActivityImageAdapter
        // pages through the photo list.
        if (detailInfo.getActivityPhotos().isEmpty())
        {
            imagePager.setVisibility(View.GONE);
        }
        else
        {
            imagePager.setVisibility(View.VISIBLE);
            imagePager.setAdapter(new ActivityImageAdapter(this, new ListContent<>(detailInfo.getActivityPhotos())));
        }

        TextView titleText = (TextView) findViewById(R.id.activity_title_text);
        titleText.setText(detailInfo.getTitle());

        TextView introductionText = (TextView) findViewById(R.id.activity_introduction_text);
        introductionText.setText(detailInfo.getIntroduction());

        WebView descriptionText = (WebView) findViewById(R.id.activity_describe_text);
        // The stored description goes through the project's Base64.decode, becomes a String in the
        // platform default charset, and is loaded as UTF-8 HTML with no base URL.
        descriptionText.loadDataWithBaseURL(null, new String(Base64.decode(detailInfo.getDescription())), "text/html", "utf-8", null);

        Button detailButton = (Button) findViewById(R.id.detail_btn);
        // An empty or null URL hides the button. Otherwise a tap passes the URL and a fixed title
        // to WebActivity.
        if (TextUtils.isEmpty(detailInfo.getUrl()))
        {
            detailButton.setVisibility(View.GONE);
        }
        else
        {
            detailButton.setVisibility(View.VISIBLE);
            detailButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(ActivityDetailActivity.this, WebActivity.class);
                    intent.putExtra("url", detailInfo.getUrl());
                    intent.putExtra("title", "活动详情");
                    startActivity(intent);
                }
            });
        }
    }
}
