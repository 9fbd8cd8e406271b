/*
 * Captures freehand strokes on an offscreen bitmap and can export them, optionally cropped to the
 * drawn area. Touch-down starts a new path, moves extend it with smoothed quadratic segments, and
 * touch-up paints the path into the cache bitmap and empties it; onDraw shows the cache with the
 * stroke in progress on top. The cache bitmap and its canvas are created in onSizeChanged, so
 * touch-up, clearing and export rely on the view having been laid out first.
 */
package com.lorneza.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("ClickableViewAccessibility")
public class LinePathView extends View {

	private static final String TAG = LinePathView.class.getSimpleName();

    /**
     * Shared by stroke drawing and by the bitmap blit in onDraw; colour and width changes apply to
     * it at once, including to the stroke in progress.
     */
    private final Paint mGesturePaint = new Paint();
    /**
     * Holds only the stroke under the finger; it is baked into the cache and reset on ACTION_UP.
     */
    private final Path mPath = new Path();

    /**
     * Last point accepted into the path, used as the control point of the next quadratic segment.
     */
    private float mX, mY;
    
    /**
     * Set on the first ACTION_MOVE, not on ACTION_DOWN, so a tap alone does not count as drawing;
     * reset by clear and onSizeChanged.
     */
    private boolean isTouched = false;
    private int mPaintWidth = 10;

	private int mPenColor = Color.BLACK;
	/**
	 * Colour filled into the cache and the colour clearBlank treats as empty when cropping.
	 */
	private int mBackColor = Color.TRANSPARENT;
	/**
	 * Offscreen canvas over cachebBitmap holding all finished strokes; both are recreated at the
	 * new size on every size change, which discards earlier drawing.
	 */
	private Canvas cacheCanvas;
	private Bitmap cachebBitmap;

	private TouchListener mTouchListener = null;

	public LinePathView(Context context) {
		super(context);
		init(context);
	}

