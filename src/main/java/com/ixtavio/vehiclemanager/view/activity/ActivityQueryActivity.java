/*
 * Lets the user search activities by keyword and an optional category. Categories come from the
 * channel under "activity_type" and are listed after an "all" entry in an overlay. The category
 * text opens the overlay, and it closes on a tap outside the list or after a pick; the picked list
 * position is kept in mCategoryIndex. The commit button sends the category id and the keyword to
 * ActivityManager. A non-empty result is stored in the channel under "query_result" before
 * ActivitiesActivity starts with "is_query" set.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.extension.ActivityManager;
import com.ixtavio.vehiclemanager.engine.extension.ActivityObserver;
import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityInfo;
import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityType;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 */

public class ActivityQueryActivity extends BaseActivity
{
    private View mCategoryDialog;
    private TextView mCategoryText;

    private EditText mContentEdit;

    /**
     * This is a position in the category list, not in types: 0 is the "all" entry and position p
     * stands for types.get(p - 1). It keeps its value between searches, so a repeated search
     * reuses the last pick.
     */
    private int mCategoryIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_query);
        initComponent();
    }

    private void initComponent()
    {
        CommonTitle title = (CommonTitle) findViewById(R.id.title);
        // Both title buttons close the screen.
        title.setTitleOnClickListener(new CommonTitle.TitleOnClickListener()
        {
            @Override
            public void onLeftClicked()
            {
                finish();
            }

            @Override
            public void onRightClicked()
            {
                finish();
            }
        });

        mContentEdit = (EditText) findViewById(R.id.keyword_edit);

        mCategoryText = (TextView) findViewById(R.id.category_text);
        mCategoryText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // mCategoryDialog is assigned a few lines below, but this listener only runs on a
                // click, after initComponent has finished.
                mCategoryDialog.setVisibility(View.VISIBLE);
            }
        });
        mCategoryDialog = findViewById(R.id.query_category_layout);
        mCategoryDialog.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mCategoryDialog.setVisibility(View.GONE);
            }
        });

        ListView listView = (ListView) findViewById(R.id.query_list);
        final List<ActivityType> types = getChannelValue("activity_type", null);
        // With no categories the list is hidden and no item can be picked, so mCategoryIndex stays
        // 0. The commit handler relies on that so it never indexes a null or empty types.
        if (types == null || types.isEmpty())
        {
            listView.setVisibility(View.GONE);
        }
        else
        {
            int count = types.size();
            // The extra slot holds the leading "all" entry; three types, for example, give a
            // four-row list.
            final List<String> content = new ArrayList<String>(count + 1);
            content.add("全部");
            for (int i = 0; i < count; i++)
            {
                content.add(types.get(i).getName());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_listview_activity_query_type, R.id.query_type_text, content);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    mCategoryIndex = position;
                    if (position == 0)
                    {
                        mCategoryText.setText("全部");
                    }
                    else
                    {
                        // Shifts by one for the "all" row: tapping row 2 shows types.get(1).
                        mCategoryText.setText(types.get(position - 1).getName());
                    }
                    mCategoryDialog.setVisibility(View.GONE);
                }
            });
        }

        findViewById(R.id.commit_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String content = mContentEdit.getText().toString();
                // Category 0 is sent as the id "0", and any other index is mapped back to its
                // type's id. The keyword is sent as typed, even when it is empty.
                ActivityManager.instance().getActivityInfosBySearch(mCategoryIndex == 0 ? "0" : types.get(mCategoryIndex - 1).getId(), content, new ActivityObserver()
                {
                    @Override
                    public void onGetActivityInfoBySearch(List<ActivityInfo> infoList, String message)
                    {
                        // A null list means the request failed, and the server message is shown if
                        // there is one. An empty list means the search ran but matched nothing.
                        if (infoList != null)
                        {
                            if (infoList.isEmpty())
                            {
                                showToast("未检索到结果");
                            }
                            else
                            {
                                // The results travel through the channel, not the intent; the
                                // intent carries only the "is_query" flag.
                                putChannelValue("query_result", infoList);
                                Intent intent = new Intent(ActivityQueryActivity.this, ActivitiesActivity.class);
                                intent.putExtra("is_query", true);
                                startActivity(intent);
                            }
                        }
                        else
                        {
                            if (TextUtils.isEmpty(message))
                            {
                                showToast("数据获取失败");
                            }
                            else
                            {
                                showToast(message);
                            }
                        }
                    }
                });
            }
        });
    }
}
