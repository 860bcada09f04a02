/*
 * Shows the long-rent page: optional HTML content from the "content" extra and one of three
 * mutually exclusive views, chosen by the cached user's long-rent status. Status 1 shows a pending
 * notice, 2 shows the success layout with the expiry date, and any other value shows the apply
 * button. A successful apply request through AccountRequest sets the cached status to 1 locally
 * and switches the views to the pending notice without reloading user info.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.server.account.AccountRequest;
import com.ixtavio.vehiclemanager.engine.server.account.LongRentRequire;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;

public class LongRentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_rent);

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

        TextView txt = (TextView) findViewById(R.id.content_text);

        String content = getIntent().getStringExtra("content");

        // Null or empty content hides the text view entirely.
        if (TextUtils.isEmpty(content)) {
            txt.setVisibility(View.GONE);
        } else {
            // The content is parsed as HTML, so tags in it format the text instead of appearing
            // literally.
            txt.setText(Html.fromHtml(content));
        }

        // Declared final so the anonymous request callback can switch these views after the reply.
        final View rentBtn = findViewById(R.id.long_rent_btn);
        final View checkingView = findViewById(R.id.long_rent_checking_text);
        final View successLayout = findViewById(R.id.long_rent_success_layout);

        int longRentStatus = AccountManager.instance().getUserInfo().getLongRentStatus();

        // Each branch sets all three views, so exactly one is visible whatever the layout's
        // defaults are.
        switch (longRentStatus) {
            case 1:
                rentBtn.setVisibility(View.GONE);
                successLayout.setVisibility(View.GONE);
                checkingView.setVisibility(View.VISIBLE);
                break;
            case 2:
                rentBtn.setVisibility(View.GONE);
                checkingView.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);

                TextView timeText = (TextView) findViewById(R.id.long_rent_date_text);
                timeText.setText("到期时间：" + AccountManager.instance().getUserInfo().getLongRentDate());
                break;
            default:
                checkingView.setVisibility(View.GONE);
                successLayout.setVisibility(View.GONE);
                rentBtn.setVisibility(View.VISIBLE);

                rentBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LongRentRequire longRentRequire = new LongRentRequire() {
                            @Override
                            public void onUpdateUserLongRent(boolean isSuccess, String msg) {
                                if (isSuccess) {
                                    showToast("请求已发出");
                                    // Updating the cached user info means a later open of this
                                    // screen reads status 1 and lands in the pending branch.
                                    AccountManager.instance().getUserInfo().setLongRentStatus(1);

                                    rentBtn.setVisibility(View.GONE);
                                    successLayout.setVisibility(View.GONE);
                                    checkingView.setVisibility(View.VISIBLE);
                                } else {
                                    // The message is shown directly, with no fallback text when it
                                    // is empty.
                                    showToast(msg);
                                }
                            }
                        };

                        longRentRequire.setUserID(AccountManager.instance().getUserID());

                        AccountRequest accountRequest = new AccountRequest();
                        accountRequest.updateUserLongRent(longRentRequire);
                    }
                });

        }
    }
}
