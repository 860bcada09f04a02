/*
 * Settings screen: it shows the app version, a voice switch, rows that load server text, a
 * feedback row and a logout button. The voice state is read from the "configure" preferences into
 * mIsVoiceAlreadyChecked at start. Each tap saves the checkbox at once. onDestroy compares the
 * final checkbox state with the value loaded at start and replaces the push notification builder
 * only when they differ. Four rows share one flow: show a progress dialog and send a
 * GetConfigRequire with a key through OtherRequest. The callback then opens a display screen with
 * the text under "content", or shows a toast.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.server.other.GetConfigRequire;
import com.ixtavio.vehiclemanager.engine.server.other.OtherRequest;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {
    /********* 组件 **********/

    // 音频开关
    private CheckBox mVoiceCheck;

    /********** Flag **********/

    // 语音按钮是否已经被选中
    private boolean mIsVoiceAlreadyChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initComponent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The comparison is against the value loaded when the screen opened, not against the last
        // click. Turning the switch off and back on therefore installs no new builder. Example:
        // loaded true and now unchecked gives the vibrate-only builder; loaded true and still
        // checked changes nothing.
        if (mVoiceCheck.isChecked()) {
            // 语音按钮勾选
            if (!mIsVoiceAlreadyChecked) {
                // 原先是关闭的状态
                BasicPushNotificationBuilder builder = new
                        BasicPushNotificationBuilder(getApplicationContext());
                // The flags are combined with bitwise OR so one notification both plays the
                // default sound and vibrates.
                builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;// 设置为铃声与震动都要
                // The new builder becomes the default for notifications shown after this point.
                // Notifications already shown are not affected.
                JPushInterface.setDefaultPushNotificationBuilder(builder);
            }

        } else {
            // 语音没有勾选
            if (mIsVoiceAlreadyChecked) {
                // 原先是开启的状态
                BasicPushNotificationBuilder builder = new
                        BasicPushNotificationBuilder(getApplicationContext());
                // DEFAULT_SOUND is left out of the flags, so later notifications vibrate without a
                // sound.
                builder.notificationDefaults = Notification.DEFAULT_VIBRATE;// 设置为只有震动
                JPushInterface.setDefaultPushNotificationBuilder(builder);
            }
        }
    }

    /**
     * 初始化组件
     */
    private void initComponent() {
        // 标题栏
        CommonTitle title = (CommonTitle) findViewById(R.id.title);
        // Only the left title button does anything here: it closes the screen. The right button
        // has no action.
        title.setTitleOnClickListener(new CommonTitle.TitleOnClickListener() {
            @Override
            public void onLeftClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {

            }
        });

        // 版本号
        TextView versionText = (TextView) findViewById(R.id.version_text);
        // If the package lookup fails, the exception is only printed and the version text keeps
        // whatever the layout gives it.
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            // The installed versionName gets a "v" prefix; for example, versionName "1.2" shows as
            // "v1.2".
            versionText.setText("v" + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The row click handler uses the same file name and key. The default true means a first
        // launch starts with voice on.
        SharedPreferences configSettings = getSharedPreferences("configure",
                Context.MODE_PRIVATE);
        // 上次关闭页面之前是否开启语音
        mIsVoiceAlreadyChecked = configSettings.getBoolean("voice_switch", true);

        // 语音开关按钮
        mVoiceCheck = (CheckBox) findViewById(R.id.voice_swtich_check);
        // The checkbox is set from storage before any listener is attached. Toggling is driven by
        // the surrounding row, not by the checkbox itself.
        mVoiceCheck.setChecked(mIsVoiceAlreadyChecked);

        View view = findViewById(R.id.setting_voice_layout);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row flips the checkbox. mIsVoiceAlreadyChecked is left unchanged so
                // onDestroy can compare against the starting state.
                mVoiceCheck.setChecked(!mVoiceCheck.isChecked());


                // 保存开关状态
                SharedPreferences configSettings = getSharedPreferences("configure",
                        Context.MODE_PRIVATE);
                // commit writes synchronously, so the new value is on disk before the click
                // returns. Its boolean result is not checked.
                configSettings.edit().putBoolean("voice_switch",
                        mVoiceCheck.isChecked()).commit();
            }
        });

        // 用户协议
        view = findViewById(R.id.user_protocol_layout);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens before the request. Every path through the callback below
                // dismisses it first.
                showDialog("数据获取中");

                // A non-null data opens UserProtocolActivity with the text under "content", which
                // that screen renders as HTML. A null data shows the server message, or a fixed
                // failure text when the message is null or empty.
                GetConfigRequire require = new GetConfigRequire() {
                    @Override
                    public void onGetConfig(String data, String msg) {
                        dismissDialog();

                        if (data != null) {
                            Intent intent = new Intent(SettingActivity.this,
                                    UserProtocolActivity.class);
                            intent.putExtra("content", data);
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
                // The key chooses which config text the server returns. The other rows send
                // "helper", "rule" and "contact" in the same way.
                require.setKey("agreement");
                new OtherRequest().getConfigure(require);
            }
        });

        // 用户手册
        view = findViewById(R.id.user_book_layout);
        // Same flow as the protocol row, with key "helper", opening UserBookActivity.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog("数据获取中");

                GetConfigRequire require = new GetConfigRequire() {
                    @Override
                    public void onGetConfig(String data, String msg) {
                        dismissDialog();

                        if (data != null) {
                            Intent intent = new Intent(SettingActivity.this,
                                    UserBookActivity.class);
                            intent.putExtra("content", data);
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
                require.setKey("helper");
                new OtherRequest().getConfigure(require);
            }
        });

        // 计价规则
        view = findViewById(R.id.count_price_layout);
        // Same flow with key "rule", opening CountPriceActivity with the returned text.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog("数据获取中");

                GetConfigRequire require = new GetConfigRequire() {
                    @Override
                    public void onGetConfig(String data, String msg) {
                        dismissDialog();

                        if (data != null) {
                            Intent intent = new Intent(SettingActivity.this,
                                    CountPriceActivity.class);
                            intent.putExtra("content", data);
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
                require.setKey("rule");
                new OtherRequest().getConfigure(require);
            }
        });

        // 添加建议
        view = findViewById(R.id.feedback_layout);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback opens directly and makes no server request first.
                Intent intent = new Intent(SettingActivity.this, AddAdviceActivity.class);
                startActivity(intent);
            }
        });

        // 联系我们
        view = findViewById(R.id.contact_layout);
        // Same flow with key "contact", opening ContactActivity.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog("数据获取中");

                GetConfigRequire require = new GetConfigRequire() {
                    @Override
                    public void onGetConfig(String data, String msg) {
                        dismissDialog();

                        if (data != null) {
                            Intent intent = new Intent(SettingActivity.this,
                                    ContactActivity.class);
                            intent.putExtra("content", data);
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
                require.setKey("contact");
                new OtherRequest().getConfigure(require);
            }
        });

        // 退出登录
        view = findViewById(R.id.account_logout_button);
        // Login state is read once, while the screen is built. The button's listener or hidden
        // state reflects that moment only.
        boolean isLogin = AccountManager.instance().isLoginStatus();
        if (isLogin) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs out through AccountManager and then closes settings.
                    AccountManager.instance().logout();

                    finish();
                }
            });

        } else {
            // GONE removes the button from the layout, so it takes no space when nobody is logged
            // in.
            view.setVisibility(View.GONE);
        }
    }
}
