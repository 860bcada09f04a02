/*
 * Lists the orders that were placed in the shared channel under order_infos and, on a tap, fetches
 * that order's detail through OrderRequest. The detail is put back into the channel under
 * order_detail_info before RentDetailActivity is started, instead of being passed in the intent.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.beans.OrderDetailInfo;
import com.ixtavio.vehiclemanager.engine.account.beans.OrderInfo;
import com.ixtavio.vehiclemanager.engine.server.order.GetOrderDetailRequire;
import com.ixtavio.vehiclemanager.engine.server.order.OrderRequest;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;
import com.ixtavio.vehiclemanager.view.adapter.base.ListContent;
import com.ixtavio.vehiclemanager.view.adapter.rent.RentAdapter;

import java.util.List;

public class RentActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent);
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

        ListView rentListView = (ListView)findViewById(R.id.rent_list);
        // The list is read from the channel, not from the intent. The same list backs both the
        // adapter and the click handler, so a tapped position indexes it directly.
        final List<OrderInfo> rentInfos = getChannelValue("order_infos", List.class);
        final ListContent<OrderInfo> orderContent = new ListContent<>(rentInfos);
        rentListView.setAdapter(new RentAdapter(this, orderContent));
        rentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showDialog("数据获取中");

                GetOrderDetailRequire require = new GetOrderDetailRequire() {
                    @Override
                    public void onGetOrderDetail(OrderDetailInfo orderDetailInfo, String errorMsg) {
                        dismissDialog();
                        if (orderDetailInfo != null) {
                            // Stored before startActivity, so it is already in the channel when
                            // RentDetailActivity starts.
                            putChannelValue("order_detail_info", orderDetailInfo);

                            Intent intent = new Intent(RentActivity.this, RentDetailActivity.class);
                            startActivity(intent);
                        } else {
                            if (TextUtils.isEmpty(errorMsg))
                                showToast("获取数据失败");
                            else
                                showToast(errorMsg);
                        }

                    }
                };
                // Uses the order ID of the tapped row as the detail request's id.
                require.setId(rentInfos.get(position).getOrderID());

                OrderRequest request = new OrderRequest();
                request.getOrderDetail(require);
            }
        });
    }
}
