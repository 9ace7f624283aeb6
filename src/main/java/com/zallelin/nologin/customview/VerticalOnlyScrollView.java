/*
 * A ScrollView that hands horizontal drags and some vertical ones to its children, and scrolls
 * vertically only when the move is mainly vertical.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.zallelin.nologin.utils.Tools;

public class VerticalOnlyScrollView extends ScrollView {
    private float startx;
	float starty=0;

    public VerticalOnlyScrollView(Context context){
        super(context);
    }

    public VerticalOnlyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalOnlyScrollView(Context context, AttributeSet attrs,
    		int defStyle) {
    	super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			starty=ev.getY();
			startx=ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float endy=ev.getY();
			// Example: a press at (100,100) then a move to (100,130) gives 30 > 20, so the child
			// keeps the drag. The global Tools.NeedMove flag also forces pass-through.
			if(endy-starty>20||Tools.NeedMove)
				return false;
			float distanceX=Math.abs(ev.getX()-startx);
			float distanceY=Math.abs(ev.getY()-starty);
			// A move to (150,110) gives dx 50 over dy 10, so it stays with the child.
			if(distanceY<distanceX){
				return false;
			}
			break;

		default:
			break;
		}
        return super.onInterceptTouchEvent(ev);
    }
}
