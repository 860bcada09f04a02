/*
 * Lists vehicles that a previous screen put in the shared channel under "vehicle_infos". On a tap,
 * it fetches that vehicle's full record before opening VehicleManageDetailActivity. The title's
 * right button opens VehicleQueryActivity, unless the intent's "is_from_query" extra is true,
 * which hides that button. The list is read in onResume only on the first resume, so returning to
 * this screen keeps the same list and adapter.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.server.vehicle.GetBikeByManagerRequire;
import com.ixtavio.vehiclemanager.engine.server.vehicle.VehicleRequest;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;
import com.ixtavio.vehiclemanager.view.adapter.base.ListContent;
import com.ixtavio.vehiclemanager.view.adapter.vehicle.VehicleManagerAdapter;

import java.util.List;

/**
 * 车辆管理界面
 */

public class VehicleManagerActivity extends BaseActivity {

    private ListView mVehicleList;

    /**
     * The same list the adapter shows, so a tapped position indexes straight into it.
     */
    private List<VehicleInfo> mVehicleInfos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_manager);

        initComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isFirstOnResume()){
            initData();
        }
    }

    private void initComponent(){
        CommonTitle title = (CommonTitle)findViewById(R.id.title);
        title.setTitleOnClickListener(new CommonTitle.TitleOnClickListener() {
            @Override
            public void onLeftClicked() {
                finish();
            }

            @Override
            public void onRightClicked() {
                Intent intent = new Intent(VehicleManagerActivity.this, VehicleQueryActivity.class);
                startActivity(intent);
            }
        });

        // A missing extra defaults to false, which keeps the query button visible.
        boolean isFromQuery = getIntent().getBooleanExtra("is_from_query", false);
        if(isFromQuery){
            title.setRightVisibility(View.GONE);
        }

        mVehicleList = (ListView)findViewById(R.id.vehicle_list);
    }

    private void initData(){
        // Read with the raw List class, so the element type is not checked here.
        mVehicleInfos = getChannelValue("vehicle_infos", List.class);

        ListContent<VehicleInfo> content = new ListContent<VehicleInfo>(mVehicleInfos);
        VehicleManagerAdapter adapter = new VehicleManagerAdapter(this, content);
        mVehicleList.setAdapter(adapter);

        mVehicleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDialog("数据获取中");
                // Final so the callback can copy fields from the tapped entry once the server
                // answers.
                final VehicleInfo originInfo = mVehicleInfos.get(position);
                GetBikeByManagerRequire require = new GetBikeByManagerRequire() {
                    @Override
                    public void onGetBikeByManager(VehicleInfo info, String errorInfo) {
                        dismissDialog();
                        if(info != null){
                            // The server's record replaces the tapped entry, but its type and
                            // distance are first copied from the list entry. It is then stored
                            // under "vehicle_info", which the detail screen reads.
                            info.setType(originInfo.getType());
                            info.setDistance(originInfo.getDistance());
                            putChannelValue("vehicle_info", info);
                            Intent intent = new Intent(VehicleManagerActivity.this, VehicleManageDetailActivity.class);
                            startActivity(intent);
                        }else{
                            // Only a null error text falls back to the generic message; an empty
                            // one is shown as it is.
                            showToast(errorInfo==null ? "数据获取失败" : errorInfo);
                        }
                    }
                };
                // The request carries the tapped vehicle's position as well as its id.
                require.setPosition(originInfo.getPosition());
                require.setId(originInfo.getId());

                VehicleRequest request = new VehicleRequest();
                request.getBikeByManager(require);
            }
        });
    }
}
