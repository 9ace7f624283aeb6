/*
 * Draws a ring bitmap stretched over the whole view, a pointer bitmap turned toward one of four
 * directions and placed at fixed fractions of the view, and a centred score number above a caption
 * string. onSizeChanged works out the ring bounds and the four pointer rectangles from the view
 * size. onDraw picks one rectangle by pointerDirection, and drawScore centres the text with the
 * two paints. setPointerDirection also sets both paint colours, so the text keeps the Paint
 * default colour until it is called. setScore redraws at once; setPointerDirection does not.
 */
package com.zallelin.nologin.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.zallelin.nologin.R;

public class RingScoreView extends BaseCustomView {
    /**
     * Direction codes for setPointerDirection; a value other than these four matches none of the
     * branches in setPointerDirection or onDraw.
     */
    public static final int TOP=0;
    public static final int LEFT=1;
    public static final int BOTTOM=2;
    public static final int RIGHT=3;
    RectF rectf_ring;
    RectF rectf_pointer_top,rectf_pointer_left,rectf_pointer_bottom,rectf_pointer_right;
    /**
     * Side of the square pointer box, 8% of the view width, so its height follows the width too.
     */
    float pointer_width,pointer_height;
    float v_width,v_height;
    Paint paint_scoreNumber,paint_score;
    private int pointerDirection=BOTTOM;
    private int score=0;
    public RingScoreView(Context context) {
        super(context);
        initPaints();
    }

    public RingScoreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
    public RingScoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints(){
        paint_scoreNumber=new Paint();
        paint_scoreNumber.setAntiAlias(true);
        // Both text sizes are multiplied by resolution_ratio from the base class, so the 65 and 30
        // base sizes scale with the screen.
        paint_scoreNumber.setTextSize(65*resolution_ratio);
        paint_scoreNumber.setFakeBoldText(true);

        paint_score=new Paint();
        paint_score.setAntiAlias(true);
        paint_score.setTextSize(30*resolution_ratio);
    }
    /**
     * Each direction gets one colour resource for both number and caption: TOP color_text1, LEFT
     * color_text2, RIGHT color_text3, BOTTOM color_text4; no invalidate is issued here.
     */
    public void setPointerDirection(int pointerDirection){
        this.pointerDirection=pointerDirection;
        if (pointerDirection==TOP){
            paint_scoreNumber.setColor(getResources().getColor(R.color.color_text1));
            paint_score.setColor(getResources().getColor(R.color.color_text1));
        }else if (pointerDirection==LEFT){
            paint_scoreNumber.setColor(getResources().getColor(R.color.color_text2));
            paint_score.setColor(getResources().getColor(R.color.color_text2));
        }else if (pointerDirection==BOTTOM){
            paint_scoreNumber.setColor(getResources().getColor(R.color.color_text4));
            paint_score.setColor(getResources().getColor(R.color.color_text4));
        }else if (pointerDirection==RIGHT){
            paint_scoreNumber.setColor(getResources().getColor(R.color.color_text3));
            paint_score.setColor(getResources().getColor(R.color.color_text3));
        }
    }
    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        v_height=h;
        v_width=w;
        // Example with a 500x500 view: the pointer is 40x40, and the bottom pointer box runs from
        // (230,345) to (270,385).
        pointer_width=v_width*0.08f;
        pointer_height=pointer_width;
        rectf_ring=new RectF(0,0,w,h);
        rectf_pointer_left=new RectF();
        rectf_pointer_left.left=v_width*0.24f;
        rectf_pointer_left.top=v_height*0.46f;
        rectf_pointer_left.right=rectf_pointer_left.left+pointer_width;
        rectf_pointer_left.bottom=rectf_pointer_left.top+pointer_height;
        rectf_pointer_top=new RectF();
        rectf_pointer_top.left=v_width*0.45f;
        rectf_pointer_top.top=v_height*0.24f;
        rectf_pointer_top.right=rectf_pointer_top.left+pointer_width;
        rectf_pointer_top.bottom=rectf_pointer_top.top+pointer_height;
        rectf_pointer_right=new RectF();
        rectf_pointer_right.left=v_width*0.68f;
        rectf_pointer_right.top=v_height*0.45f;
        rectf_pointer_right.right=rectf_pointer_right.left+pointer_width;
        rectf_pointer_right.bottom=rectf_pointer_right.top+pointer_height;
        rectf_pointer_bottom=new RectF();
        rectf_pointer_bottom.left=v_width*0.46f;
        rectf_pointer_bottom.top=v_height*0.69f;
        rectf_pointer_bottom.right=rectf_pointer_bottom.left+pointer_width;
        rectf_pointer_bottom.bottom=rectf_pointer_bottom.top+pointer_height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is decoded on every draw, and the null source rectangle stretches the whole
        // bitmap to the view bounds.
        Bitmap map=BitmapFactory.decodeResource(getContext().getResources(),R.mipmap.heart_plus_history_ring);
        canvas.drawBitmap(map,null,rectf_ring,null);
        Matrix matrix=new Matrix();
        // An identity scale leaves the mapped rectangle unchanged, and each mapRect runs before
        // postRotate, so the rotation turns only the pointer image and never moves the chosen box.
        matrix.setScale(1f,1f);
        RectF rectf_pointer = null;
        if (pointerDirection==TOP){
            matrix.mapRect(rectf_pointer_top);
            rectf_pointer=rectf_pointer_top;
        }else if (pointerDirection==LEFT){
            matrix.mapRect(rectf_pointer_left);
            rectf_pointer=rectf_pointer_left;
            matrix.postRotate(-90);
        }else if (pointerDirection==RIGHT){
            matrix.mapRect(rectf_pointer_right);
            matrix.postRotate(90);
            rectf_pointer=rectf_pointer_right;
        }else if (pointerDirection==BOTTOM){
            matrix.mapRect(rectf_pointer_bottom);
            matrix.postRotate(180);
            rectf_pointer=rectf_pointer_bottom;
        }

        Bitmap map_pointer=BitmapFactory.decodeResource(getContext().getResources(),R.mipmap.heart_plus_history_pointer);
        // The matrix, now holding the rotation, is baked into a new bitmap, which is then
        // stretched into the square pointer box.
        Bitmap b=Bitmap.createBitmap(map_pointer,0,0,
                map_pointer.getWidth(),map_pointer.getHeight(),matrix,true);
        canvas.drawBitmap(b,null,rectf_pointer,null);
        drawScore(canvas);
    }

    private void drawScore(Canvas canvas){
        String text=score+"";
        // The x position is half the view width minus half the text width, e.g. (500/2) − (80/2) =
        // 210; the baselines sit at 54% and 65% of the height.
        float score_width=paint_scoreNumber.measureText(text);
        canvas.drawText(text,v_width/2f-score_width/2f,v_height*0.54f,paint_scoreNumber);
        String text_score=getResources().getString(R.string.new_string16);
        float text_width=paint_score.measureText(text_score);
        canvas.drawText(text_score,v_width/2f-text_width/2f,v_height*0.65f,paint_score);
    }
}
