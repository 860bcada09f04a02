/*
 * Runs a two-step password reset: the first button sends the entered phone number through
 * AccountRequest to request a verification code, and its callback swaps the code-request panel for
 * the reset panel. The second button sends the phone, code and new password through
 * AccountManager, and on success hands the phone and password back to the caller as the activity
 * result. Each callback dismisses the progress dialog first and shows a fixed fallback toast when
 * the server gives no message. Only empty fields are rejected before a request is sent.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Intent;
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
import com.ixtavio.vehiclemanager.engine.server.account.UpdatePasswordVerifyRequire;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;

/**
 * 找回密码界面
 *
 */
public class ForgetPasswordActivity extends BaseActivity {

    /**
     * Panel holding the phone field and the get-code button; hidden once a code request succeeds.
     */
    private RelativeLayout mVerifyLayout;
    /**
     * Panel shown only after a code request succeeds; nothing in this class switches back.
     */
    private RelativeLayout mValidateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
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
        // Declared final so the anonymous listeners and callbacks below can capture them.
        final TextView tipText = (TextView) findViewById(R.id.verify_code_tip_text);
        final EditText phoneNumberEdit = (EditText) findViewById(R.id.account_phone_edit);
        final EditText verifyCodeEdit = (EditText) findViewById(R.id.verify_code_edit);
        final EditText passwordEdit = (EditText) findViewById(R.id.account_password_edit);
        findViewById(R.id.get_verify_code_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Captured as final at click time, so the tip text shows the number the code was
                // sent to even if the field changes later.
                final String phoneNumber = phoneNumberEdit.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)) {
                    showToast("请输入手机号");
                } else {
                    showDialog("数据提交中");
                    UpdatePasswordVerifyRequire updatePasswordVerifyRequire = new UpdatePasswordVerifyRequire() {

                        @Override
                        public void onUpdatePasswordVerify(boolean isSuccess, String errorMessage) {
                            dismissDialog();
                            if (isSuccess) {
                                mVerifyLayout.setVisibility(View.GONE);
                                mValidateLayout.setVisibility(View.VISIBLE);
                                tipText.setText(getTipContent(phoneNumber));
                            } else {
                                if (TextUtils.isEmpty(errorMessage)) {
                                    showToast("数据提交失败");
                                } else {
                                    showToast(errorMessage);
                                }
                            }
                        }

                    };
                    // The phone must be set on the require object before it is passed to
                    // updatePasswordVerify.
                    updatePasswordVerifyRequire.setPhone(phoneNumber);
                    AccountRequest accountRequest = new AccountRequest();
                    accountRequest.updatePasswordVerify(updatePasswordVerifyRequire);
                }
            }

        });
        findViewById(R.id.commit_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String verifyCode = verifyCodeEdit.getText().toString();
                if (TextUtils.isEmpty(verifyCode)) {
                    showToast("请输入验证码");
                } else {
                    final String password = passwordEdit.getText().toString();
                    if (TextUtils.isEmpty(password)) {
                        showToast("请输入密码");
                    } else {
                        showDialog("数据提交中");
                        // The phone is read from the field again here, not reused from the code
                        // request, so it is whatever the field holds at commit time.
                        AccountManager.instance().updatePassword(phoneNumberEdit.getText().toString(), verifyCode, password, new AccountObserver() {

                            @Override
                            public void onUpdatePassword(boolean isSuccess, String errorMessage) {
                                dismissDialog();
                                if (isSuccess) {
                                    showToast("密码修改成功");
                                    Intent intent = new Intent();
                                    // The caller receives the phone and the new password under the
                                    // keys "phone" and "password" along with RESULT_OK.
                                    intent.putExtra("phone", phoneNumberEdit.getText().toString());
                                    intent.putExtra("password", password);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    if (TextUtils.isEmpty(errorMessage)) {
                                        showToast("数据提交失败");
                                    } else {
                                        showToast(errorMessage);
                                    }
                                }
                            }
                        });
                    }
                }
            }

        });
    }

    private String getTipContent(String phone) {
        // Only an 11-character number is masked: for example "12345678901" gives substring(0, 3) =
        // "123" and substring(7) = "8901", so the tip reads "…123****8901". Null or any other
        // length gets the unmasked generic text.
        if (phone != null && phone.length() == 11) {

            return String.format("验证码短信已经发送到%s****%s", phone.substring(0, 3), phone.substring(7));

        } else {
            return "验证码短信已经发送";
        }
    }

}
