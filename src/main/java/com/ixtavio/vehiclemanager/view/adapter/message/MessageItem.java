/*
 * Inflates one message row and fills its title, content and date text views from a MessageInfo;
 * the view references are looked up once in the constructor, so setContent only writes text.
 */
package com.ixtavio.vehiclemanager.view.adapter.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.beans.MessageInfo;
import com.ixtavio.vehiclemanager.view.adapter.base.ContentItem;

public class MessageItem implements ContentItem {
    private TextView mTitleText;
    private TextView mDateText;
    private TextView mContentText;
    private View mRootView;

    MessageItem(Context context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.item_listview_message, null);

        mTitleText = (TextView) mRootView.findViewById(R.id.message_title_text);
        mContentText = (TextView) mRootView.findViewById(R.id.message_content_text);
        mDateText = (TextView) mRootView.findViewById(R.id.message_date_text);
    }

    @Override
    public View getView() {
        return mRootView;
    }

    /**
     * The title comes from the numeric type: 0, 1 and 2 each pick a fixed label. Any other type
     * has no branch and no default, so the title keeps whatever text it held before, and content
     * and date are still written.
     */
    void setContent(MessageInfo messageInfo) {
        switch (messageInfo.getType()) {
            case 0:
                mTitleText.setText("系统通知");
                break;
            case 1:
                mTitleText.setText("维护通知");
                break;
            case 2:
                mTitleText.setText("报警通知");
                break;
        }

        mContentText.setText(messageInfo.getMessage());
        mDateText.setText(messageInfo.getCreatedDate());
    }
}
