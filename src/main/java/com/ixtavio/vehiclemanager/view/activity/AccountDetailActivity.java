/*
 * Shows the logged-in user's profile fields and avatar, and opens the profile-edit and
 * phone-change screens for a result. updateUserInfo copies each UserInfo field into its TextView
 * once in onCreate and again after a successful edit, while the avatar is reloaded on every
 * onResume. onActivityResult tells the two child screens apart by request code. For the edit
 * screen, an "edit_result" extra tells whether only the text changed or the avatar changed too.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.account.beans.UserInfo;
import com.ixtavio.vehiclemanager.engine.resource.Gravatar;
import com.ixtavio.vehiclemanager.utils.BitmapUtils;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;

public class AccountDetailActivity extends BaseActivity {

    /**
     * These values serve both as request codes and as "edit_result" values; NONE is the default
     * when that extra is missing, and it matches no case in onActivityResult.
     */
    private static final int EDIT_DETAIL_NONE = 0;
    private static final int EDIT_DETAIL_INFO = 1;
    private static final int EDIT_DETAIL_GRAVATAR = 2;

    private TextView mClassesText;
    private TextView mMajorText;
    private TextView mNameText;
    private TextView mPhoneText;
    private TextView mQQText;
    private TextView mSchoolDateText;
    private TextView mSchoolText;
    private TextView mStudentNoText;
    private TextView mWechatText;
    private TextView mAddressText;
    private ImageView mGravatarImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);

        // initComponent must come first, because updateUserInfo writes into the TextViews it
        // assigns.
        initComponent();
        updateUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android calls onActivityResult before onResume when a child screen returns, so the
        // avatar is reloaded after any result has been handled.
        updateGravatar();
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
                startActivityForResult(new Intent(AccountDetailActivity.this, AccountEditActivity.class), EDIT_DETAIL_INFO);
            }
        });

        findViewById(R.id.change_phone_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone-change screen is started with request code EDIT_DETAIL_GRAVATAR (2),
                // and onActivityResult treats that code as the phone-change result.
                startActivityForResult(new Intent(AccountDetailActivity.this, ChangePhoneActivity.class), EDIT_DETAIL_GRAVATAR);
            }
        });

        mClassesText = (TextView) findViewById(R.id.detail_classes_text);
        mMajorText = (TextView) findViewById(R.id.detail_major_text);
        mNameText = (TextView) findViewById(R.id.detail_name_text);
        mPhoneText = (TextView) findViewById(R.id.detail_phone_text);
        mQQText = (TextView) findViewById(R.id.detail_qq_text);
        mSchoolDateText = (TextView) findViewById(R.id.detail_school_date_text);
        mSchoolText = (TextView) findViewById(R.id.detail_school_text);
        mStudentNoText = (TextView) findViewById(R.id.detail_student_no_text);
        mWechatText = (TextView) findViewById(R.id.detail_wechat_text);
        mAddressText = (TextView) findViewById(R.id.detail_address_text);
        mGravatarImage = (ImageView) findViewById(R.id.account_gravatar_image);
    }

    private void updateUserInfo() {
        UserInfo info = AccountManager.instance().getUserInfo();
        mClassesText.setText(info.getClasses());
        mMajorText.setText(info.getMajor());
        mNameText.setText(info.getName());
        // The phone row shows the account user name; after a phone change, the same getUserName
        // value is written here again.
        mPhoneText.setText(info.getUserName());
        mQQText.setText(info.getQQ());
        mSchoolDateText.setText(info.getSchoolDate());
        mSchoolText.setText(info.getSchoolName());
        mStudentNoText.setText(info.getStudentNo());
        mWechatText.setText(info.getWechat());
        mAddressText.setText(info.getUserAddress());
    }

    private void updateGravatar() {
        // Unlike AccountActivity's version, this one does not check login state, and it falls back
        // to the small default drawable.
        String userID = AccountManager.instance().getUserID();
        Gravatar gravatar = new Gravatar(userID);
        Bitmap bitmap = gravatar.getGravatar();
        if (bitmap != null && !bitmap.isRecycled()) {
            mGravatarImage.setImageBitmap(BitmapUtils.makeRoundBitmap(bitmap));
        } else {
            mGravatarImage.setImageResource(R.drawable.account_default_gravatar_small);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled child screen leaves everything as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case EDIT_DETAIL_INFO: {
                    // Example: the edit screen returns OK with edit_result 2, so a toast is shown
                    // and both the text fields and the avatar are refreshed; with 1, only the text
                    // fields are refreshed; with a missing extra, nothing happens.
                    int editResult = data.getIntExtra("edit_result", EDIT_DETAIL_NONE);
                    switch (editResult) {
                        case EDIT_DETAIL_INFO: {
                            Toast.makeText(this, "修改个人信息成功", Toast.LENGTH_SHORT).show();
                            updateUserInfo();
                        }
                        break;
                        case EDIT_DETAIL_GRAVATAR: {
                            Toast.makeText(this, "修改个人信息成功", Toast.LENGTH_SHORT).show();
                            updateUserInfo();
                            updateGravatar();
                        }
                        break;
                    }
                }
                break;
                case EDIT_DETAIL_GRAVATAR: {
                    Toast.makeText(this, "修改手机号成功", Toast.LENGTH_SHORT).show();
                    // The new number is read back from AccountManager rather than from the
                    // returned Intent.
                    mPhoneText.setText(AccountManager.instance().getUserName());
                }
                break;
            }
        }
    }
}
