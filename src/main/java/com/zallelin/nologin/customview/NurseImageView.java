/*
 * Draws two lines of white text from string resources over the image, starting at 10% of the width
 * with baselines at 35% and 44% of the height. The text size is 13 times a scale factor taken from
 * the screen size against a 480x800 reference. onSizeChanged records the view size that onDraw
 * positions the text from.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.zallelin.nologin.R;

public class NurseImageView extends AppCompatImageView {
    /**
     * Scale from the 480x800 reference; init sets it before initPaints uses it, so the
     * constructors must keep that order.
     */
    protected float resolution_ratio = 0;
    Paint paint_text;
    float v_height;
    float v_width;

    public NurseImageView(Context context) {
        super(context);
        init();
        initPaints();
    }

    public NurseImageView(Context context, AttributeSet set) {
        super(context,set);
        init();
        initPaints();
    }
    public NurseImageView(Context context, AttributeSet set, int defStyleAttr) {
        super(context,set,defStyleAttr);
        init();
        initPaints();
    }

    private void init() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        // For example, a 1080x1920 screen gives 2.25 and 2.4; the smaller, 2.25, makes the text
        // 29.25px.
        float scoreWidth = w_screen / 480.0f;
        float scoreHeight = h_screen / 800.0f;
        resolution_ratio = Math.min(scoreWidth, scoreHeight);
    }

    private void initPaints() {
        paint_text = new Paint();
        paint_text.setAntiAlias(true);
        paint_text.setColor(getResources().getColor(R.color.white));
        paint_text.setTextSize(13 * resolution_ratio);
    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        v_height = h;
        v_width = w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn after the image, so it appears on top; each y value is a text
        // baseline.
        super.onDraw(canvas);
        canvas.drawText(getResources().getString(R.string.new_string11), v_width * 0.1f, v_height * 0.35f, paint_text);
        canvas.drawText(getResources().getString(R.string.new_string12), v_width * 0.1f, v_height * 0.44f, paint_text);
    }


}
