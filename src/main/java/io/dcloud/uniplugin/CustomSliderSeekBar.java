/*
 * Draws a SeekBar with a self-painted rounded track and an optional blurred circle under the
 * thumb, then lets the base class draw the thumb on top. init removes the built-in progress
 * drawable and switches the view to a software layer so the blur mask is rendered. The public
 * setters only store style values and call invalidate, so every change shows up at the next
 * onDraw. setThumbShadow also rebuilds shadowPaint first, because the blur filter is fixed when it
 * is created.
 */
package io.dcloud.uniplugin;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

public class CustomSliderSeekBar extends SeekBar {
    // 轨道样式
    private int progressColor; // 轨道 progress 部分颜色
    private int trackColor;    // 轨道 background 部分颜色
    /**
     * Track height in px; onDraw uses half of it as the corner radius, so the ends are fully
     * rounded.
     */
    private int trackHeight = 6; // 轨道高度（px）

    // Thumb 阴影样式
    private int shadowColor = 0x55000000; // 阴影颜色（默认半透明黑色）
    private float shadowRadius = 12f;     // 阴影模糊半径
    /**
     * The shadow shows only when this is true and shadowRadius is above 0; both updateShadowPaint
     * and onDraw check the pair.
     */
    private boolean shadowEnabled = false; // 是否显示阴影

    /**
     * Shared by the background and progress rects; its color is set again before each of them is
     * drawn.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 模糊阴影画笔

    public CustomSliderSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSliderSeekBar(Context context) {
        super(context);
        init();
    }

    private void init() {
        // 关闭原生轨道，自定义绘制
        setProgressDrawable(null);
        // 关闭硬件加速，确保模糊阴影正常绘制
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // 初始化默认阴影样式
        updateShadowPaint();
    }

    /**
     * 更新阴影画笔（避免绘制时重复创建）
     */
    private void updateShadowPaint() {
        shadowPaint.setColor(shadowColor);
        shadowPaint.setStyle(Paint.Style.FILL);
        // 关键：阴影模糊（半径为0则禁用阴影）
        if (shadowEnabled && shadowRadius > 0) {
            // BlurMaskFilter needs a positive radius, which is why the radius check above guards
            // this line.
            shadowPaint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
        } else {
            shadowPaint.setMaskFilter(null); // 禁用模糊
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The thumb's intrinsic width sets the track inset, so without a thumb nothing is drawn.
        if (getThumb() == null) return;

        int thumbWidth = getThumb().getIntrinsicWidth();
        int thumbHalfWidth = thumbWidth / 2;
        float centerY = getHeight() / 2f;

        // 轨道起点/终点（避免Padding）
        float startX = thumbHalfWidth + getPaddingLeft();
        // The track is inset by half the thumb plus padding so the thumb centre can reach both
        // ends inside the view, e.g. width 300, thumb 40, no padding gives startX 20 and endX 280.
        float endX = getWidth() - thumbHalfWidth - getPaddingRight();
        // A view too narrow for the thumb returns before super.onDraw, so even the thumb is not
        // drawn.
        if (endX <= startX) return;

        // 计算Thumb当前X坐标
        float thumbX = startX + (getMax() > 0 ? (float) getProgress() / getMax() : 0) * (endX - startX);

        // 绘制轨道（带圆角）
        float radius = trackHeight / 2f;
        // 背景轨道
        paint.setColor(trackColor);
        // The rect is centred on the view's vertical middle and is trackHeight tall.
        RectF bgRect = new RectF(startX, centerY - trackHeight / 2f, endX, centerY + trackHeight / 2f);
        canvas.drawRoundRect(bgRect, radius, radius, paint);

        // 进度轨道
        if (thumbX > startX) {
            paint.setColor(progressColor);
            RectF progressRect = new RectF(startX, centerY - trackHeight / 2f, thumbX, centerY + trackHeight / 2f);
            canvas.drawRoundRect(progressRect, radius, radius, paint);
        }

        // 绘制Thumb阴影（在Thumb下方，避免被覆盖）
        if (shadowEnabled && shadowRadius > 0) {
            // The circle's radius is 90% of the thumb's half-width. It is drawn before
            // super.onDraw so the thumb covers its centre and only the blurred rim shows.
            float shadowSize = thumbHalfWidth * 0.9f; // 阴影稍小于Thumb
            canvas.drawCircle(thumbX, centerY, shadowSize, shadowPaint);
        }

        // 绘制Thumb（系统默认）
        super.onDraw(canvas);
    }

    // ---------------- 样式更新方法 ----------------

    // 更新Thumb阴影（适配UniApp属性）
    public void setThumbShadow(boolean enabled, int color, float radius) {
        this.shadowEnabled = enabled;
        this.shadowColor = color;
        this.shadowRadius = radius;
        // Must run before invalidate so the next draw uses the new color and blur.
        updateShadowPaint(); // 重新初始化阴影画笔
        invalidate();        // 触发重绘
    }

    // 更新轨道颜色
    public void setTrackColors(int progressColor, int trackColor) {
        this.progressColor = progressColor;
        this.trackColor = trackColor;
        invalidate();
    }

    // 更新轨道高度
    public void setTrackHeight(int height) {
        this.trackHeight = height;
        invalidate();
    }
}
