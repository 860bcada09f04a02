/*
 * Tops up the account in one of two ways. The first sends a service code and password through
 * PropertyRequest.addAccountByCoupon. The second places an order through
 * PropertyRequest.addCouponOrder and hands the returned payment parameters to AlipayBusiness. The
 * click listeners on the enclosing layouts switch the pay-way and amount check boxes so that the
 * clicked one is checked and the others in its group are cleared. doRecharge checks the phone, and
 * then the service-code box alone picks the path. A separate link fetches a configured URL and
 * opens it in WebActivity.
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
import com.ixtavio.vehiclemanager.engine.pay.AlipayBusiness;
import com.ixtavio.vehiclemanager.engine.pay.AlipayRequire;
import com.ixtavio.vehiclemanager.engine.pay.IAlipayListener;
import com.ixtavio.vehiclemanager.engine.pay.PayResult;
import com.ixtavio.vehiclemanager.engine.server.other.GetConfigRequire;
import com.ixtavio.vehiclemanager.engine.server.other.OtherRequest;
import com.ixtavio.vehiclemanager.engine.server.property.AddAccountByCouponRequire;
import com.ixtavio.vehiclemanager.engine.server.property.AddCouponOrderRequire;
import com.ixtavio.vehiclemanager.engine.server.property.PropertyRequest;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;

public class RechargeActivity extends BaseActivity {

    private EditText mPhoneEdit;

    /**
     * When checked, recharge uses the service code; in every other state doRecharge takes the
     * Alipay path.
     */
    private CheckBox mServiceCodeCheck;

    private EditText mServicePasswordEdit;

    private CheckBox mAlipayCheck;

    /**
     * Read only by rechargeByAlipay, which tests the 50, 100 and 200 boxes in that order and takes
     * the first checked one.
     */
    private CheckBox mValue50Check;

    private CheckBox mValue100Check;

    private CheckBox mValue200Check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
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

        mPhoneEdit = (EditText) findViewById(R.id.recharge_phone_edit);
        // Prefills the phone with the account's user name; whatever the field holds at submit time
        // is what gets sent.
        mPhoneEdit.setText(AccountManager.instance().getUserName());

        mServiceCodeCheck = (CheckBox) findViewById(R.id.service_code_check);
        mServicePasswordEdit = (EditText) findViewById(R.id.recharge_password_edit);

        mAlipayCheck = (CheckBox) findViewById(R.id.alipay_check);

        mValue50Check = (CheckBox) findViewById(R.id.value_50_radio);
        mValue100Check = (CheckBox) findViewById(R.id.value_100_radio);
        mValue200Check = (CheckBox) findViewById(R.id.value_200_radio);

        // Fetches the config value under key buycouponaddress and opens it as a URL in
        // WebActivity. A null value means failure and shows the server message, or a default toast
        // if that is empty.
        findViewById(R.id.buy_address_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog("数据获取中");

                GetConfigRequire require = new GetConfigRequire() {
                    @Override
                    public void onGetConfig(String value, String errorMsg) {
                        dismissDialog();
                        if (value != null) {
                            Intent intent = new Intent(RechargeActivity.this, WebActivity.class);
                            intent.putExtra("url", value);
                            intent.putExtra("title", "购买服务");
                            startActivity(intent);
                        } else {
                            if (TextUtils.isEmpty(errorMsg))
                                showToast("数据获取失败");
                            else
                                showToast(errorMsg);
                        }
                    }
                };
                require.setKey("buycouponaddress");

                OtherRequest otherRequest = new OtherRequest();
                otherRequest.getConfigure(require);
            }
        });

        // Clicks are taken on the surrounding layouts rather than the check boxes, so the
        // listeners decide which box in each group ends up checked.
        findViewById(R.id.service_code_layout).setOnClickListener(mPaywayCheckListener);
        findViewById(R.id.alipay_layout).setOnClickListener(mPaywayCheckListener);

        findViewById(R.id.value_50_layout).setOnClickListener(mValueCheckListener);
        findViewById(R.id.value_100_layout).setOnClickListener(mValueCheckListener);
        findViewById(R.id.value_200_layout).setOnClickListener(mValueCheckListener);

        findViewById(R.id.recharge_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRecharge();
            }
        });
    }

    /**
     * Only checks that the phone is non-empty; each path then does its own further checks.
     */
    private void doRecharge() {
        String phone = mPhoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }

        if (mServiceCodeCheck.isChecked()) {
            rechargeByServiceCode(phone);
        } else {
            rechargeByAlipay(phone);
        }
    }

    private void rechargeByServiceCode(String phone) {
        String password = mServicePasswordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            showToast("请输入服务码");
            return;
        }

        showDialog("请求提交中");

        // On success the screen closes; on failure the server message is shown, or a default text
        // when it is empty.
        AddAccountByCouponRequire require = new AddAccountByCouponRequire() {
            @Override
            public void onAddAccountByCoupon(boolean isSuccess, String errorMsg) {
                dismissDialog();
                if (isSuccess) {
                    showToast("充值成功");
                    finish();
                } else {
                    if (TextUtils.isEmpty(errorMsg)) {
                        showToast("充值失败");
                    } else {
                        showToast(errorMsg);
                    }
                }
            }
        };
        // The user ID comes from AccountManager while the phone comes from the editable field, so
        // the two are set independently.
        require.setUserID(AccountManager.instance().getUserID());
        require.setPhone(phone);
        require.setPassword(password);

        PropertyRequest request = new PropertyRequest();
        request.addAccountByCoupon(require);
    }

    private void rechargeByAlipay(String phone) {
        // Falls back to 50 when no amount box is checked, so the order always carries one of the
        // three amounts.
        int amount;
        if (mValue50Check.isChecked()) {
            amount = 50;
        } else if (mValue100Check.isChecked()) {
            amount = 100;
        } else if (mValue200Check.isChecked()) {
            amount = 200;
        } else {
            amount = 50;
        }

        AddCouponOrderRequire require = new AddCouponOrderRequire() {
            @Override
            public void onAddCouponOrder(final AlipayRequire alipayRequire, final String errorMsg) {
                // Posted to the UI thread before AlipayBusiness is created and before any toast is
                // shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null AlipayRequire is passed to AlipayBusiness.pay; a null one
                        // means the order failed, and errorMsg is shown as it is, with no default
                        // text.
                        if (alipayRequire != null) {
                            AlipayBusiness alipayBusiness = new AlipayBusiness(RechargeActivity.this, new IAlipayListener() {
                                @Override
                                public void onPay(PayResult result) {
                                    // Only a successful PayResult closes the screen; any other
                                    // result leaves it open so the user can try again.
                                    if (result.isSuccess()) {
                                        showToast("支付成功");
                                        finish();
                                    } else {
                                        showToast("支付失败");
                                    }
                                }
                            });
                            alipayBusiness.pay(alipayRequire);
                        } else {
                            showToast(errorMsg);
                        }
                    }
                });
            }
        };
        require.setPhone(phone);
        require.setUserID(AccountManager.instance().getUserID());
        require.setAmount(amount);

        PropertyRequest request = new PropertyRequest();
        request.addCouponOrder(require);
    }

    /**
     * Clicking an option that is already checked changes nothing, so a click here never leaves
     * both pay ways unchecked.
     */
    private View.OnClickListener mPaywayCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.service_code_layout: {
                    if (!mServiceCodeCheck.isChecked()) {
                        mServiceCodeCheck.setChecked(true);
                        mAlipayCheck.setChecked(false);
                    }
                    break;
                }
                case R.id.alipay_layout: {
                    if (!mAlipayCheck.isChecked()) {
                        mAlipayCheck.setChecked(true);
                        mServiceCodeCheck.setChecked(false);
                    }
                    break;
                }
            }
        }
    };


    /**
     * Works like the pay-way listener for the three amounts: the clicked amount is checked and the
     * other two are cleared, and a repeat click does nothing.
     */
    private View.OnClickListener mValueCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.value_50_layout: {
                    if (!mValue50Check.isChecked()) {
                        mValue50Check.setChecked(true);
                        mValue100Check.setChecked(false);
                        mValue200Check.setChecked(false);
                    }
                    break;
                }
                case R.id.value_100_layout: {
                    if (!mValue100Check.isChecked()) {
                        mValue100Check.setChecked(true);
                        mValue50Check.setChecked(false);
                        mValue200Check.setChecked(false);
                    }
                    break;
                }
                case R.id.value_200_layout: {
                    if (!mValue200Check.isChecked()) {
                        mValue200Check.setChecked(true);
                        mValue50Check.setChecked(false);
                        mValue100Check.setChecked(false);
                    }
                    break;
                }
            }
        }
    };
}
