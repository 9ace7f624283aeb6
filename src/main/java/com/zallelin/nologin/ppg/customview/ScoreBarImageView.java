/*
 * Draws a horizontal score bar with a marker above it that shows where the current score falls,
 * four coloured grade labels below the bar, and the three threshold numbers between those labels.
 * onSizeChanged works out every rectangle and text coordinate from the view size, then places the
 * marker through computeIndexingPosition. setScore repeats that placement once the sizes exist and
 * requests a redraw. Scores are clamped to minValue..maxValue, and a score exactly equal to mid,
 * better or best snaps the marker to a fixed quarter point of the bar. leftLittleValue chooses
 * whether small scores sit at the left end or the right end.
 */
package com.zallelin.nologin.ppg.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zallelin.nologin.R;
import com.zallelin.nologin.customview.BaseCustomView;
import com.zallelin.nologin.service.MyApplication;

/**
 * 评分条
 * 
 */

public class ScoreBarImageView extends BaseCustomView {

	/**
	 * Pixel insets of the bar from the view's left and right edges; the left inset is also added
	 * to the x1..x3 snap points so they line up with the bar.
	 */
	private static final float LEFT_PADDING=15f;
	private static final float RIGHT_PADDING=15f;
	/**
	 * Pixel gap from the bar's bottom edge to the shared baseline of the labels and the threshold
	 * numbers.
	 */
	private static final float TEXT_TOPMARGIN=50f;
	
	/**
	 * 定义了5个文字的位置
	 */
	float text_x1, text_x2, text_x3, text_x4, text_y;
	/**
	 * Baseline x positions of the three threshold numbers, drawn between the grade labels.
	 */
	float midText_x, betterText_x, bestText_x;
	
	Paint paint_text ;
	
	float v_width, v_height;
	float indexing_width, indexing_height;
	/**
	 * Marker centres used for scores equal to mid, better and best: one, two and three quarters of
	 * the bar width past the left inset.
	 */
	float x1, x2, x3;
	
	Paint paint_bg;

	RectF rectf_scorebar = null;
	RectF rectf_indexing = null;
	RectF rectf_view = null;
	
	/**
	 * Thresholds that are drawn under the bar and matched exactly against the score; their setters
	 * neither recompute the marker nor redraw, so a change shows at the next setScore or size
	 * change.
	 */
	int mid = 50;
	int better = 30;
	int best = 10;

	private int score = 30; // 评分值
	/**
	 * true puts minValue at the bar's left end; false mirrors the scale so minValue sits at the
	 * right end.
	 */
	boolean leftLittleValue = true;
	/**
	 * Clamping bounds for score and the span mapped onto the bar width; with the defaults, one
	 * unit is 1/40 of the bar.
	 */
	private int maxValue = 55;
	private int minValue = 15;
	
	/**
	 * Hides only the marker; the bar, labels and numbers are still drawn.
	 */
	boolean mIsShowIndex=true;


	public ScoreBarImageView(Context context) {
		super(context);
		initPaints();
	}

	public ScoreBarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	public ScoreBarImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void initPaints() {
		paint_text = new Paint();
		paint_text.setAntiAlias(true);
		// Language code 1 gets the larger text size; both sizes are scaled by the base class's
		// resolution_ratio.
		if(MyApplication.mLanguageUtils.getLanguage()==1){
			paint_text.setTextSize(18*resolution_ratio);
		}else{
			paint_text.setTextSize(14*resolution_ratio);
		}
		
		
	
		paint_bg = new Paint();
		paint_bg.setAntiAlias(true);
		paint_bg.setColor(getResources().getColor(R.color.lightpink));
	}
	
	public void setMid(int mid) {
		this.mid = mid;
	}
	
	public void setBetter(int better) {
		this.better = better;
	}
	
	public void setBest(int best) {
		this.best = best;
	}

	/**
	 * 设置评分值
	 */
	public void setScore(int score) {
		this.score = score;
		// Before the first onSizeChanged the rectangles do not exist, so the score is only stored
		// here and is placed once the size is known.
		if(rectf_indexing != null){
			computeIndexingPosition(); // 计算指标图标的位置
		}
		invalidate();
	}
	
	public void setLeftLittleValue(boolean leftLittleValue){
		this.leftLittleValue = leftLittleValue;
	}
	
	public void setMaxValue(int maxValue){
		this.maxValue = maxValue;
	}
	
	public void setMinValue(int minValue){
		this.minValue = minValue;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		v_width = w;
		v_height = h;

		rectf_view = new RectF(0, 0, v_width, v_height);

		// 计算评分进度条的矩形位置
		rectf_scorebar = new RectF(LEFT_PADDING, 0.4f * v_height, v_width-RIGHT_PADDING, 0.6f
				* v_height);

		// 计算标注图标的矩形位置
		indexing_width = 0.05f * v_width;
		// The marker is 5% of the view wide and a quarter of its height tall, resting on the bar's
		// top edge; its starting x is replaced by computeIndexingPosition.
		indexing_height = v_height * 0.25f;
		rectf_indexing = new RectF(rectf_scorebar.left + indexing_width, rectf_scorebar.top
				- indexing_height, rectf_scorebar.left + indexing_width * 2f, rectf_scorebar.top);

		text_y = rectf_scorebar.bottom + TEXT_TOPMARGIN;
		x1 = rectf_scorebar.width() * 0.25f+LEFT_PADDING;
		x2 = rectf_scorebar.width() * 0.5f+LEFT_PADDING;
		x3 = rectf_scorebar.width() * 0.75f+LEFT_PADDING;

	    // Grade label positions are fractions of the view width, tuned separately for language
	    // code 1; the threshold numbers use the same fractions in both cases.
	    if(MyApplication.mLanguageUtils.getLanguage() == 1){
			text_x1 = 0.11f * v_width;
			text_x2 = 0.36f * v_width;
			text_x3 = 0.60f * v_width;
			text_x4 = 0.84f * v_width;

			midText_x = 0.23f * v_width;
			betterText_x = 0.48f * v_width;
			bestText_x = 0.72f * v_width;
		}else{
			text_x1 = 0.095f * v_width;
			text_x2 = 0.31f * v_width;
			text_x3 = 0.58f * v_width;
			text_x4 = 0.80f * v_width;

			midText_x = 0.23f * v_width;
			betterText_x = 0.48f * v_width;
			bestText_x = 0.72f * v_width;
		}

		computeIndexingPosition(); // 计算指标图标的位置
	}

