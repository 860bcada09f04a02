/*
 * Lists the activity types fetched once from ActivityManager, showing a progress dialog until the
 * reply arrives. Tapping a type opens ActivitiesActivity with that type's id as "type_id". The
 * title's right button stores the loaded list in this screen's channel under "activity_type" and
 * opens ActivityQueryActivity, which can read it through getChannelValue because this screen is
 * the one resumed when it is created. If loading fails, a toast is shown and the screen closes.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.extension.ActivityManager;
import com.ixtavio.vehiclemanager.engine.extension.ActivityObserver;
import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityType;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;
import com.ixtavio.vehiclemanager.view.adapter.base.ListContent;
import com.ixtavio.vehiclemanager.view.adapter.extension.ExtensionTypeAdapter;

import java.util.List;

public class ExtensionActivity extends BaseActivity {

    private ListView mListView;

    /**
     * Null until the types load, so the right button passes null if pressed before then.
     */
    private List<ActivityType> mActivityTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extension);
        initComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads only on the first resume, so coming back from a detail screen keeps the list
        // instead of fetching it again.
        if (isFirstOnResume()) {
            initData();
        }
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
                // Stored under this class before the start, so the new screen finds it when it
                // reads its previous screen's channel.
                putChannelValue("activity_type", mActivityTypes);
                startActivity(new Intent(ExtensionActivity.this, ActivityQueryActivity.class));
            }
        });
        mListView = (ListView) findViewById(R.id.activity_list);
    }

    private void initData() {
        showDialog("数据获取中");
        ActivityManager.instance().getActivityTypes(new ActivityObserver() {
            @Override
            public void onGetActivityTypes(final List<ActivityType> activityTypes, final String failMsg) {
                super.onGetActivityTypes(activityTypes, failMsg);
                dismissDialog();
                if (activityTypes != null) {
                    mActivityTypes = activityTypes;
                    ListContent<ActivityType> listContent = new ListContent<>(activityTypes);
                    // Adapter and click handling are attached only once data exists, so taps
                    // before loading do nothing.
                    mListView.setAdapter(new ExtensionTypeAdapter(ExtensionActivity.this, listContent));
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(ExtensionActivity.this, ActivitiesActivity.class);
                            // The adapter was built from this same list, so the clicked position
                            // indexes it directly.
                            intent.putExtra("type_id", activityTypes.get(position).getId());
                            startActivity(intent);
                        }
                    });
                } else {
                    if (TextUtils.isEmpty(failMsg)) {
                        showToast("获取类型失败");
                    } else {
                        showToast(failMsg);
                    }
                    // There is no retry; a failed load always leaves the screen.
                    finish();
                }
            }
        });
    }
}
