/*
 * Account hub screen: it shows whether the user is logged in, their name, a long-rent badge and
 * their avatar, and sends taps on each menu row to another screen, most of them only after login.
 * An AccountObserver is registered in onCreate and removed in onDestroy, and it redraws the header
 * when AccountManager reports login, logout, a profile update or an avatar change. onResume also
 * redraws the header from the manager's current state. The authentication row reuses the same
 * synchronize call, setting mIsAuthRequest so that the next profile callback closes the progress
 * dialog and chooses where to go. Several rows start network requests whose callbacks close the
 * dialog and then either pass the data on or show an error toast.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.account.AccountObserver;
import com.ixtavio.vehiclemanager.engine.account.beans.UserInfo;
import com.ixtavio.vehiclemanager.engine.resource.Gravatar;
import com.ixtavio.vehiclemanager.engine.server.order.OrderRequest;
import com.ixtavio.vehiclemanager.engine.server.order.TrackBikeRequire;
import com.ixtavio.vehiclemanager.engine.server.other.GetConfigRequire;
import com.ixtavio.vehiclemanager.engine.server.other.OtherRequest;
import com.ixtavio.vehiclemanager.engine.vehicle.VehicleManager;
import com.ixtavio.vehiclemanager.engine.vehicle.VehicleObserver;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.utils.BitmapUtils;

import java.util.List;

public class AccountActivity extends BaseActivity {

    private TextView mNameText;
    private TextView mDetailText;
    private ImageView mLongRentImage;
    private Button mLoginButton;
    private View mGravatarView;
    private ImageView mGravatarImage;
    /**
     * Set only by the authentication row, and cleared by the next onUserInfoUpdate on both success
     * and failure, so exactly one callback acts on a tap. The synchronize call from onCreate runs
     * with the flag false, so that callback only refreshes the header.
     */
    private boolean mIsAuthRequest;

    /**
     * Writes to this activity's views, which is why it is added after initComponent in onCreate
     * and removed in onDestroy.
     */
    private AccountObserver mAccountObserver = new AccountObserver() {
        @Override
        public void onLogin(boolean isSuccessful, String errorMessage) {
            super.onLogin(isSuccessful, errorMessage);
            // Shows the login user name first; onUserInfoUpdate later replaces it with the profile
            // name when that name is non-empty, the same fallback that updateAccountInfo uses.
            String userName = AccountManager.instance().getUserName();
            mNameText.setText(String.format("Hi，%s！", userName));
            mDetailText.setVisibility(View.VISIBLE);
            mLoginButton.setVisibility(View.GONE);
            mGravatarView.setEnabled(true);
        }

        @Override
        public void onUserInfoUpdate(boolean isSuccessful) {
            super.onUserInfoUpdate(isSuccessful);
            if (isSuccessful) {
                UserInfo userInfo = AccountManager.instance().getUserInfo();
                // An empty profile name keeps the current header text rather than showing a
                // greeting with a blank name.
                if (!TextUtils.isEmpty(userInfo.getName())) {
                    mNameText.setText(String.format("Hi，%s！", userInfo.getName()));
                }
                boolean visible = AccountManager.instance().getUserInfo().isLongRent();
                mLongRentImage.setVisibility(visible ? View.VISIBLE : View.GONE);

                // Outcome of an authentication tap: if the user is already verified or under
                // review, a toast is shown; otherwise the verification screen opens. For example,
                // a successful sync with isAuthen false and isAuthening false closes the dialog
                // and starts AuthenticationActivity.
                if (mIsAuthRequest) {
                    mIsAuthRequest = false;
                    dismissDialog();
                    if (userInfo.isAuthen()) {
                        showToast("用户已认证");
                    } else if (userInfo.isAuthening()) {
                        showToast("正在审核，请稍候");
                    } else {
                        Intent intent = new Intent(AccountActivity.this, AuthenticationActivity.class);
                        startActivity(intent);
                    }
                }
            } else {
                // A failed sync still clears the flag and closes the dialog, so the progress
                // dialog does not stay on screen; no message is shown in this case.
                if (mIsAuthRequest) {
                    mIsAuthRequest = false;
                    dismissDialog();
                }
            }
        }

        @Override
        public void onUserGravatarUpdate() {
            // updateGravatar checks login state itself, so this callback needs no check of its
            // own.
            updateGravatar();
        }

        @Override
        public void onLogout() {
            super.onLogout();
            mNameText.setText("欢迎来到车辆管理~");
            mDetailText.setVisibility(View.GONE);
            mLoginButton.setVisibility(View.VISIBLE);
            mGravatarView.setEnabled(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        // Must run before the observer is added, because the observer's callbacks write to the
        // view fields that initComponent assigns.
        initComponent();
        AccountManager.instance().addObserver(mAccountObserver);
        // The response arrives through mAccountObserver.onUserInfoUpdate; since mIsAuthRequest is
        // false at this point, it only refreshes the name and the badge.
        AccountManager.instance().synchronize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from AccountManager's current state each time the screen comes back to the
        // front, so changes made on other screens show up even without an observer callback.
        updateAccountInfo();
        updateGravatar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountManager.instance().removeObserver(mAccountObserver);
    }

    private void initComponent() {
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mNameText = (TextView) findViewById(R.id.account_name_text);
        mDetailText = (TextView) findViewById(R.id.account_detail_text);
        mLongRentImage = (ImageView) findViewById(R.id.account_long_rent_image);

        mLoginButton = (Button) findViewById(R.id.account_login_button);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountActivity.this, LoginActivity.class));
            }
        });

        mGravatarView = findViewById(R.id.account_gravatar_layout);
        // Starts disabled; the logged-in paths enable it, so the detail screen can only be opened
        // after login.
        mGravatarView.setEnabled(false);
        mGravatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountActivity.this, AccountDetailActivity.class));
            }
        });
        mGravatarImage = (ImageView) findViewById(R.id.account_gravatar_image);

        findViewById(R.id.authentication_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager.instance().isLoginStatus()) {
                    // The flag is set before synchronize so that the resulting onUserInfoUpdate
                    // handles this tap.
                    mIsAuthRequest = true;
                    showDialog("正在获取认证状态");
                    AccountManager.instance().synchronize();
                } else {
                    showToast("请先登录");
                }
            }
        });

        findViewById(R.id.message_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager.instance().isLoginStatus()) {
                    startActivity(new Intent(AccountActivity.this, MessageActivity.class));
                } else {
                    showToast("请先登录");
                }
            }
        });

        findViewById(R.id.recharge_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager.instance().isLoginStatus()) {
                    startActivity(new Intent(AccountActivity.this, RechargeActivity.class));
                } else {
                    showToast("请先登录");
                }
            }
        });

        findViewById(R.id.vehicle_track_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager.instance().isLoginStatus()) {
                    showDialog("正在获取租车信息");
                    // The callback closes the dialog first. A non-null VehicleInfo is handed on
                    // through putChannelValue under "vehicle_info" rather than as an Intent extra,
                    // and then the track screen opens.
                    TrackBikeRequire require = new TrackBikeRequire() {
                        @Override
                        public void onTrackBike(VehicleInfo info, String errorMessage) {
                            dismissDialog();
                            if (info != null) {
                                putChannelValue("vehicle_info", info);
                                Intent intent = new Intent(AccountActivity.this, VehicleTrackActivity.class);
                                startActivity(intent);
                            } else {
                                // When the request fails without a message, a generic toast is
                                // shown instead; the same fallback is used by the other request
                                // callbacks in this class.
                                if (TextUtils.isEmpty(errorMessage)) {
                                    showToast("数据获取失败");
                                } else {
                                    showToast(errorMessage);
                                }
                            }
                        }
                    };
                    require.setUserID(AccountManager.instance().getUserID());
                    new OrderRequest().trackBike(require);
                } else {
                    showToast("请先登录");
                }
            }
        });

        findViewById(R.id.vehicle_extension_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike most rows, this one opens its screen without a login check.
                startActivity(new Intent(AccountActivity.this, ExtensionActivity.class));
            }
        });

        findViewById(R.id.consumption_record_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager.instance().isLoginStatus()) {
                    startActivity(new Intent(AccountActivity.this, ConsumptionRecordActivity.class));
                } else {
                    showToast("请先登录");
                }
            }
        });

        findViewById(R.id.transfer_account_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager.instance().isLoginStatus()) {
                    startActivity(new Intent(AccountActivity.this, TransferAccountActivity.class));
                } else {
                    showToast("请先登录");
                }
            }
        });

        findViewById(R.id.long_rent_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also has no login check. It fetches the config stored under key "longrent" and
                // passes the returned string on as the "content" extra. Only null content counts
                // as failure, so an empty string still opens LongRentActivity.
                showDialog("数据获取中");

                GetConfigRequire require = new GetConfigRequire() {
                    @Override
                    public void onGetConfig(String content, String errorMessage) {
                        dismissDialog();
                        if (content != null) {
                            Intent intent = new Intent(AccountActivity.this, LongRentActivity.class);
                            intent.putExtra("content", content);
                            startActivity(intent);
                        } else {
                            if (TextUtils.isEmpty(errorMessage)) {
                                showToast("数据获取失败");
                            } else {
                                showToast(errorMessage);
                            }
                        }
                    }
                };
                require.setKey("longrent");
                new OtherRequest().getConfigure(require);
            }
        });

        findViewById(R.id.setting_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountActivity.this, SettingActivity.class));
            }
        });

        findViewById(R.id.vehicle_manage_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager.instance().isLoginStatus()) {
                    // Two gates in order: logged in, then manager. A non-null but empty list shows
                    // a no-data toast and opens nothing; a non-empty list is put into the channel
                    // under "vehicle_infos" before VehicleManagerActivity starts.
                    if (AccountManager.instance().isManager()) {
                        showDialog("数据获取中");
                        VehicleManager.instance().getBikeListByManagerID(new VehicleObserver() {
                            @Override
                            public void onGetBikeByManagerID(List<VehicleInfo> infos, String errorMessage) {
                                dismissDialog();
                                if (infos != null) {
                                    if (infos.isEmpty()) {
                                        showToast("未检索到数据");
                                    } else {
                                        putChannelValue("vehicle_infos", infos);
                                        Intent intent = new Intent(AccountActivity.this, VehicleManagerActivity.class);
                                        startActivity(intent);
                                    }
                                } else {
                                    if (TextUtils.isEmpty(errorMessage)) {
                                        showToast("获取车辆列表失败");
                                    } else {
                                        showToast(errorMessage);
                                    }
                                }
                            }
                        });
                    } else {
                        showToast("您还不是车辆管理员");
                    }
                } else {
                    showToast("请先登录");
                }

            }
        });
    }

    /**
     * Header text prefers the profile name and falls back to the login user name. For example, if
     * getName() returns "", the header shows the getUserName() value inside the greeting.
     */
    private void updateAccountInfo() {
        if (AccountManager.instance().isLoginStatus()) {
            String name = AccountManager.instance().getUserInfo().getName();
            if (TextUtils.isEmpty(name)) {
                name = AccountManager.instance().getUserName();
            }
            mNameText.setText(String.format("Hi，%s！", name));
            mDetailText.setVisibility(View.VISIBLE);
            mLoginButton.setVisibility(View.GONE);
            mGravatarView.setEnabled(true);
            boolean visible = AccountManager.instance().getUserInfo().isLongRent();
            mLongRentImage.setVisibility(visible ? View.VISIBLE : View.GONE);

        } else {
            mNameText.setText("欢迎来到车辆管理~");
            mDetailText.setVisibility(View.GONE);
            mLoginButton.setVisibility(View.VISIBLE);
            mGravatarView.setEnabled(false);
            // The logged-out state also hides the long-rent badge, which only the logged-in branch
            // can show.
            mLongRentImage.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a Gravatar from the current user ID on each call. A null or recycled bitmap, or a
     * logged-out user, falls back to the default drawable; the isRecycled check keeps a recycled
     * bitmap from being drawn, which Android rejects with an exception. Otherwise the bitmap is
     * made round before it is shown.
     */
    private void updateGravatar() {
        if (AccountManager.instance().isLoginStatus()) {
            String userID = AccountManager.instance().getUserID();
            Gravatar gravatar = new Gravatar(userID);
            Bitmap bitmap = gravatar.getGravatar();
            if (bitmap != null && !bitmap.isRecycled()) {
                mGravatarImage.setImageBitmap(BitmapUtils.makeRoundBitmap(bitmap));
            } else {
                mGravatarImage.setImageResource(R.drawable.account_default_gravatar);
            }
        } else {
            mGravatarImage.setImageResource(R.drawable.account_default_gravatar);
        }
    }

}
