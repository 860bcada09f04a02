/*
 * Changes the account's phone number in two steps. The first button checks that a password and a
 * new phone number are entered, then asks the server through AccountRequest to send a verification
 * code; on success it hides the first layout, shows the code-entry layout and tells the user which
 * number got the SMS. The commit button sends the entered code with the phone field's current text
 * through AccountManager, and on success closes the screen with RESULT_OK. Every request shows a
 * progress dialog that its callback dismisses, and failures toast the server message or a fixed
 * fallback.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.account.AccountObserver;
import com.ixtavio.vehiclemanager.engine.server.account.AccountRequest;
import com.ixtavio.vehiclemanager.engine.server.account.UpdatePhoneVerifyRequire;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;

public class ChangePhoneActivity extends BaseActivity {

    /**
     * Layout for step one, password and new number; hidden after a code has been sent.
     */
    private RelativeLayout mVerifyLayout;

    /**
     * Layout for step two, code entry; made visible only after the server accepts step one.
     */
    private RelativeLayout mValidateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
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
        mVerifyLayout = (RelativeLayout) findViewById(R.id.get_verify_code_layout);
        mValidateLayout = (RelativeLayout) findViewById(R.id.validate_phone_layout);
        final TextView tipText = (TextView) findViewById(R.id.verify_code_tip_text);
        final EditText passwordEdit = (EditText) findViewById(R.id.account_password_edit);
        final EditText phoneNumberEdit = (EditText) findViewById(R.id.account_phone_edit);
        final EditText verifyCodeEdit = (EditText) findViewById(R.id.verify_code_edit);
        findViewById(R.id.get_verify_code_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordEdit.getText().toString();
                // Password is checked before the phone number, so only the first missing field is
                // reported.
                if (TextUtils.isEmpty(password)) {
                    showToast("请输入密码");
                } else {
                    final String phoneNumber = phoneNumberEdit.getText().toString();
                    if (TextUtils.isEmpty(phoneNumber)) {
                        showToast("请输入手机号");
                    } else {
                        showDialog("数据提交中");
                        UpdatePhoneVerifyRequire require = new UpdatePhoneVerifyRequire() {
                            @Override
                            public void onUpdatePhoneVerify(final boolean status, final String msg) {
                                // Dismissed before the branch so the dialog closes on both success
                                // and failure.
                                dismissDialog();
                                if (status) {
                                    mVerifyLayout.setVisibility(View.GONE);
                                    mValidateLayout.setVisibility(View.VISIBLE);
                                    // Uses the number captured when the button was pressed, not
                                    // the field's current text.
                                    tipText.setText(getTipContent(phoneNumber));
                                } else {
                                    if (TextUtils.isEmpty(msg)) {
                                        showToast("数据提交失败");
                                    } else {
                                        showToast(msg);
                                    }
                                }
                            }
                        };
                        // The request carries the logged-in user's id from AccountManager with the
                        // new number and password.
                        require.setId(AccountManager.instance().getUserID());
                        require.setPhone(phoneNumber);
                        require.setPassword(password);
                        AccountRequest request = new AccountRequest();
                        request.updatePhoneVerify(require);
                    }
                }
            }
        });
        findViewById(R.id.commit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verifyCode = verifyCodeEdit.getText().toString();
                if (TextUtils.isEmpty(verifyCode)) {
                    showToast("请输入验证码");
                } else {
                    showDialog("数据提交中");
                    // The number is read from the field again at commit time, so it is whatever
                    // the field holds then.
                    AccountManager.instance().updatePhone(phoneNumberEdit.getText().toString(), verifyCode, new AccountObserver() {
                        @Override
                        public void onUpdatePhone(final boolean status, final String msg) {
                            dismissDialog();
                            if (status) {
                                // Tells the screen that started this one that the number changed.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                if (TextUtils.isEmpty(msg)) {
                                    showToast("数据提交失败");
                                } else {
                                    showToast(msg);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private String getTipContent(String phoneNumber) {
        // Only 11-character numbers are masked: the first 3 characters and substring(7), the last
        // 4, are kept, so "12345678901" gives "123****8901". Any other length or null gives an
        // empty tip.
        if (phoneNumber != null && phoneNumber.length() == 11) {
            return String.format("验证码短信已经发送到%s****%s", phoneNumber.substring(0, 3), phoneNumber.substring(7));
        } else {
            return "";
        }
    }
}
