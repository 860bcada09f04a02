/*
 * Binds a ListContent of MessageInfo records to message rows by overriding the two
 * CustomListAdapter hooks: createItem inflates a fresh MessageItem, and fillContent hands the
 * record at a position to that item's setContent.
 */
package com.ixtavio.vehiclemanager.view.adapter.message;

import android.content.Context;

import com.ixtavio.vehiclemanager.engine.account.beans.MessageInfo;
import com.ixtavio.vehiclemanager.view.adapter.base.CustomListAdapter;
import com.ixtavio.vehiclemanager.view.adapter.base.ListContent;

public class MessageAdapter extends CustomListAdapter<MessageItem, MessageInfo> {
    public MessageAdapter(Context context, ListContent<MessageInfo> data) {
        super(context, data);
    }

    @Override
    protected MessageItem createItem(Context context) {
        return new MessageItem(context);
    }

    @Override
    protected void fillContent(MessageItem item, int position, MessageInfo data) {
        item.setContent(data);
    }
}
