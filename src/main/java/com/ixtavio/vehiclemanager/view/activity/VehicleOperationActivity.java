/*
 * Records one maintenance action for a vehicle. The operator picks at most one of three actions
 * and may enter a lock password, a battery password and a remark. The title's right button submits
 * these, together with the vehicle id from the "vehicle_id" extra and the current user's id. A
 * successful submission closes the screen; a failure keeps it open with a toast.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.AccountManager;
import com.ixtavio.vehiclemanager.engine.server.vehicle.AddMaintainLogRequire;
import com.ixtavio.vehiclemanager.engine.server.vehicle.VehicleRequest;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;

/**
 * 车辆维护操作界面
 */

public class VehicleOperationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_operation);

        initComponent();
    }

    private void initComponent(){
        final CheckBox batteryCheck = (CheckBox)findViewById(R.id.change_battery_check);
        final CheckBox repairCheck = (CheckBox)findViewById(R.id.repair_check);
        final CheckBox completeCheck = (CheckBox)findViewById(R.id.complete_check);

        // Each row acts as a radio button that can also be cleared. Checking a row unchecks the
        // other two first, while tapping an already checked row just unchecks it. So zero or one
        // of the three boxes is checked at a time.
        findViewById(R.id.change_battery_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!batteryCheck.isChecked()){
                    repairCheck.setChecked(false);
                    completeCheck.setChecked(false);
                }
                batteryCheck.setChecked(!batteryCheck.isChecked());
            }
        });

        findViewById(R.id.repair_layout).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!repairCheck.isChecked()){
                    batteryCheck.setChecked(false);
                    completeCheck.setChecked(false);
                }
                repairCheck.setChecked(!repairCheck.isChecked());
            }
        });

        findViewById(R.id.complete_layout).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!completeCheck.isChecked()){
                    batteryCheck.setChecked(false);
                    repairCheck.setChecked(false);
                }
                completeCheck.setChecked(!completeCheck.isChecked());
            }
        });

        final EditText lockPasswordEdit = (EditText)findViewById(R.id.lock_password_edit);
        final EditText batteryPasswordEdit = (EditText)findViewById(R.id.battery_password_edit);
        final EditText remarkEdit = (EditText)findViewById(R.id.remark_edit);

        CommonTitle title = (CommonTitle)findViewById(R.id.title);
        title.setTitleOnClickListener(new CommonTitle.TitleOnClickListener() {
            @Override
            public void onLeftClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {
                // The type code follows the box that is checked, e.g. only repair gives 1; with no
                // box checked it stays 3.
                int type = 3;
                if(batteryCheck.isChecked()){
                    type = 0;
                }else if(repairCheck.isChecked()){
                    type = 1;
                }else if(completeCheck.isChecked()){
                    type = 2;
                }
                // The dialog stays up until the callback runs.
                showDialog("数据提交中");
                AddMaintainLogRequire require = new AddMaintainLogRequire() {
                    @Override
                    public void onAddMaintainLog(boolean isSuccessful, String errorInfo) {
                        dismissDialog();
                        if(isSuccessful){
                            showToast("数据提交成功");
                            // The screen closes only on success, so after a failure the entered
                            // fields remain for another attempt.
                            finish();
                        }else{
                            dismissDialog();
                            if(TextUtils.isEmpty(errorInfo)){
                                showToast("数据提交失败");
                            }else{
                                showToast(errorInfo);
                            }
                        }
                    }
                };

                // The id comes from the extra that VehicleManageDetailActivity's manage button
                // sets; if the extra is absent, the id is null.
                String id = getIntent().getStringExtra("vehicle_id");
                require.setId(id);
                require.setUserID(AccountManager.instance().getUserID());
                require.setType(type);
                // Field texts are sent as typed, empty strings included; nothing here requires
                // them to be filled.
                require.setLockPassword(lockPasswordEdit.getText().toString());
                require.setBatteryPassword(batteryPasswordEdit.getText().toString());
                require.setRemark(remarkEdit.getText().toString());

                VehicleRequest request = new VehicleRequest();
                request.addMaintainLog(require);
            }
        });
    }
}
