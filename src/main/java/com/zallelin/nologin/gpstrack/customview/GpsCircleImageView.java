/*
 * Draws a distance readout as text on top of the image: a title line, the distance number and a
 * unit label, stacked down the centre of the view. Text sizes scale with the screen through
 * resolution_ratio, which is computed once at construction. The view's size comes from rectf,
 * which onSizeChanged builds. The setters only store the distance and unit mode, and onDraw reads
 * them on each pass. The language reported by MyApplication.mLanguageUtils decides how the title
 * is placed and how large the unit label is drawn.
 */
package com.zallelin.nologin.gpstrack.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.service.MyApplication;

public class GpsCircleImageView extends AppCompatImageView {
    /**
     * Draws the title and unit label.
     */
    Paint paint_text = null;
    /**
     * Draws the distance number in the shared number typeface.
     */
    Paint paint_number;
    /**
     * Scale factor relative to a 480x800 screen; text sizes are multiplied by it.
     */
    protected float resolution_ratio = 0;

    /**
     * Holds the view bounds from the latest size change; onDraw takes all positions from it, so a
     * draw needs a size change first.
     */
    RectF rectf;
    private boolean distanceModeKM = true;
    /**
     * Distance in hundredths of the display unit; onDraw divides it by 100.
     */
    private float distance = 0.0f;

    public GpsCircleImageView(Context context) {
        super(context);
        // Every constructor computes the scale and then creates the paints, so both are ready
        // before the first draw.
        init();
        initPaints();
    }

    public GpsCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initPaints();
    }

    public GpsCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        initPaints();
    }

    private void initPaints() {
        paint_text = new Paint();
        paint_text.setAntiAlias(true);
        paint_text.setColor(getResources().getColor(R.color.white));
        paint_number = new Paint();
        paint_number.setAntiAlias(true);
        paint_number.setColor(getResources().getColor(R.color.white));
        paint_number.setTypeface(Common.typeface_number);
    }

    private void init() {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        float scoreWidth = (float) screenWidth / 480f;
        float scoreHeight = (float) screenHeight / 800f;
        // Using the smaller axis ratio keeps text within both dimensions; e.g. 1080x1920 gives
        // min(2.25, 2.4) = 2.25, so 24-unit text draws at 54 px.
        resolution_ratio = Math.min(scoreWidth, scoreHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rectangle starts at the origin, so only its width and height are used.
        rectf = new RectF(0, 0, w, h);
    }

    public void setDistance(float distance) {
        // The value is only stored and is shown at the next onDraw.
        this.distance = distance;
    }

    public void setDistanceModeKM(boolean distanceModeKM) {
        this.distanceModeKM = distanceModeKM;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint_text.setTextSize(24 * resolution_ratio);

        // For languages 1 and 7 the title starts at a fixed fraction of the width (0.4 and 0.45),
        // and the unit label keeps the 24-unit size. Other languages centre the title and draw the
        // unit label at 20 units.
        if (MyApplication.mLanguageUtils.getLanguage() == 1) {
            //Draw the title
            canvas.drawText(getResources().getString(R.string.gps_str8), rectf.width() * 0.4f, rectf.height() * 0.33f, paint_text);

            paint_number.setTextSize(55 * resolution_ratio);

            //Draw the distance
            String textDistance;
            // Mile mode multiplies the kilometre value by 0.6213, e.g. 1234 gives 12.34 km or 7.67
            // mi; the text follows the default locale's decimal format.
            if (distanceModeKM)
                textDistance = String.format("%.2f", distance / 100.0f);
            else
                textDistance = String.format("%.2f", distance / 100.0f * 0.6213f);

            float textDistanceWidth = paint_number.measureText(textDistance);
            // Horizontal centring is half the width minus half the measured text width. The y
            // values 0.33, 0.55 and 0.7 of the height are text baselines.
            canvas.drawText(textDistance, rectf.width() / 2 - textDistanceWidth / 2, rectf.height() * 0.55f, paint_number);


            paint_text.setTextSize(24 * resolution_ratio);

//        Draw "KM" or "MiLE"
            String kmText;
            if (distanceModeKM)
                kmText = getResources().getString(R.string.gps_str9);
            else
                kmText = getResources().getString(R.string.history_mile);

            // The width is measured after the size is set, so the centring matches the size the
            // label is drawn at.
            float kmTextWidth = paint_text.measureText(kmText);
            canvas.drawText(kmText, rectf.width() / 2 - kmTextWidth / 2, rectf.height() * 0.7f, paint_text);
        }else if (MyApplication.mLanguageUtils.getLanguage() == 7) {

            //Draw the title
            canvas.drawText(getResources().getString(R.string.gps_str8),rectf.width() * 0.45f, rectf.height() * 0.33f, paint_text);

            paint_number.setTextSize(55 * resolution_ratio);

            //Draw the distance
            String textDistance;
            if (distanceModeKM)
                textDistance = String.format("%.2f", distance / 100.0f);
            else
                textDistance = String.format("%.2f", distance / 100.0f * 0.6213f);

            float textDistanceWidth = paint_number.measureText(textDistance);
            canvas.drawText(textDistance, rectf.width() / 2 - textDistanceWidth / 2, rectf.height() * 0.55f, paint_number);


            paint_text.setTextSize(24 * resolution_ratio);

//        Draw "KM" or "MiLE"
            String kmText;
            if (distanceModeKM)
                kmText = getResources().getString(R.string.gps_str9);
            else
                kmText = getResources().getString(R.string.history_mile);

            float kmTextWidth = paint_text.measureText(kmText);
            canvas.drawText(kmText, rectf.width() / 2 - kmTextWidth / 2, rectf.height() * 0.7f, paint_text);
        } else {
            paint_number.setTextSize(20 * resolution_ratio);

            //Draw the title
            float today_textWidth = paint_text.measureText(getResources().getString(R.string.gps_str8));
            // The title uses the 24-unit size set at the top of onDraw, because paint_text is only
            // made smaller later in this branch.
            canvas.drawText(getResources().getString(R.string.gps_str8), rectf.width() / 2 - today_textWidth / 2, rectf.height() * 0.33f, paint_text);

            paint_number.setTextSize(55 * resolution_ratio);

            //Draw the distance
            String textDistance;
            if (distanceModeKM)
                textDistance = String.format("%.2f", distance / 100.0f);
            else
                textDistance = String.format("%.2f", distance / 100.0f * 0.6213f);

            float textDistanceWidth = paint_number.measureText(textDistance);
            canvas.drawText(textDistance, rectf.width() / 2 - textDistanceWidth / 2, rectf.height() * 0.55f, paint_number);


            // The smaller unit label in this branch is set before measuring, so its centring stays
            // correct.
            paint_text.setTextSize(20 * resolution_ratio);

//        Draw "KM" or "MiLE"
            String kmText;
            if (distanceModeKM)
                kmText = getResources().getString(R.string.gps_str9);
            else
                kmText = getResources().getString(R.string.history_mile);

            float kmTextWidth = paint_text.measureText(kmText);
            canvas.drawText(kmText, rectf.width() / 2 - kmTextWidth / 2, rectf.height() * 0.7f, paint_text);
        }
    }
}
