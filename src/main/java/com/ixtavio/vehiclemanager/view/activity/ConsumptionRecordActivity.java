/*
 * Shows the account's consumption records as an endlessly growing list, fetched in pages of 10
 * from AccountDataManager. The first page is requested on resume; later pages are requested when
 * the user scrolls to the last row and fewer rows are loaded than the server's reported total.
 * Each reply is applied on the UI thread: rows are appended to one shared ListContent, the page
 * counter advances and the total is updated, or a toast shows the failure.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.AccountDataManager;
import com.ixtavio.vehiclemanager.engine.account.AccountDataObserver;
import com.ixtavio.vehiclemanager.engine.account.beans.ConsumeInfo;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;
import com.ixtavio.vehiclemanager.view.adapter.base.ListContent;
import com.ixtavio.vehiclemanager.view.adapter.consumption.ConsumptionAdapter;

import java.util.List;

public class ConsumptionRecordActivity extends BaseActivity {

    /**
     * Rows asked for per request.
     */
    private static final int PAGE_SIZE = 10;

    private ListView mListView;

    private ListContent<ConsumeInfo> mListContent;

    private ConsumptionAdapter mConsumptionAdapter;

    /**
     * Number of pages loaded so far; zero means the first page has not arrived yet.
     */
    private int mPageIndex;

    /**
     * Total row count reported by the server with the last successful page.
     */
    private int mTotalCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumption_record);
        initComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads on resume only until the first page has arrived, so returning from another screen
        // does not append the same page again, and a failed first page is asked again.
        if (mPageIndex == 0) {
            refreshData();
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
            }
        });
        mListView = (ListView) findViewById(R.id.consumption_list);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Allows one request per scroll gesture: set again on every scroll-state change,
            // cleared once a request is sent, since onScroll fires many times while the last row
            // stays visible.
            private boolean isScrollStateChanged = true;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                isScrollStateChanged = true;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // At the bottom when the visible rows reach the end, e.g. first 5 + 5 visible = 10
                // total.
                if (isScrollStateChanged && visibleItemCount + firstVisibleItem == totalItemCount) {
                    // Waits for the first page, which onResume loads, and stops once every
                    // reported row is loaded, e.g. 20 of 20.
                    if (mPageIndex > 0 && mListContent.getCount() < mTotalCount) {
                        refreshData();
                        isScrollStateChanged = false;
                    }
                }
            }
        });
    }

    private void refreshData() {
        showDialog("数据获取中");
        // Pages are numbered from 1, so after 2 loaded pages this requests page 3.
        AccountDataManager.instance().getConsumeInfos(mPageIndex + 1, PAGE_SIZE, new AccountDataObserver() {
            @Override
            public void onGetConsumeInfo(final List<ConsumeInfo> consumeInfo, final int count, final String failMsg) {
                super.onGetConsumeInfo(consumeInfo, count, failMsg);
                dismissDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The counter advances only on success, so a failed page is asked for
                        // again by the next scroll.
                        if (consumeInfo != null) {
                            fillContent(consumeInfo);
                            mPageIndex++;
                            mTotalCount = count;
                        } else {
                            if (TextUtils.isEmpty(failMsg)) {
                                showToast("获取数据失败");
                            } else {
                                showToast(failMsg);
                            }
                        }
                    }
                });
            }
        });
    }

    private void fillContent(List<ConsumeInfo> consumeInfos) {
        // First page creates the content and adapter; later pages are appended and the adapter
        // notified.
        if (mListContent == null) {
            mListContent = new ListContent<>(consumeInfos);
        } else {
            mListContent.addContents(consumeInfos);
        }
        if (mConsumptionAdapter == null) {
            mConsumptionAdapter = new ConsumptionAdapter(this, mListContent);
            mListView.setAdapter(mConsumptionAdapter);
        } else {
            mConsumptionAdapter.notifyDataSetChanged();
        }
    }
}
