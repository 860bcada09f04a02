/*
 * Logs a user in by phone and password through AccountManager and hears the result through an
 * observer that is registered only while the screen is resumed. When the starting intent carries a
 * "service_code" extra, a successful login is followed by a coupon recharge through
 * PropertyRequest, and the screen finishes after that reply instead of right after login. The
 * register and forgot-password screens are started for a result. When either returns RESULT_OK
 * with a phone and password, the fields are filled and a login fires on the next onResume, after
 * the observer has been added again.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.account.AccountObserver;
import com.ixtavio.vehiclemanager.engine.server.property.AddAccountByCouponRequire;
import com.ixtavio.vehiclemanager.engine.server.property.PropertyRequest;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;

public class LoginActivity extends BaseActivity {
    private EditText mPhoneEdit;
    private EditText mPasswordEdit;

    /**
     * Set in onActivityResult and consumed in onResume; onActivityResult runs before onResume, so
     * deferring the login there makes sure the observer is registered when the reply comes.
     */
    private boolean mIsAutoLogin;

    private AccountObserver mAccountObserver = new AccountObserver() {
        @Override
        public void onLogin(boolean isSuccess, String msg) {
            dismissDialog();
            if (isSuccess) {
                showToast("登录成功");
                // After a successful login, the presence of a service code decides between
                // recharging before closing and closing at once.
                String serviceCode = getIntent().getStringExtra("service_code");
                if (!TextUtils.isEmpty(serviceCode)) {
                    String phone = AccountManager.instance().getUserName();
                    rechargeByServiceCode(phone, serviceCode);
                } else {
                    finish();
                }
            } else {
                if (TextUtils.isEmpty(msg)) {
                    showToast("登录失败");
                } else {
                    showToast(msg);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AccountManager.instance().addObserver(mAccountObserver);

        if (mIsAutoLogin) {
            // Cleared before logging in so a later resume does not log in again.
            mIsAutoLogin = false;
            login();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with addObserver in onResume, so the observer is held only while this screen is
        // in the foreground.
        AccountManager.instance().removeObserver(mAccountObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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

        mPhoneEdit = (EditText) findViewById(R.id.account_phone_edit);

        String phoneNumber = AccountManager.instance().getUserName();
        if (!TextUtils.isEmpty(phoneNumber)) {
            mPhoneEdit.setText(phoneNumber);
        }

        mPasswordEdit = (EditText) findViewById(R.id.account_password_edit);

        findViewById(R.id.register_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), 1);
            }
        });

        findViewById(R.id.forget_password_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this, ForgetPasswordActivity.class), 1);
            }
        });

        findViewById(R.id.account_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String phone = mPhoneEdit.getText().toString();
        String password = mPasswordEdit.getText().toString();

        // Only an 11-character phone passes: a 10-digit entry gets a toast and no request is sent.
        // This method does not check that the characters are digits.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            showToast("请输入正确的手机号");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }

        showDialog("正在登录");
        AccountManager.instance().login(phone, password);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is shared by the register and forgot-password screens, so a successful
        // result from either triggers the same fill-in and auto-login.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            mPhoneEdit.setText(data.getStringExtra("phone"));
            mPasswordEdit.setText(data.getStringExtra("password"));

            mIsAutoLogin = true;
        }
    }

    private void rechargeByServiceCode(String phone, String serviceCode) {
        showDialog("正在为您充值");

        AddAccountByCouponRequire addAccountByCouponRequire = new AddAccountByCouponRequire() {
            @Override
            public void onAddAccountByCoupon(boolean isSuccess, String msg) {
                dismissDialog();
                if (isSuccess) {
                    showToast("充值成功");
                } else {
                    if (TextUtils.isEmpty(msg)) {
                        showToast("充值失败");
                    } else {
                        showToast(msg);
                    }
                }
                // Finishes whether or not the recharge succeeded, so any reply closes the login
                // screen.
                finish();
            }
        };

        addAccountByCouponRequire.setUserID(AccountManager.instance().getUserID());
        addAccountByCouponRequire.setPhone(phone);
        // The service code is sent in the request's password field, together with the phone and
        // the logged-in user id.
        addAccountByCouponRequire.setPassword(serviceCode);

        PropertyRequest propertyRequest = new PropertyRequest();
        propertyRequest.addAccountByCoupon(addAccountByCouponRequire);
    }
}
