/*
 * Money transfer screen: it takes a phone number and an amount, checks only that neither is empty,
 * and sends a TransAccountRequire through PropertyRequest. The request carries the current user
 * ID. The callback closes the progress dialog, then either finishes the screen after a success
 * toast or shows the server message or a fixed failure text.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.server.property.PropertyRequest;
import com.ixtavio.vehiclemanager.engine.server.property.TransAccountRequire;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;

/**
 * 转账界面
 */
public class TransferAccountActivity extends BaseActivity {
    /************* 组件 ***********/

    // 手机号输入框
    private EditText mPhoneEdit;

    // 转账金额输入框
    private EditText mTransferValueEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_account);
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

        // 手机号输入框
        mPhoneEdit = (EditText) findViewById(R.id.phone_edit);

        // 转账金额输入框
        mTransferValueEdit = (EditText) findViewById(R.id.transfer_value_edit);

        findViewById(R.id.transfer_account_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mPhoneEdit.getText().toString();
                // Only emptiness is checked. A number of the wrong length, or a string of spaces,
                // passes and goes to the server.
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号");

                    return;
                }

                // 转账的金额
                String value = mTransferValueEdit.getText().toString();
                // The amount stays a raw string and is never parsed here. Range and format checks
                // are left to the request side.
                if (TextUtils.isEmpty(value)) {
                    showToast("请输入转账的金额");

                    return;
                }

                // The dialog opens only after both checks pass. An early return therefore never
                // leaves a dialog showing.
                showDialog("数据提交中");

                TransAccountRequire require = new TransAccountRequire() {
                    @Override
                    public void onTransAccount(boolean success, String msg) {
                        dismissDialog();

                        // On success the screen closes, returning to the one that opened it.
                        if (success) {
                            showToast("转账成功");

                            finish();

                        } else {
                            if (TextUtils.isEmpty(msg)) {
                                showToast("转账失败");

                            } else {
                                showToast(msg);
                            }
                        }
                    }
                };
                // The sender's ID is read from AccountManager at the moment of the click.
                require.setUserID(AccountManager.instance().getUserID());
                require.setPhone(phone);
                require.setAmount(value);
                new PropertyRequest().transAccount(require);
            }
        });
    }
}
