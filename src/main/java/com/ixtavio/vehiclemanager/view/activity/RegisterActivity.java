/*
 * Collects the fields for a new account, validates them and asks AccountManager to register. The
 * outcome arrives through mAccountObserver. A separate button requests an SMS verify code through
 * AccountRequest. On success the activity hands the phone and password back to its caller with
 * RESULT_OK and closes.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.account.AccountObserver;
import com.ixtavio.vehiclemanager.engine.server.account.AccountRequest;
import com.ixtavio.vehiclemanager.engine.server.account.GetVerifyCodeRequire;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;

public class RegisterActivity extends BaseActivity {

    private EditText mPhoneEdit;

    private EditText mVerifyCodeEdit;

    private EditText mPasswordEdit;

    private EditText mPasswordConfirmEdit;

    private EditText mSchoolNameEdit;

    private EditText mExtensionPhoneEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Pairs with removeObserver in onPause, so the observer is registered only while the
        // screen is in the foreground.
        AccountManager.instance().addObserver(mAccountObserver);
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        findViewById(R.id.get_verify_code_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVerifyCode();
            }
        });
        mVerifyCodeEdit = (EditText) findViewById(R.id.verify_code_edit);
        mPasswordEdit = (EditText) findViewById(R.id.password_edit);
        mPasswordConfirmEdit = (EditText) findViewById(R.id.password_confirm_edit);
        mSchoolNameEdit = (EditText) findViewById(R.id.school_name_edit);
        mExtensionPhoneEdit = (EditText) findViewById(R.id.extension_phone_edit);

        // Registration is refused until the agreement box is checked.
        final CheckBox checkBox = (CheckBox)findViewById(R.id.register_check);

        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkBox.isChecked()){
                    register();
                }else{
                    showToast("请先阅读并同意用户协议");
                }
            }
        });
    }

    private void getVerifyCode() {
        String phone = mPhoneEdit.getText().toString();
        // The phone is only required to be exactly 11 characters long; its characters are not
        // checked.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            showToast("请输入正确的手机号");
            return;
        }

        GetVerifyCodeRequire getVerifyCodeRequire = new GetVerifyCodeRequire() {
            @Override
            public void onGetVerifyCode(boolean isSuccess) {
                dismissDialog();
                if (isSuccess) {
                    showToast("验证码已发送，请注意查收");
                } else {
                    showToast("验证码发送失败，请稍后重试");
                }
            }
        };
        getVerifyCodeRequire.setPhoneNumber(phone);

        // The dialog is shown just before the request and dismissed in onGetVerifyCode, whatever
        // the result.
        showDialog("正在获取验证码");

        AccountRequest request = new AccountRequest();
        request.getMobileVerifyCode(getVerifyCodeRequire);
    }

    private void register() {
        String phone = mPhoneEdit.getText().toString();
        String verifyCode = mVerifyCodeEdit.getText().toString();
        String password = mPasswordEdit.getText().toString();
        String passwordConfirm = mPasswordConfirmEdit.getText().toString();
        String schoolName = mSchoolNameEdit.getText().toString();
        String extensionPhone = mExtensionPhoneEdit.getText().toString();

        // Checks run in field order and stop at the first failure, so each attempt shows at most
        // one toast.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            showToast("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            showToast("请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }
        if (TextUtils.isEmpty(passwordConfirm)) {
            showToast("请再次输入密码");
            return;
        }
        if (!passwordConfirm.equals(password)) {
            showToast("两次输入的密码不一致，请重新输入");
            return;
        }
        if (TextUtils.isEmpty(schoolName)) {
            showToast("请输入学校名称");
            return;
        }
        // The extension phone is optional: empty passes, and otherwise it needs 11 characters like
        // the main phone.
        if (!TextUtils.isEmpty(extensionPhone) && extensionPhone.length() != 11) {
            showToast("请输入正确的推广手机号");
            return;
        }

        showDialog("正在注册");
        // passwordConfirm is sent as the password; the equality check above makes it the same as
        // password. The dialog is dismissed in mAccountObserver.onRegister.
        AccountManager.instance().register(phone, verifyCode, passwordConfirm, schoolName, extensionPhone);

    }

    /**
     * On success, the phone and password are read again from the fields and returned to the caller
     * through setResult before finish. On failure, the server message is shown, or a default text.
     */
    private AccountObserver mAccountObserver = new AccountObserver() {
        @Override
        public void onRegister(boolean isSuccess, String errorMsg) {
            dismissDialog();
            if (isSuccess) {
                showToast("注册成功");
                Intent intent = new Intent();
                intent.putExtra("phone", mPhoneEdit.getText().toString());
                intent.putExtra("password", mPasswordEdit.getText().toString());
                RegisterActivity.this.setResult(RESULT_OK, intent);
                finish();
            } else {
                showToast(TextUtils.isEmpty(errorMsg) ? "注册失败" : errorMsg);
            }
        }
    };
}