	/**
	 * 计算指标图标的位置
	 */
	private void computeIndexingPosition() {
		// Clamping writes back to the field, so the stored score itself changes; with the
		// defaults, setScore(70) leaves score at 55.
		if (score < minValue) {
			score = minValue;
		} else if (score > maxValue) {
			score = maxValue;
		}
		if(leftLittleValue){//左值小，右值大
			float rate;

			// Exact threshold matches take priority over the linear mapping; with the defaults,
			// score 30 equals better and the marker centres on x2, half the bar width past the
			// inset.
			if (score == mid) {
				rate = x1;
			} else if (score == better) {
				rate = x2;
			} else if (score == best) {
				rate = x3;
			} else {
				// After clamping, this integer division gives 1 only when score equals a positive
				// maxValue, and that case is held at 0.95 so the marker stays inside the bar.
				if(score/maxValue >= 1){
					rate = 0.95f;
				}else{
					// Example with the defaults: score 40 gives (40 - 15) / 40 = 0.625, plus 0.02
					// = 0.645; on a 300 px bar starting at 15 that is 208.5 px.
					rate = (float)(score - minValue) / (maxValue - minValue);
				}
				rate += 0.02;
				rate *= rectf_scorebar.width();
				rate+=rectf_scorebar.left;

			}

			// rate is the marker's centre; the rectangle keeps its width and is shifted left by
			// half of it, so a 16.5 px marker at 208.5 spans 200.25 to 216.75.
			float width = rectf_indexing.width();
			rectf_indexing.left = rate;
			rectf_indexing.right = rectf_indexing.left + width;
			rectf_indexing.left = rectf_indexing.left - (width / 2);
			rectf_indexing.right = rectf_indexing.right - (width / 2);
		}else{
			float rate;

			if (score == mid) {
				rate = x1;
			} else if (score == better) {
				rate = x2;
			} else if (score == best) {
				rate = x3;
			} else {
				if(score/maxValue > 1){
					rate = 1;
				}else{
					rate =(float) (score - minValue) / (maxValue - minValue);
				}


				// Mirrored scale: minValue maps to 1, which is capped at 0.95 and then moved 0.02
				// left; score 15 ends at 0.93 of the bar width, score 55 at -0.02.
				rate = 1- rate ;

				if(rate > 0.95f){
					rate = 0.95f;
				}
				rate -= 0.02;
				rate *= rectf_scorebar.width();
				rate+=rectf_scorebar.left;

			}

			// Same centring as in the left-to-right branch.
			float width = rectf_indexing.width();
			rectf_indexing.left = rate;
			rectf_indexing.right = rectf_indexing.left + width;
			rectf_indexing.left = rectf_indexing.left - (width / 2);
			rectf_indexing.right = rectf_indexing.right - (width / 2);
		}

	}
	public void isShowIndex(boolean mIsShowIndex){
		this.mIsShowIndex=mIsShowIndex;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// 加载评价进度条的位图
		Bitmap bitmap_bar = BitmapFactory.decodeResource(this.getContext().getResources(),
				R.mipmap.ppg_icon_scorebar);
		// 加载标注图标的位图
		Bitmap bitmap_indexing = BitmapFactory.decodeResource(this.getContext().getResources(),
				R.mipmap.ppg_icon_indexing);

		// 绘制评价进度条
		canvas.drawBitmap(bitmap_bar, null, rectf_scorebar, null);
		// 绘制标注图标
		if(mIsShowIndex){
			canvas.drawBitmap(bitmap_indexing, null, rectf_indexing, null);
		}


		// 绘制等级的标注
		paint_text.setColor(getResources().getColor(R.color.ppg_socreBarColor1));
		// One Paint is shared by all labels, so its colour is set again before each label is
		// drawn.
		canvas.drawText(getResources().getString(R.string.ppg_str5), text_x1, text_y, paint_text);
		paint_text.setColor(getResources().getColor(R.color.ppg_socreBarColor2));
		canvas.drawText(getResources().getString(R.string.ppg_str4), text_x2, text_y, paint_text);
		paint_text.setColor(getResources().getColor(R.color.ppg_socreBarColor3));
		canvas.drawText(getResources().getString(R.string.ppg_str3), text_x3, text_y, paint_text);
		paint_text.setColor(getResources().getColor(R.color.ppg_socreBarColor4));
		canvas.drawText(getResources().getString(R.string.ppg_str2), text_x4, text_y, paint_text);

		paint_text.setColor(getResources().getColor(R.color.color_line));

		// The numbers are drawn from the current field values, so setMid, setBetter and setBest
		// change the text at the next redraw.
		canvas.drawText(""+mid, midText_x, text_y, paint_text);
		canvas.drawText(""+better, betterText_x, text_y, paint_text);
		canvas.drawText(""+best, bestText_x, text_y, paint_text);
	}

}
