/*
 * Inflates one rental row and writes an OrderInfo's name, total time, start date, end date and
 * amount into five text views that are found once in the constructor.
 */
package com.ixtavio.vehiclemanager.view.adapter.rent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.beans.OrderInfo;
import com.ixtavio.vehiclemanager.view.adapter.base.ContentItem;

public class RentItem implements ContentItem {
    private TextView mNameText;
    private TextView mDurationText;
    private TextView mStartDateText;
    private TextView mEndDateText;
    private TextView mAmountText;
    private View mRootView;

    /**
     * Every view id looked up here must exist in item_listview_rent, because findViewById returns
     * null for a missing id and the matching setText in setContent would then throw.
     */
    RentItem(Context context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.item_listview_rent, null);

        mNameText = (TextView) mRootView.findViewById(R.id.rent_name_text);
        mDurationText = (TextView) mRootView.findViewById(R.id.rent_duration_text);
        mStartDateText = (TextView) mRootView.findViewById(R.id.rent_start_date_text);
        mEndDateText = (TextView) mRootView.findViewById(R.id.rent_end_date_text);
        mAmountText = (TextView) mRootView.findViewById(R.id.rent_amount_text);
    }

    @Override
    public View getView() {
        return mRootView;
    }

    /**
     * Each field is copied as OrderInfo returns it. Only the amount is formatted, by string
     * concatenation with the 元 unit, so an amount of 15 shows as 15元.
     */
    void setContent(OrderInfo orderInfo) {
        mNameText.setText(orderInfo.getName());
        mDurationText.setText(orderInfo.getTotalTime());
        mStartDateText.setText(orderInfo.getStartDate());
        mEndDateText.setText(orderInfo.getEndDate());
        mAmountText.setText(orderInfo.getAmount() + "元");
    }
}
