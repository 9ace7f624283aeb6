package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText with a clear icon at its right end, shown while it has focus and text; a touch
 * released on the icon empties the field. Focus changes are also passed to an
 * onMyFocusChangeListener.
 */
public class EditTextWithDelete extends EditText {

	public interface onMyFocusChangeListener {
		void onFocusChange(boolean hasFocus, View view);
	}

	private Drawable deleteDrawable;
	private onMyFocusChangeListener focusChangeListener;

	public EditTextWithDelete(Context context) {
		super(context);
		init();
	}

	public EditTextWithDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextWithDelete(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		deleteDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// As tall as the text.
		int size = (int) getTextSize();
		deleteDrawable.setBounds(0, 0, size, size);
		updateDeleteIcon();
	}

	public void setFocusChangeListener(onMyFocusChangeListener listener) {
		this.focusChangeListener = listener;
	}

	private void updateDeleteIcon() {
		boolean visible = isFocused() && length() > 0;
		Drawable[] drawables = getCompoundDrawables();
		if ((drawables[2] != null) != visible) {
			setCompoundDrawables(drawables[0], drawables[1], visible ? deleteDrawable : null, drawables[3]);
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateDeleteIcon();
		if (focusChangeListener != null) {
			focusChangeListener.onFocusChange(focused, this);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Also called from the EditText constructor, before init().
		if (deleteDrawable != null) {
			updateDeleteIcon();
		}
	}

	/**
	 * A touch released on the icon (the width of the icon left of the right padding) clears the
	 * text.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == deleteDrawable) {
			float right = getWidth() - getPaddingRight();
			if (event.getX() >= right - deleteDrawable.getBounds().width() && event.getX() <= right) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}
}
