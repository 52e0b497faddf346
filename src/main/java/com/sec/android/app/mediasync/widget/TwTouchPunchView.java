/*
 * Defines a "punch" region, shaped as a rectangle or a circle through XML attributes. Motion
 * events that fall inside it get PUNCH_EVENT_FLAG OR-ed into their edge flags and are never
 * consumed. onLayout must run first: it records the view's size, the circle radius and the
 * on-screen rectangle, and until then every hit test and all drawing are skipped. Local events are
 * tested against the view's size offset by its translation, while processGlobalCoordinatesTouch
 * tests against the screen rectangle. With punchshow set, onDraw paints the region in a
 * translucent colour so it can be seen.
 */
package com.sec.android.app.mediasync.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sec.android.app.mediasync.R;

public class TwTouchPunchView extends View {

    public static final String TAG = TwTouchPunchView.class.getSimpleName();
    public static final String RECTANGLE_SHAPE = "rectangle";
    public static final String CIRCLE_SHAPE = "circle";
    /**
     * Bit OR-ed into MotionEvent edge flags to mark an event as inside the region; any other edge
     * flag bits are kept.
     */
    public static final int PUNCH_EVENT_FLAG = 0x0080;
    /**
     * Any value other than "circle", including null when the attribute is absent, is treated as a
     * rectangle.
     */
    private String mShape = "";
    private boolean mShapeShow = false;
    private Paint mBrush = null;
    private final Rect mHitRect = new Rect();
    private float mRadius = 0.0f;

    private boolean mInitialized = false;

    /**
     * Scratch rectangle for the translated bounds, reused on every event and frame instead of
     * allocating a new one.
     */
    private final Rect positionRect = new Rect();
    private final Rect mGlobalRect = new Rect();

    public TwTouchPunchView(Context context) {
        this(context, null);
    }

    public TwTouchPunchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwTouchPunchView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TwTouchPunchView, defStyle, 0);

        mShape = typedArray.getString(R.styleable.TwTouchPunchView_punchshape);
        mShapeShow = typedArray.getBoolean(R.styleable.TwTouchPunchView_punchshow, false);
        typedArray.recycle();

        mBrush = new Paint();
        // This colour int has a zero alpha byte, so the setAlpha(140) call that follows supplies
        // the translucency.
        mBrush.setColor(0xFFFF00);
        mBrush.setStyle(Paint.Style.FILL);
        mBrush.setAlpha(140);
        mInitialized = false;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        int EdgeFlags = event.getEdgeFlags();
        if (mInitialized) {
            // The circle's centre is the translation plus half the width and half the height. For
            // a 200x100 view with no translation, the centre is (100,50) and the radius is 50. A
            // touch at (130,90) is exactly 50 away and is not marked, because the test is strict.
            if (mShape != null && mShape.equals(CIRCLE_SHAPE)) {
                double dDistance = Math
                        .sqrt(Math.pow(event.getX() - (getTranslationX() + ((mHitRect.right - mHitRect.left) / 2)), 2)
                                + Math.pow(event.getY() - (getTranslationY() + ((mHitRect.bottom - mHitRect.top) / 2)), 2));

                if (dDistance < mRadius) {
                    event.setEdgeFlags(EdgeFlags | PUNCH_EVENT_FLAG);
                }
            } else { // rectangle
                int xTranslation = (int)getTranslationX();
                int yTranslation = (int)getTranslationY();
                positionRect.set(xTranslation, yTranslation, (mHitRect.right - mHitRect.left) + xTranslation, (mHitRect.bottom - mHitRect.top) + yTranslation);
                if (positionRect.contains((int)event.getX(),(int)event.getY())) {
                    event.setEdgeFlags(EdgeFlags | PUNCH_EVENT_FLAG);
                }
            }
        }
        // Returning false reports the event as not handled here, so dispatch carries on to other
        // handlers with the flag now set.
        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        int EdgeFlags = event.getEdgeFlags();
        if (mInitialized) {
            if (mShape != null && mShape.equals(CIRCLE_SHAPE)) {
                double dDistance = Math
                        .sqrt(Math.pow(event.getX() - (getTranslationX() + ((mHitRect.right - mHitRect.left) / 2)), 2)
                                + Math.pow(event.getY() - (getTranslationY() + ((mHitRect.bottom - mHitRect.top) / 2)), 2));

                if (dDistance < mRadius) {
                    event.setEdgeFlags(EdgeFlags | PUNCH_EVENT_FLAG);
                }
            } else { // rectangle
                int xTranslation = (int)getTranslationX();
                int yTranslation = (int)getTranslationY();
                positionRect.set(xTranslation, yTranslation, (mHitRect.right - mHitRect.left) + xTranslation, (mHitRect.bottom - mHitRect.top) + yTranslation);
                if (positionRect.contains((int)event.getX(),(int)event.getY())) {
                    event.setEdgeFlags(EdgeFlags | PUNCH_EVENT_FLAG);
                }
            }
        }

        return false;
    }

    /**
     * Runs the same test against the on-screen rectangle, so event coordinates must be in the
     * screen space that getLocationOnScreen uses. Nothing is returned; callers read the flag from
     * the event.
     */
    public void processGlobalCoordinatesTouch(MotionEvent event){
        int EdgeFlags = event.getEdgeFlags();
        if (mInitialized) {
            if (mShape != null && mShape.equals(CIRCLE_SHAPE)) {
                double dDistance = Math
                        .sqrt(Math.pow(event.getX() - mGlobalRect.centerX(), 2)
                                + Math.pow(event.getY() - mGlobalRect.centerY(), 2));

                if (dDistance < mRadius) {
                    event.setEdgeFlags(EdgeFlags | PUNCH_EVENT_FLAG);
                }
            } else { // rectangle

                if (mGlobalRect.contains((int)event.getX(),(int)event.getY())) {
                    event.setEdgeFlags(EdgeFlags | PUNCH_EVENT_FLAG);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (mInitialized && mBrush != null && mShapeShow) {
            if (mShape != null && mShape.equals(CIRCLE_SHAPE)) {
                canvas.drawCircle((int)getTranslationX() + ((mHitRect.right - mHitRect.left) / 2), (int)getTranslationY() + ((mHitRect.bottom - mHitRect.top) / 2), mRadius, mBrush);
            } else {
                int xTranslation = (int)getTranslationX();
                int yTranslation = (int)getTranslationY();
                positionRect.set(xTranslation, yTranslation, (mHitRect.right - mHitRect.left) + xTranslation, (mHitRect.bottom - mHitRect.top) + yTranslation);
                canvas.drawRect(positionRect, mBrush);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Geometry is refreshed on the first layout and whenever bounds change. A change in
        // translation alone needs no refresh, because the local hit tests read the translation
        // each time.
        if (!mInitialized || changed) {
            mHitRect.set(left, top, right, bottom);
            // The radius is half the shorter side, so a 300x120 view gives 60 and the circle fits
            // inside the bounds.
            mRadius = (mHitRect.right - mHitRect.left) > (mHitRect.bottom - mHitRect.top) ?
                        ((float)(mHitRect.bottom - mHitRect.top) / (float)2.0) : ((float)(mHitRect.right - mHitRect.left) / (float)2.0);

            final int[] screenLocation = new int[2];
            getLocationOnScreen(screenLocation);
            // The screen position is captured only here, at layout time.
            mGlobalRect.set(screenLocation[0], screenLocation[1], screenLocation[0] + getWidth(), screenLocation[1] + getHeight());
            mInitialized = true;
            // Requests a redraw so the overlay appears as soon as its geometry is known.
            invalidate();
        }
    }
}
