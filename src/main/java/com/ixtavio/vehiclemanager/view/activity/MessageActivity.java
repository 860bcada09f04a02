/*
 * Shows the account's messages in a list that is loaded one page at a time from
 * AccountDataManager. refreshData asks for page mPageIndex + 1 with PAGE_SIZE entries. On success,
 * the callback appends the page through fillContent, advances mPageIndex and stores the reported
 * total in mTotalCount. onResume fetches the first page, and the scroll listener fetches each
 * later page once the last row is visible and fewer rows are held than the total.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.AccountDataManager;
import com.ixtavio.vehiclemanager.engine.account.AccountDataObserver;
import com.ixtavio.vehiclemanager.engine.account.beans.MessageInfo;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;
import com.ixtavio.vehiclemanager.view.adapter.base.ListContent;
import com.ixtavio.vehiclemanager.view.adapter.message.MessageAdapter;

import java.util.List;

public class MessageActivity extends BaseActivity {

    /**
     * Page size sent with each request; the total count the server reports, not this value,
     * decides when paging stops.
     */
    private static final int PAGE_SIZE = 10;

    private ListView mListView;

    private MessageAdapter mMessageAdapter;

    private ListContent<MessageInfo> mListContent;

    /**
     * Number of pages loaded so far. 0 means no page has arrived yet, which both onResume and the
     * scroll listener test.
     */
    private int mPageIndex;

    /**
     * Total message count from the last successful response, compared with mListContent.getCount()
     * to stop further paging.
     */
    private int mTotalCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first page is requested on resume until one has arrived, so a failed first page
        // is asked again when the screen comes back. Every later page comes from the scroll
        // listener.
        if (mPageIndex == 0) refreshData();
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

        mListView = (ListView) findViewById(R.id.message_list);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Allows one load per scroll gesture: it is cleared after a request and set again on
            // the next scroll state change, because onScroll fires repeatedly while the last row
            // stays visible.
            private boolean isScrollStateChanged = true;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                isScrollStateChanged = true;
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads only when the last row is visible, a first page exists (so mListContent is
                // non-null) and more messages remain. For example, with 10 of 25 loaded and first
                // 3, visible 7, total 10, the sum 3 + 7 = 10 triggers page 2.
                if (isScrollStateChanged && (visibleItemCount + firstVisibleItem == totalItemCount) && mPageIndex > 0 && mListContent.getCount() < mTotalCount) {
                    refreshData();
                    isScrollStateChanged = false;
                }
            }
        });

    }

    private void refreshData() {
        showDialog("数据获取中");

        // Page numbers start at 1, so this asks for the page after the last one loaded.
        AccountDataManager.instance().getMessageInfos(mPageIndex + 1, PAGE_SIZE, new AccountDataObserver() {
            @Override
            public void onGetMessageInfo(final List<MessageInfo> messageInfos, final int count, final String errorMsg) {
                super.onGetMessageInfo(messageInfos, count, errorMsg);
                dismissDialog();
                // Posted to the UI thread before the list views and the paging counters are
                // changed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (messageInfos != null) {
                            fillContent(messageInfos);
                            // The counter moves only after a page arrives, so a failed request
                            // asks for the same page next time.
                            mPageIndex++;
                            mTotalCount = count;
                        } else {
                            if (TextUtils.isEmpty(errorMsg))
                                showToast("获取数据失败");
                            else
                                showToast(errorMsg);
                        }
                    }
                });

            }
        });
    }

    /**
     * The first page creates the content holder and the adapter. Later pages are appended to that
     * same ListContent and the adapter is only notified.
     */
    private void fillContent(List<MessageInfo> messageInfos) {
        if (mListContent == null) {
            mListContent = new ListContent<>(messageInfos);
        } else {
            mListContent.addContents(messageInfos);
        }
        if (mMessageAdapter == null) {
            mMessageAdapter = new MessageAdapter(MessageActivity.this, mListContent);
            mListView.setAdapter(mMessageAdapter);
        } else {
            mMessageAdapter.notifyDataSetChanged();
        }
    }

}
