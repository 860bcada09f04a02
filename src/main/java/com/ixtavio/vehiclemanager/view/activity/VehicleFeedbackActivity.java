/*
 * Feedback form for one vehicle: it reads the VehicleInfo from the "vehicle_info" channel and
 * shows its code, brand and type. Three checkbox rows toggle when tapped. The title's right button
 * sends an AddFeedbackRequire through OtherRequest with the vehicle ID, user ID, three flags and
 * free text. The callback closes the progress dialog, then finishes the screen on success or shows
 * a toast.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.server.other.AddFeedbackRequire;
import com.ixtavio.vehiclemanager.engine.server.other.OtherRequest;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.utils.VehicleTypeUtils;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;

/**
 * 车辆反馈界面
 */
public class VehicleFeedbackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_feedback);
        initComponent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A dialog still showing when the screen is destroyed, such as after pressing back before
        // the reply, is dismissed here.
        dismissDialog();
    }

    /**
     * 初始化组件
     */
    private void initComponent() {
        // The vehicle is read once and kept final for the submit listener. A missing channel value
        // throws at the first getter below.
        final VehicleInfo info = getChannelValue("vehicle_info", VehicleInfo.class);

        // 车辆编码
        TextView tv = (TextView) findViewById(R.id.vehicle_code_text);
        tv.setText(info.getDeviceNo());

        // 车辆品牌
        tv = (TextView) findViewById(R.id.vehicle_type_text);
        // This field shows the vehicle's type name, while the next field shows the type text that
        // VehicleTypeUtils derives from the whole info.
        tv.setText(info.getTypeName());

        // 车辆类型
        tv = (TextView) findViewById(R.id.vehicle_category_text);
        tv.setText(VehicleTypeUtils.getTypeText(info));

        // Each listener is on the row, so tapping anywhere in the row flips its checkbox.
        final CheckBox noBatteryCheck = (CheckBox) findViewById(R.id.no_battery_check);
        findViewById(R.id.no_battery_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noBatteryCheck.setChecked(!noBatteryCheck.isChecked());
            }
        });

        final CheckBox problemCheck = (CheckBox) findViewById(R.id.problem_check);
        findViewById(R.id.problem_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                problemCheck.setChecked(!problemCheck.isChecked());
            }
        });

        final CheckBox passwordErrorCheck = (CheckBox) findViewById(R.id.password_error_check);
        findViewById(R.id.password_error_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordErrorCheck.setChecked(!passwordErrorCheck.isChecked());
            }
        });

        final EditText editText = (EditText) findViewById(R.id.other_edit);

        // 标题栏
        CommonTitle title = (CommonTitle) findViewById(R.id.title);
        title.setTitleOnClickListener(new CommonTitle.TitleOnClickListener() {
            @Override
            public void onLeftClicked() {
                finish();
            }

            // Nothing is checked before sending. A submission with no boxes ticked and empty text
            // still reaches the server.
            @Override
            public void onRightClicked() {
                // 提交

                showDialog("数据提交中");

                AddFeedbackRequire require = new AddFeedbackRequire() {
                    @Override
                    public void onAddFeedback(boolean success, String msg) {
                        dismissDialog();

                        // On success the screen closes after the toast. On failure it stays open
                        // with the form as filled in.
                        if (success) {
                            showToast("提交成功");

                            finish();

                        } else {
                            if (TextUtils.isEmpty(msg)) {
                                showToast("数据提交失败");

                            } else {
                                showToast(msg);
                            }
                        }
                    }
                };
                require.setId(info.getId());
                require.setUserID(AccountManager.instance().getUserID());
                // The three flags are read when the button is pressed, so they reflect the final
                // checkbox states.
                require.setNoBattery(noBatteryCheck.isChecked());
                require.setBikeWrong(problemCheck.isChecked());
                require.setPasswordWrong(passwordErrorCheck.isChecked());
                // The text is sent unchanged; with nothing typed it is an empty string.
                require.setContent(editText.getText().toString());

                new OtherRequest().addFeedback(require);
            }
        });
    }
}
