/*
 * Adapts a ListContent to a list or grid widget: it registers itself as the content's observer so
 * every mutation triggers notifyDataSetChanged, and builds rows through the subclass's createItem
 * and fillContent hooks.
 */
package com.ixtavio.vehiclemanager.view.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class CustomListAdapter<ItemType extends ContentItem, ContentType> extends BaseAdapter {

    private Context mContext;
    private ListContent<ContentType> mListContent;

    public CustomListAdapter(Context context, ListContent<ContentType> listContent) {
        // A null content fails here at construction rather than on the first getCount.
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
    public int getCount() {
        return mListContent.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mListContent.getContent(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row's item is stored as the view's tag, so a recycled convertView is refilled
        // through the same item without inflating again.
        if (convertView == null) {
            ItemType item = createItem(mContext);
            convertView = item.getView();
            convertView.setTag(item);
        }
        fillContent((ItemType) convertView.getTag(), position, mListContent.getContent(position));
        return convertView;
    }

    protected abstract ItemType createItem(Context context);

    protected abstract void fillContent(ItemType item, int position, ContentType content);
}