	public LinePathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LinePathView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * <p>初始化参数</p>
	 *
	 * @param context
	 */
	public void init(Context context) {
		mGesturePaint.setAntiAlias(true);
		// STROKE style makes paths render as lines rather than filled shapes.
		mGesturePaint.setStyle(Paint.Style.STROKE);
		mGesturePaint.setStrokeWidth(mPaintWidth);
		mGesturePaint.setColor(mPenColor);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// getWidth and getHeight equal w and h here; createBitmap throws if either is zero.
		cachebBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(cachebBitmap);
		cacheCanvas.drawColor(mBackColor);
		isTouched = false;
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is compared unmasked, so secondary-pointer actions match no case and only
        // trigger a redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
		    	isTouched = true;
                touchMove(event);
                break;
            case MotionEvent.ACTION_UP:
            	// The stroke must be committed to the cache before the reset, or it would vanish
            	// at the next onDraw.
            	cacheCanvas.drawPath(mPath, mGesturePaint);
    			mPath.reset();
                break;
        }
        invalidate();
        // Returning true keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	canvas.drawBitmap(cachebBitmap, 0, 0, mGesturePaint);
    	canvas.drawPath(mPath, mGesturePaint);
    }   
   
    private void touchDown(MotionEvent event) {
	    if (mTouchListener != null) {
		    // The listener runs before the previous path is reset and the new stroke begins.
		    mTouchListener.onTouch();
	    }
        mPath.reset();
        float x = event.getX();
        float y = event.getY();

        mX = x;
        mY = y;
        mPath.moveTo(x, y);
    }

    private void touchMove(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        final float previousX = mX;
        final float previousY = mY;
        
        final float dx = Math.abs(x - previousX);
        final float dy = Math.abs(y - previousY);
    	// Moves under 3 pixels on both axes are skipped and mX/mY stay put, so small jitter
    	// accumulates: from (10,10), a move to (12,11) is ignored, a move to (14,11) adds a
    	// segment.
    	if (dx >= 3 || dy >= 3) {
            // The previous point is the control and the midpoint the end, e.g. previous (10,10)
            // and new (14,12) end the segment at (12,11); the next segment starts there, so the
            // chain is smooth, and the last half-segment to the final point is not added.
            float cX = (x + previousX) / 2;
    		float cY = (y + previousY) / 2;
    		mPath.quadTo(previousX, previousY, cX, cY);
    		mX = x;
    		mY = y;
        }
    }
    
    /**
     * <p>清除画板</p>
     */
    public void clear() {
    	// Does nothing before the first layout, when no cache exists yet.
    	if(null!=cacheCanvas){    		
	    	isTouched = false;
	    	mGesturePaint.setColor(mPenColor);
	    	// SRC mode replaces every pixel with mBackColor, including its alpha.
	    	cacheCanvas.drawColor(mBackColor, PorterDuff.Mode.SRC);
	    	mGesturePaint.setColor(mPenColor);
	        invalidate();
    	}
    }
    
    /**
     * <p>保存画板</p>
     *
     * @param clearBlank
     * @param blank
     * @return
     */
    public Bitmap creatBitmap(boolean clearBlank, int blank){
    	// Copies the full cache with an identity matrix, so the result has the view's size and
    	// holds only finished strokes.
    	Matrix matrix = new Matrix();
    	Bitmap bitmap= Bitmap.createBitmap(cachebBitmap, 0, 0, getWidth(), getHeight(),
                matrix, true);
    	if(clearBlank){
    		bitmap=clearBlank(bitmap, blank);
    	}    	
    	return bitmap;
    }
	
    /**
     * <p>获取画板的位图</p>
     *
     * @return
     */
	public Bitmap getBitMap() {
		// Snapshots what the view renders, including the live path; the copy is made before
		// caching is turned off, and null is returned if no cache could be built.
		setDrawingCacheEnabled(true);
		buildDrawingCache();
		Bitmap cache = getDrawingCache();
		Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
		setDrawingCacheEnabled(false);
		return bitmap;
	}
	 /** 
     * 去除bitmap的背景色区域 
     *  
     * @param bmp 
     * @param blank
     * @return 
     */  
	private Bitmap clearBlank(Bitmap bmp, int blank) {
		// Finds the box of pixels differing from mBackColor by scanning rows from top and bottom
		// and columns from left and right, each scan stopping at its first hit, then widens it by
		// blank pixels within the bitmap.
		final int HEIGHT = bmp.getHeight();
		final int WIDTH = bmp.getWidth();
		// An edge stays 0 when its scan finds nothing; on a blank bitmap all four stay 0 and the
		// crop is a (blank+1)-pixel square at the corner.
		int top = 0;
		int left = 0;
		int right = 0;
		int bottom = 0;
		boolean isStop = false;
		int[] pixs = new int[WIDTH];
		for (int y = 0; y < HEIGHT; y++) {
			bmp.getPixels(pixs, 0, WIDTH, 0, y, WIDTH, 1);
			for (int pix : pixs) {
				if (pix != mBackColor) {
					top = y;
					isStop = true;
					break;
				}
			}
			if (isStop) {
				break;
			}
		}
		isStop = false;
		for (int y = (HEIGHT - 1); y >= 0; y--) {
			bmp.getPixels(pixs, 0, WIDTH, 0, y, WIDTH, 1);
			for (int pix : pixs) {
				if (pix != mBackColor) {
					bottom = y;
					isStop = true;
					break;
				}
			}
			if (isStop) {
				break;
			}
		}
		isStop = false;
		// Column scans reuse a buffer sized to the height; stride 1 packs one pixel per row into
		// consecutive entries.
		pixs = new int[HEIGHT];
		for (int x = 0; x < WIDTH; x++) {
			bmp.getPixels(pixs, 0, 1, x, 0, 1, HEIGHT);
			for (int pix : pixs) {
				if (pix != mBackColor) {
					left = x;
					isStop = true;
					break;
				}
			}
			if (isStop) {
				break;
			}
		}
		isStop = false;
		for (int x = (WIDTH - 1); x >0; x--) {
			bmp.getPixels(pixs, 0, 1, x, 0, 1, HEIGHT);
			for (int pix : pixs) {
				if (pix != mBackColor) {
					right = x;
					isStop = true;
					break;
				}
			}
			if (isStop) {
				break;
			}
		}
		int paddingLeft =  0;
		int paddingTop =  0;
		int paddingRight =  0;
		int paddingBottom =0;
		// Negative padding counts as none.
		if(blank<0){
			blank=0;
		}
		// Start edges clamp to 0 and end edges are exclusive, clamped to the size: WIDTH 100, left
		// 5, right 90, blank 10 gives columns 0 to 100; blank 4 gives columns 1 to 95, width 94.
		if((left-blank)>0){
			paddingLeft = left-blank;
		}
		if((top-blank)>0){
			paddingTop = top-blank;
		}
		if((right+blank)>(WIDTH-1)){
			paddingRight = WIDTH;
		}else{
			paddingRight =right+blank+1;
		}
		if((bottom+blank)>(HEIGHT-1)){
			paddingBottom = HEIGHT;
		}else{
			paddingBottom =bottom+blank+1;
		}
		Bitmap bit2 = Bitmap.createBitmap(bmp, paddingLeft, paddingTop, paddingRight-paddingLeft, paddingBottom-paddingTop);
		return bit2;
	}

    /**
     * <p>设置画笔宽度</p>
     *
     * @param penWidth
     */
    public void setPaintWidth(int penWidth){
    	// Non-positive widths fall back to 10.
    	if(penWidth<=0) penWidth=10;
    	mPaintWidth = penWidth;
    	mGesturePaint.setStrokeWidth(penWidth);
    }
    /**
     * <p>设置背景颜色</p>
     *
     * @param backColor
     */
    public void setBackColor(@ColorInt int backColor) {
    	// Only stored; it fills the cache at the next clear or resize and at once changes what
    	// clearBlank treats as background.
    	mBackColor = backColor;
    }
    /**
     * <p>设置画笔颜色</p>
     *
     * @param penColor
     */
	public void setPenColor(int penColor) {
		mPenColor = penColor;
		// Applied to the shared paint immediately, so it also affects the stroke in progress.
		mGesturePaint.setColor(mPenColor);
	}
	/**
	 * Reports whether a drag happened since the last clear or resize.
	 */
	public boolean getTouched(){
		return isTouched;
	}

	public interface UploadSignatureListener {
		void upload(String sigPath);
	}
	public void setonTouchListener(TouchListener sig) {
		this.mTouchListener = sig;
	}

	public interface TouchListener {
		void onTouch();
	}
}
