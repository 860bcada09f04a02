/*
 * Vehicle list screen: on its first resume it wraps VehicleManager's vehicle list in a
 * VehicleAdapter. Tapping a row requests that bike again by ID and position through
 * VehicleRequest. The reply keeps the list row's distance, is put in the "vehicle_info" channel
 * and opens VehicleDetailActivity, which reads it back. The title's right button opens
 * VehicleQueryActivity.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.server.vehicle.GetBikeByIdRequire;
import com.ixtavio.vehiclemanager.engine.server.vehicle.VehicleRequest;
import com.ixtavio.vehiclemanager.engine.vehicle.VehicleManager;
import com.ixtavio.vehiclemanager.engine.vehicle.beans.VehicleInfo;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;
import com.ixtavio.vehiclemanager.view.adapter.base.ListContent;
import com.ixtavio.vehiclemanager.view.adapter.vehicle.VehicleAdapter;

import java.util.List;

/**
 * 车辆界面
 */
public class VehicleActivity extends BaseActivity {
    /********** 数据 ***********/

    private List<VehicleInfo> mVehicleInfos;

    /********** 组件 **********/

    // 车辆列表
    private ListView mVehicleList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle);
        initComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The adapter is built only on the first resume. Coming back from the detail or query
        // screens keeps the list built then and does not reload it.
        if (isFirstOnResume()) {
            initData();
        }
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
                Intent intent = new Intent(VehicleActivity.this, VehicleQueryActivity.class);
                startActivity(intent);
            }
        });

        mVehicleList = (ListView) findViewById(R.id.vehicle_list);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 获取车辆列表
        mVehicleInfos = VehicleManager.instance().getVehicleInfos();
        // mVehicleInfos is the same list the adapter is built from. A row position can therefore
        // index it directly in the click handler.
        ListContent<VehicleInfo> content = new ListContent<>(mVehicleInfos);

        VehicleAdapter adapter = new VehicleAdapter(this, content);
        mVehicleList.setAdapter(adapter);

        mVehicleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                showDialog("数据获取中");

                // The tapped item is fetched here so the callback can reuse its distance; it is
                // final for that reason.
                final VehicleInfo originInfo = mVehicleInfos.get(position);

                GetBikeByIdRequire require = new GetBikeByIdRequire() {
                    @Override
                    public void onGetBikeByID(VehicleInfo data, String msg) {
                        dismissDialog();

                        if (data != null) {
                            // The list item's distance is copied onto the fetched data.
                            // VehicleDetailActivity shows this value, truncated to whole metres.
                            data.setDistance(originInfo.getDistance());
                            // The channel value must be stored before startActivity. The detail
                            // screen reads "vehicle_info" in its first onResume.
                            putChannelValue("vehicle_info", data);

                            Intent intent = new Intent(VehicleActivity.this,
                                    VehicleDetailActivity.class);
                            startActivity(intent);

                        } else {
                            // Only a null message falls back to the fixed text. Any other message,
                            // including an empty one, is shown as given.
                            if (msg == null) {
                                showToast("数据获取失败");

                            } else {
                                showToast(msg);
                            }
                        }
                    }
                };
                // Both the position and the ID of the tapped item go with the request.
                require.setPosition(originInfo.getPosition());
                require.setId(originInfo.getId());
                new VehicleRequest().getBikeByID(require);
            }
        });
    }
}
