/*
 * A date dialog cut down to picking a year: it hides the month and day columns, shows the chosen
 * year in the title and keeps the year between a minimum and a maximum. onDateChanged tracks the
 * picked values, and the positive button passes them to the caller's listener.
 */
package com.ixtavio.vehiclemanager.view.actor;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

public class YearPickerDialog extends DatePickerDialog {

	private int mMaxYear;
	private int mMinYear;
	private int mCurrentYear;
	private int mCurrentMonth;
	private int mCurrentDayOfMonth;
	private int mYear;
	private int mMonth;
	private int mDayOfMonth;

	DatePicker mView;

	/*
		可以用来选择年份
		@param monthOfYear 月份
		@param dayOfMonth 月份天数
		@callBack onDateSet 只在点击确定按钮的时候才会回调
		@minYear 可选择的最小年
		@maxYear 可选择的最大年
	 */
    public YearPickerDialog(Context context, final OnDateSetListener callBack, int currentYear,
							int maxYear, int minYear, int monthOfYear, int dayOfMonth) {

		// The base dialog gets a null listener, so the caller's callback is reached only through
		// the positive button set below. Note that the parameter order puts maxYear before
		// minYear.
		super(context, null, currentYear, monthOfYear, dayOfMonth);

        setTitle(currentYear+"年");

        setButton(DialogInterface.BUTTON_POSITIVE, "确定", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reports the values last tracked by onDateChanged, with a null view. Until the
				// picker changes they are the initial year, month and day.
				callBack.onDateSet(null, mYear, mMonth, mDayOfMonth);
			}
		});

		mYear = currentYear;
		mMonth = monthOfYear;
		mDayOfMonth = dayOfMonth;
		mMaxYear = maxYear;
		mMinYear = minYear;
		mCurrentYear = currentYear;
		mCurrentMonth = monthOfYear;
		mCurrentDayOfMonth = dayOfMonth;

		//隐藏月份和日期的选择
		((ViewGroup)((ViewGroup)getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(1)
				.setVisibility(View.GONE);
		((ViewGroup)((ViewGroup)getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(2)
				.setVisibility(View.GONE);
    }

	/*
		年份变化，超出范围时限制在最小年和最大年之间
	 */
    @Override
	public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {

        super.onDateChanged(view, year, month, dayOfMonth);
        setTitle(year+"年");

		mYear = year;
	    mMonth = month;
	    mDayOfMonth = dayOfMonth;

	    // With a maximum of 2020, scrolling to 2022 resets the picker to 2020 with the starting
	    // month and day and sets mYear to 2020, while mMonth and mDayOfMonth keep the values just
	    // reported. Passing this to init keeps these checks running on later changes.
	    if (view.getYear() > mMaxYear) {
			view.init(mMaxYear, mCurrentMonth, mCurrentDayOfMonth, this);
			mYear = mMaxYear;
	    }

		if (view.getYear() < mMinYear) {
			view.init(mMinYear, mCurrentMonth, mCurrentDayOfMonth, this);
			mYear = mMinYear;
		}

	    mView = view;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);

	}

}
