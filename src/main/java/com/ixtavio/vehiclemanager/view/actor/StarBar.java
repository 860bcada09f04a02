/*
 * Shows a rating as five star images, full ones first and then empty ones, and rebuilds the row on
 * each call to setStars. The constructor reads the full and empty images and an initial count from
 * XML attributes.
 */
package com.ixtavio.vehiclemanager.view.actor;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtavio.vehiclemanager.R;

/**
 * 星级展示条
 */
public class StarBar extends LinearLayout {
    private int mFullStarResourceID, mEmptyStarResourceID;
    private static final int STAR_COUNT = 5;

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.StarBar);
        // The full and empty star images default to yellow and grey.
        mFullStarResourceID = typeArray.getResourceId(R.styleable.StarBar_fullStar, R.drawable.star_yellow);
        mEmptyStarResourceID = typeArray.getResourceId(R.styleable.StarBar_emptyStar, R.drawable.star_grey);
        setStars(typeArray.getInteger(R.styleable.StarBar_stars, 0));
        typeArray.recycle();
    }

    /**
     * 设置星级数目
     * @param count 数目
     */
    public void setStars(int count) {
        // Old stars are removed first, so repeated calls replace the row instead of adding to it.
        // The count is clamped to 0..5: 7 gives five full stars, 3 gives three full and two empty,
        // and -1 gives five empty.
        removeAllViews();
        if (count > STAR_COUNT) {
            count = STAR_COUNT;
        } else if (count < 0) {
            count = 0;
        }
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView star = new ImageView(getContext());
            star.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (i < count) {
                star.setBackgroundResource(mFullStarResourceID);
            } else {
                star.setBackgroundResource(mEmptyStarResourceID);
            }
            addView(star);
        }
    }
}
