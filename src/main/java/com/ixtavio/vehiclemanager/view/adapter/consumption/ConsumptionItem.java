/*
 * Renders one ConsumeInfo as a list row: its numeric type picks an icon and a title pattern
 * holding the amount, and the description line is shown only when non-empty.
 */
package com.ixtavio.vehiclemanager.view.adapter.consumption;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.R;
import com.ixtavio.vehiclemanager.engine.account.beans.ConsumeInfo;
import com.ixtavio.vehiclemanager.view.adapter.base.ContentItem;

public class ConsumptionItem implements ContentItem {
    private View mRootView;
    private ImageView mImageView;
    private TextView mTitleText;
    private TextView mDescriptionText;

    ConsumptionItem(Context context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.item_listview_consumption, null);
        mImageView = (ImageView) mRootView.findViewById(R.id.consumption_record_image);
        mTitleText = (TextView) mRootView.findViewById(R.id.consumption_record_title);
        mDescriptionText = (TextView) mRootView.findViewById(R.id.consumption_record_description);
    }

    @Override
    public View getView() {
        return mRootView;
    }

    /**
     * A null record leaves the row as it was, which on a recycled view means the previous record's
     * content stays.
     */
    public void setContent(ConsumeInfo content) {
        if (content != null) {
            // Types 0, 1 and 5 (rental, fine, transfer) use money_b and types 2, 3 and 4 (online
            // top-up, top-up card, voucher) use money_a; the amount is inserted with %s, so a type
            // 2 amount of 50 reads as online top-up 50 yuan. Any other type sets neither icon nor
            // title.
            switch (content.getType()) {
                case 0:
                    mImageView.setImageResource(R.drawable.money_b);
                    mTitleText.setText(String.format("租车%s元", content.getAmount()));
                    break;
                case 1:
                    mImageView.setImageResource(R.drawable.money_b);
                    mTitleText.setText(String.format("罚金%s元", content.getAmount()));
                    break;
                case 2:
                    mImageView.setImageResource(R.drawable.money_a);
                    mTitleText.setText(String.format("在线充值%s元", content.getAmount()));
                    break;
                case 3:
                    mImageView.setImageResource(R.drawable.money_a);
                    mTitleText.setText(String.format("充值卡%s元", content.getAmount()));
                    break;
                case 4:
                    mImageView.setImageResource(R.drawable.money_a);
                    mTitleText.setText(String.format("代金券%s元", content.getAmount()));
                    break;
                case 5:
                    mImageView.setImageResource(R.drawable.money_b);
                    mTitleText.setText(String.format("转账%s元", content.getAmount()));
                    break;
            }
            // Empty or null descriptions hide the line; a non-empty one must also set VISIBLE,
            // since a reused row may have been hidden by an earlier record.
            if (TextUtils.isEmpty(content.getDescription())) {
                mDescriptionText.setVisibility(View.GONE);
            } else {
                mDescriptionText.setText(content.getDescription());
                mDescriptionText.setVisibility(View.VISIBLE);
            }

        }
    }

}
