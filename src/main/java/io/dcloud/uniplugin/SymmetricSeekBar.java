/*
 * Draws a SeekBar whose left and right padding is reset to half the thumb's intrinsic width before
 * each draw, keeping the top and bottom padding; for a 40 px thumb, each side gets 20 px.
 */
package io.dcloud.uniplugin;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SymmetricSeekBar extends SeekBar {

    public SymmetricSeekBar(Context context) {
        super(context);
    }

    public SymmetricSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (getThumb() != null) {
            int halfThumbWidth = getThumb().getIntrinsicWidth() / 2;
            // 给左右各加 thumb 一半的 padding，把可用区缩小
            setPadding(halfThumbWidth, getPaddingTop(), halfThumbWidth, getPaddingBottom());
        }
        super.onDraw(canvas);
    }
}
