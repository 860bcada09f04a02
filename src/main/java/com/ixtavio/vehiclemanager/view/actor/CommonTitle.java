/*
 * A title bar that inflates its layout into itself and sets up a left button, a right button and a
 * title text from XML attributes. The titleStyle bitmask decides which buttons get click handlers
 * and attribute values. Both handlers forward to one TitleOnClickListener that the owner sets
 * later. The public setters change text, images and visibility after inflation.
 */
package com.ixtavio.vehiclemanager.view.actor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtavio.vehiclemanager.R;

/**
 * 通用标题栏
 *
 */
public class CommonTitle extends FrameLayout {

	private Button mLeftButton;
	private Button mRightButton;
	private TextView mTitleText;

	/**
	 * May be null; both click handlers check it, so clicks before setTitleOnClickListener do
	 * nothing.
	 */
	private TitleOnClickListener mTitleOnClickListener;

	public CommonTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.actor_common_title, this);
		initComponent(context, attrs);
	}

	/**
	 * 设置监听器
	 * @param listener 监听器
	 */
	public void setTitleOnClickListener(TitleOnClickListener listener) {
		mTitleOnClickListener = listener;
	}

	/**
	 * 设置左侧按钮可见性
	 * @param visibility 可见性
	 */
	public void setLeftVisibility(int visibility) {
		mLeftButton.setVisibility(visibility);
	}

	/**
	 * 设置左侧按钮文字
	 * @param text 文字
	 */
	public void setLeftText(String text) {
		if(text != null) {
			mLeftButton.setText(text);
		}
	}

	/**
	 * 设置左侧按钮图片
	 * @param resourceID 资源ID
	 */
	public void setLeftResource(int resourceID) {
		// -1 is what initComponent passes when the leftDrawable attribute is absent, and then
		// nothing changes. Bounds come from the drawable's minimum size because
		// setCompoundDrawables draws with the bounds the drawable already has.
		if(resourceID != -1) {
			Drawable leftDrawable = getResources().getDrawable(resourceID);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
			mLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
		}
	}

	/**
	 * 设置右侧按钮可见性
	 * @param visibility 可见性
	 */
	public void setRightVisibility(int visibility) {
		mRightButton.setVisibility(visibility);
	}

	/**
	 * 设置右侧按钮文字
	 * @param text 文字
	 */
	public void setRightText(String text) {
		if(text != null) {
			mRightButton.setText(text);
		}
	}

	/**
	 * 设置右侧按钮图片
	 * @param resourceID 图片资源id
	 */
	public void setRightResource(int resourceID) {
		if(resourceID != -1) {
			Drawable rightDrawable = getResources().getDrawable(resourceID);
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
			// The drawable goes into the top slot of the right button, the second argument, so it
			// sits above the text.
			mRightButton.setCompoundDrawables(null, rightDrawable, null, null);
		}
	}

	/**
	 * 设置标题文字
	 * @param text 文字
	 */
	public void setTitleText(String text) {
		mTitleText.setText(text);
	}

	/**
	 * 初始化组件
	 * @param context 上下文
	 * @param attrs 自定义属性
     */
	private void initComponent(Context context, AttributeSet attrs) {
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.CommonTitle);
		// The style bitmask defaults to LEFT, which wires only the left button.
		int style = typeArray.getInteger(R.styleable.CommonTitle_titleStyle, TitleStyle.LEFT.style);

		mLeftButton = (Button) findViewById(R.id.common_title_left_btn);
		// Bitwise match, so style 3 (BOTH) wires both buttons and style 2 only the right one. An
		// unmatched button is still looked up but gets no handler, and its attributes are not
		// applied.
		if(TitleStyle.LEFT.match(style)) {
			mLeftButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mTitleOnClickListener != null) {
						mTitleOnClickListener.onLeftClicked();
					}
				}
			});
			setLeftText(typeArray.getString(R.styleable.CommonTitle_leftText));
			setLeftResource(typeArray.getResourceId(R.styleable.CommonTitle_leftDrawable, -1));
			// The attribute is read as a raw View visibility constant and defaults to VISIBLE.
			setLeftVisibility(typeArray.getInteger(R.styleable.CommonTitle_leftVisibility, View.VISIBLE));
		}

		mRightButton = (Button) findViewById(R.id.common_title_right_btn);
		if(TitleStyle.RIGHT.match(style)) {
			mRightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mTitleOnClickListener != null) {
						mTitleOnClickListener.onRightClicked();
					}
				}
			});
			setRightText(typeArray.getString(R.styleable.CommonTitle_rightText));
			setRightResource(typeArray.getResourceId(R.styleable.CommonTitle_rightDrawable, -1));
			setRightVisibility(typeArray.getInteger(R.styleable.CommonTitle_rightVisibility, View.VISIBLE));
		}

		mTitleText = (TextView) findViewById(R.id.common_title_text);
		String title = typeArray.getString(R.styleable.CommonTitle_titleText);
		if (title != null) {
			mTitleText.setText(title);
		}
		// Recycled only after every attribute is read; the array must not be used after this.
		typeArray.recycle();
	}

	/**
	 * Bit flags for titleStyle; match is true when any bit is shared, for example LEFT(1) & 3 = 1.
	 */
	private enum TitleStyle {
		LEFT(1), RIGHT(2), BOTH(3);

		private int style;

		TitleStyle(int style) {
			this.style = style;
		}

		private boolean match(int style) {
			return (this.style & style) != 0;
		}
	}

	/**
	 * 点击监听器
	 */
	public interface TitleOnClickListener {

		void onLeftClicked();
		void onRightClicked();

	}

}
