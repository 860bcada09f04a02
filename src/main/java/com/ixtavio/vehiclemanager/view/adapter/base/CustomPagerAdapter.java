package com.ixtavio.vehiclemanager.view.adapter.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base pager adapter whose pages are the views of items built by createItem; it redraws whenever
 * the ListContent changes. Subclasses supply getCount.
 */
public abstract class CustomPagerAdapter<ItemType extends ContentItem, ContentType> extends PagerAdapter {

    private Context mContext;
    private ListContent<ContentType> mListContent;

    public CustomPagerAdapter(Context context, ListContent<ContentType> listContent) {
        if (listContent == null) throw new NullPointerException();
        mContext = context;
        mListContent = listContent;
        mListContent.setObserver(new ListContent.ContentObserver() {
            @Override
            public void onContentChanged() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ItemType item = createItem(mContext, mListContent.getContent(position));
        container.addView(item.getView());
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem only hands out ItemType items.
        ItemType item = (ItemType) object;
        container.removeView(item.getView());
        destroyItem(item);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((ContentItem) object).getView();
    }

    /**
     * Every page is rebuilt after a content change, since an item is filled only when created.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    protected abstract ItemType createItem(Context context, ContentType content);

    protected abstract void destroyItem(ItemType item);
}
