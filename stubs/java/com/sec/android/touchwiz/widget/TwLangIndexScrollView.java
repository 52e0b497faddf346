/*
 * Stand-in for the OEM list widgets' index scroll bar: a narrow bar beside a list that shows the
 * index letters of its TwCursorIndexer, marks the letter of the list's first visible row, and on a
 * touched letter reports the list position the indexer finds for it.
 */
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

public class TwLangIndexScrollView extends View {

    public interface OnIndexSelectedListener {
        void onIndexSelected(int position);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnIndexSelectedListener mListener;
    private TwCursorIndexer mIndexer;
    private int mTheme;
    private int mCurrentSection = -1;

    public TwLangIndexScrollView(Context context) {
        super(context);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** 1 = light theme (dark letters), 0 = dark theme (light letters). */
    public void setIndexScrollViewTheme(int theme) {
        mTheme = theme;
        invalidate();
    }

    public void setOnIndexSelectedListener(OnIndexSelectedListener listener) {
        mListener = listener;
    }

    public void setSubscrollLimit(int limit) {
    }

    public void setIndexer(TwCursorIndexer indexer) {
        mIndexer = indexer;
        mCurrentSection = -1;
        invalidate();
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mIndexer != null && totalItemCount > 0) {
            mCurrentSection = mIndexer.getSectionForPosition(firstVisibleItem);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (mPaint.getTextSize() * 2), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIndexer == null) {
            return;
        }
        final Object[] sections = mIndexer.getSections();
        final float step = (float) getHeight() / sections.length;
        final int color = mTheme == 1 ? Color.DKGRAY : Color.LTGRAY;
        for (int i = 0; i < sections.length; i++) {
            mPaint.setColor(i == mCurrentSection ? Color.BLUE : color);
            canvas.drawText(sections[i].toString(), getWidth() / 2f, step * i + (step + mPaint.getTextSize()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIndexer == null) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            final int count = mIndexer.getSections().length;
            final int section = Math.max(0, Math.min(count - 1, (int) (event.getY() * count / getHeight())));
            if (section != mCurrentSection || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mCurrentSection = section;
                invalidate();
                if (mListener != null) {
                    mListener.onIndexSelected(mIndexer.getPositionForSection(section));
                }
            }
            return true;
        default:
            return true;
        }
    }
}
