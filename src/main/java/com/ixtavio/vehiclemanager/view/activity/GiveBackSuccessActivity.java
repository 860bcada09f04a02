/*
 * Shows the screen after a vehicle is given back: a tip message with one phrase highlighted, the
 * lock password passed in by the starting intent, and a help entry. Tapping the help entry shows a
 * progress dialog and asks the server, through OtherRequest, for the configuration value under the
 * key "helper". On reply it either opens VehicleHelpActivity with that content or shows a toast.
 * The title's left button goes to MainActivity through exitToActivity instead of calling finish.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.server.other.GetConfigRequire;
import com.ixtavio.vehiclemanager.engine.server.other.OtherRequest;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;

public class GiveBackSuccessActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_back_success);

        initComponent();
    }

    private void initComponent() {
        CommonTitle title = (CommonTitle) findViewById(R.id.title);
        title.setTitleOnClickListener(new CommonTitle.TitleOnClickListener() {
            @Override
            public void onLeftClicked() {
                exitToActivity(MainActivity.class);
            }

            @Override
            public void onRightClicked() {

            }
        });

        String str = "系统已经处理您的请求，车辆已下电，请确认，否则在20秒后重新还车";
        String target = "20秒";
        // Both strings are constants and the target occurs in the message, so start is never -1
        // and the span range stays inside the text.
        int start = str.indexOf(target);

        int end = start + target.length();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#F48314"));
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text later inserted at either
        // edge of the range.
        spannableStringBuilder.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tipText = (TextView) findViewById(R.id.give_back_success_tip_text);
        tipText.setText(spannableStringBuilder);

        TextView vehicleCodeText = (TextView) findViewById(R.id.vehicle_code_text);
        // With no "lock_password" extra, getStringExtra returns null and the view shows empty
        // text.
        vehicleCodeText.setText(getIntent().getStringExtra("lock_password"));

        findViewById(R.id.vehicle_help_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog("数据获取中");

                GetConfigRequire getConfigRequire = new GetConfigRequire() {
                    @Override
                    public void onGetConfig(String content, String msg) {
                        // Dismissed before branching, so the dialog closes on both success and
                        // failure.
                        dismissDialog();

                        // A null content means the request failed; the server's message is shown
                        // when it has one, else a generic failure toast.
                        if (content != null) {
                            Intent intent = new Intent(GiveBackSuccessActivity.this, VehicleHelpActivity.class);
                            intent.putExtra("content", content);
                            startActivity(intent);
                        } else {
                            if (TextUtils.isEmpty(msg)) {
                                showToast("数据获取失败");
                            } else {
                                showToast(msg);
                            }
                        }
                    }

                };

                getConfigRequire.setKey("helper");

                OtherRequest otherRequest = new OtherRequest();
                otherRequest.getConfigure(getConfigRequire);
            }
        });
    }
}
