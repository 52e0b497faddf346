/*
 * Stand-in for two OEM framework members of android.widget.SeekBar that stock SeekBar lacks, as
 * static members taking the bar: the hover tracking listener (SeekBar.OnSeekBarHoverListener and
 * SeekBar.setOnSeekBarHoverListener), built on the stock hover events, and the dual-colour overlap
 * point (SeekBar.setOverlapPointForDualColor), which stock SeekBar cannot draw, so it is taken and
 * ignored.
 */
package android.widget;

import android.view.MotionEvent;
import android.view.View;

public class SeekBarHover {

    public interface OnSeekBarHoverListener {
        void onStartTrackingHover(SeekBar seekBar, int progress);

        void onHoverChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStopTrackingHover(SeekBar seekBar);
    }

    /** Stands in for SeekBar.setOverlapPointForDualColor(int); -1 means one colour. */
    public static void setOverlapPointForDualColor(SeekBar seekBar, int point) {
    }

    /** Stands in for SeekBar.setOnSeekBarHoverListener: reports the progress under the pointer. */
    public static void setOnSeekBarHoverListener(final SeekBar seekBar, final OnSeekBarHoverListener listener) {
        seekBar.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                final int width = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
                final float x = Math.max(0, Math.min(width, event.getX() - seekBar.getPaddingLeft()));
                final int progress = width > 0 ? Math.round(x * seekBar.getMax() / width) : 0;
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    listener.onStartTrackingHover(seekBar, progress);
                    return true;
                case MotionEvent.ACTION_HOVER_MOVE:
                    listener.onHoverChanged(seekBar, progress, true);
                    return true;
                case MotionEvent.ACTION_HOVER_EXIT:
                    listener.onStopTrackingHover(seekBar);
                    return true;
                default:
                    return false;
                }
            }
        });
    }
}
