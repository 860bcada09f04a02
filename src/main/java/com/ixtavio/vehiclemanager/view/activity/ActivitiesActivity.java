/*
 * Lists activities either of one type, loaded page by page from ActivityManager, or as a ready
 * query result taken from the channel under "query_result" when the intent's "is_query" extra is
 * true. Every page is appended to one ListContent shown through one ExtensionAdapter. mPageIndex
 * counts loaded pages and mTotalCount holds the server's total, and together they decide whether
 * reaching the bottom asks for another page. Tapping a row fetches its details, puts them in the
 * channel as "detail_info" and opens ActivityDetailActivity.
 */
package com.ixtavio.vehiclemanager.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.extension.ActivityManager;
import com.ixtavio.vehiclemanager.engine.extension.ActivityObserver;
import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityDetailInfo;
import com.ixtavio.vehiclemanager.engine.extension.beans.ActivityInfo;
import com.ixtavio.vehiclemanager.view.actor.CommonTitle;
import com.ixtavio.vehiclemanager.view.adapter.base.ListContent;
import com.ixtavio.vehiclemanager.view.adapter.extension.ExtensionAdapter;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivitiesActivity extends BaseActivity {
	private static final int PAGE_SIZE = 10;
	private String mActivityTypeID;
	/**
	 * Number of pages loaded so far; the next request asks for page mPageIndex + 1, and it stays 0
	 * until a first page succeeds.
	 */
	private int mPageIndex;
	private int mTotalCount;
	private ListView mListView;
	private ListContent<ActivityInfo> mListContent;
	/**
	 * Set by the scroll trigger before it loads, so that only one scroll-driven request runs at a
	 * time; the request callback clears it.
	 */
	private AtomicBoolean mIsRequesting = new AtomicBoolean(false);
	/**
	 * Whether the list shows query results handed over through the channel
	 * instead of loading activities of a type page by page.
	 */
	private boolean mIsFromQuery;
	private ExtensionAdapter mExtensionAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activities);
		initComponent();
		mIsFromQuery = getIntent().getBooleanExtra("is_query", false);
		if(!mIsFromQuery) {
			mActivityTypeID = getIntent().getStringExtra("type_id");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isFirstOnResume()) {
			if(mIsFromQuery) {
				// A missing result leaves the list empty.
				List<ActivityInfo> queryResult = getChannelValue("query_result", null);
				if(queryResult != null) {
					fillContent(queryResult);
				}
			}
			else {
				refreshData();
			}
		}
		// A first page that failed is asked again when the screen comes back.
		else if (!mIsFromQuery && mPageIndex == 0) {
			refreshData();
		}
	}
	
	private void initComponent() {
		CommonTitle commonTitle = (CommonTitle) findViewById(R.id.title);
		commonTitle.setTitleOnClickListener(new CommonTitle.TitleOnClickListener() {
			
			@Override
			public void onRightClicked() {
				
			}
			
			@Override
			public void onLeftClicked() {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.activity_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDialog("数据获取中");
				// load the details, then open the detail screen
				ActivityManager.instance().getActivityDetailInfo(mListContent.getContent(position).getID(), new ActivityObserver() {
					@Override
					public void onGetActivityDetailInfo(ActivityDetailInfo detailInfo, String errorMessage) {
						dismissDialog();
						super.onGetActivityDetailInfo(detailInfo, errorMessage);
						if(detailInfo != null) {
							putChannelValue("detail_info", detailInfo);
							Intent detailIntent = new Intent(ActivitiesActivity.this, ActivityDetailActivity.class);
							startActivity(detailIntent);
						}
						else {
							if(TextUtils.isEmpty(errorMessage)) {
								showToast("获取数据失败");
							}
							else {
								showToast(errorMessage);
							}
						}
					}
				});
			}
		});
		if(!mIsFromQuery) {
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				// Reset on each scroll state change and cleared after a load starts, so the many
				// onScroll calls of one gesture trigger at most one load.
				private boolean isScrollStateChanged = true;
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					//limit load more event occur when scroll state changed
					isScrollStateChanged = true;
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Loads only when the last row is visible, a first page exists, fewer rows are
					// held than the server total and no request is running; for example, a total
					// of 25 with 20 rows from 2 pages asks for page 3.
					if(isScrollStateChanged && visibleItemCount + firstVisibleItem == totalItemCount && 
							mPageIndex > 0 && mListContent.getCount() < mTotalCount && mIsRequesting.compareAndSet(false, true)) {
						refreshData();
						isScrollStateChanged = false;
					}
				}
			});
		}
	}
	
	private void refreshData() {
		showDialog("数据获取中");
		// Pages are 1-based here: with nothing loaded, page 1 is requested.
		ActivityManager.instance().getActivityInfos(mActivityTypeID, mPageIndex + 1, PAGE_SIZE, new ActivityObserver() {
			@Override
			public void onGetActivityInfo(final List<ActivityInfo> activityInfos, final int count, final String errorInfo) {
				super.onGetActivityInfo(activityInfos, count, errorInfo);
				dismissDialog();
				// The list and counters are changed inside runOnUiThread, which runs the block at
				// once on the UI thread and otherwise posts it there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(activityInfos != null) {
							fillContent(activityInfos);
							// On failure mPageIndex is left unchanged, so the next attempt asks
							// for the same page.
							mPageIndex ++;
							mTotalCount = count;
						}
						else {
							if(TextUtils.isEmpty(errorInfo)) {
								showToast("获取数据失败");
							}
							else {
								showToast(errorInfo);
							}
						}
					}
				});
				mIsRequesting.lazySet(false);
			}
		});
	}

	/**
	 * The first call creates the content and the adapter; later calls append rows to the same
	 * content and only notify the adapter.
	 */
	private void fillContent(List<ActivityInfo> activityInfos) {
		if(mListContent == null) {
			mListContent = new ListContent<ActivityInfo>(activityInfos);
		}
		else {
			mListContent.addContents(activityInfos);
		}
		if(mExtensionAdapter == null) {
			mExtensionAdapter = new ExtensionAdapter(this, mListContent);
			mListView.setAdapter(mExtensionAdapter);
		}
		else {
			mExtensionAdapter.notifyDataSetChanged();
		}
	} 
}
