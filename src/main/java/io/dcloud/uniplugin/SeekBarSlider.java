/*
 * A uni-app slider component that wraps CustomSliderSeekBar. It maps min/max/value onto the
 * SeekBar's 0-based progress and passes the style props through. Props can arrive before the host
 * view exists: each setter stores its value, and the update methods return early while seekBar is
 * null. initComponentHostView then applies all the stored state. The listener turns progress back
 * into a value and fires change, start and end events with it under "detail".
 */
package io.dcloud.uniplugin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.widget.SeekBar;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.util.HashMap;
import java.util.Map;

public class SeekBarSlider extends UniComponent<SeekBar> {
    private static final String TAG = "SeekBarSlider";

    // 核心状态
    private int min = 0;
    /**
     * The SeekBar always runs from 0 to max-min; min is added back when a value is reported.
     */
    private int max = 100;
    private int value = 0;

    // 样式状态（默认值）
    private int thumbSize = 40;                // 默认大圆点
    private int thumbColor = Color.BLACK;
    private int progressColor = Color.GREEN;
    private int backgroundColor = Color.GRAY;
    /**
     * -1 leaves CustomSliderSeekBar's own 6 px track height; updateTrack only passes values of 0
     * or more.
     */
    private int progressHeight = -1;

    // Thumb 阴影默认值
    private boolean thumbShadowEnabled = false;
    private int thumbShadowColor = 0x55000000; // 默认半透明黑色
    private float thumbShadowRadius = 12f;     // 默认阴影半径

    private CustomSliderSeekBar seekBar;

    public SeekBarSlider(UniSDKInstance instance, AbsVContainer parent, AbsComponentData data) {
        super(instance, parent, data);
    }

    // 核心属性注解
    @UniComponentProp(name = "min")
    public void setMin(int min) {
        this.min = min;
        // updateRange also reapplies the progress, because the same value maps to a different
        // progress once min changes.
        updateRange();
    }

    @UniComponentProp(name = "max")
    public void setMax(int max) {
        this.max = max;
        updateRange();
    }

    @UniComponentProp(name = "value")
    public void setValue(int value) {
        this.value = value;
        updateProgress();
    }

    // 样式属性注解
    @UniComponentProp(name = "thumbSize")
    public void setThumbSize(int size) {
        // 放大默认值兜底，确保圆点明显
        this.thumbSize = Math.max(size, 20);
        updateThumb();
        if (seekBar != null) {
            // Posted, so the padding and offset are reset after the new thumb has been set.
            seekBar.post(this::fixThumbCutting);
        }
    }

    @UniComponentProp(name = "thumbColor")
    public void setThumbColor(String color) {
        // A null, empty or invalid color string keeps the previous color.
        this.thumbColor = parseColor(color, this.thumbColor);
        updateThumb();
    }

    @UniComponentProp(name = "progressColor")
    public void setProgressColor(String color) {
        this.progressColor = parseColor(color, this.progressColor);
        updateTrack();
    }

    @UniComponentProp(name = "trackColor")
    public void setTrackColor(String color) {
        this.backgroundColor = parseColor(color, this.backgroundColor);
        updateTrack();
    }

    @UniComponentProp(name = "progressheight")
    public void setProgressHeight(int height) {
        this.progressHeight = height;
        updateTrack();
    }

    @UniComponentProp(name = "thumbShadow")
    public void setThumbShadow(boolean enabled) {
        this.thumbShadowEnabled = enabled;
        updateThumbShadow();
    }

    @UniComponentProp(name = "thumbShadowColor")
    public void setThumbShadowColor(String color) {
        this.thumbShadowColor = parseColor(color, this.thumbShadowColor);
        updateThumbShadow();
    }

    @UniComponentProp(name = "thumbShadowRadius")
    public void setThumbShadowRadius(float radius) {
        this.thumbShadowRadius = radius;
        updateThumbShadow();
    }

    @Override
    protected SeekBar initComponentHostView(Context context) {
        seekBar = new CustomSliderSeekBar(context);

        // 基础范围配置
        seekBar.setMax(max - min);
        // The value becomes an offset from min, e.g. min 10, max 50, value 30 gives max 40 and
        // progress 20.
        seekBar.setProgress(value - min);

        // 初始化样式
        updateThumb();
        updateTrack();
        updateThumbShadow();

        // Posted so the padding reset runs after the view is created, once the thumb set by
        // updateThumb exists.
        seekBar.post(this::fixThumbCutting);
        initSeekBarListener();
        return seekBar;
    }

    /**
     * 兜底修复：去掉内边距和 Thumb 偏移，避免 Thumb 被截断
     */
    private void fixThumbCutting() {
        if (seekBar == null || seekBar.getThumb() == null) return;
        // Zero padding lets CustomSliderSeekBar inset the track by only half the thumb width.
        seekBar.setPadding(0, 0, 0, 0);
        seekBar.setThumbOffset(0);
    }

    /**
     * 监听逻辑
     */
    private void initSeekBarListener() {
        if (seekBar == null) return;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updated for programmatic changes too, so start and end report the latest value,
                // e.g. min 10 and progress 5 give 15.
                value = min + progress;
                // Only changes made by the user fire change; setValue from JS does not echo back.
                if (fromUser) {
                    Map<String, Object> detail = new HashMap<>();
                    detail.put("value", value);
                    Map<String, Object> eventData = new HashMap<>();
                    eventData.put("detail", detail);
                    fireEvent("change", eventData);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Map<String, Object> detail = new HashMap<>();
                detail.put("value", value);
                Map<String, Object> eventData = new HashMap<>();
                eventData.put("detail", detail);
                fireEvent("start", eventData);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Map<String, Object> detail = new HashMap<>();
                detail.put("value", value);
                Map<String, Object> eventData = new HashMap<>();
                eventData.put("detail", detail);
                fireEvent("end", eventData);
            }
        });
    }

    // 工具/更新方法
    private void updateProgress() {
        if (seekBar == null) return;
        int progress = value - min;
        // Clamps to 0..max-min, e.g. min 0, max 100: value 150 gives 100, value -5 gives 0, and
        // max below min gives 0.
        progress = Math.max(0, Math.min(progress, Math.max(max - min, 0)));
        seekBar.setProgress(progress);
    }

    private void updateRange() {
        if (seekBar == null) return;
        int rangeMax = max - min;
        // A max below min gives a range of 0 instead of a negative max.
        seekBar.setMax(Math.max(rangeMax, 0));
        updateProgress();
    }

    private void updateThumb() {
        if (seekBar == null) return;
        GradientDrawable thumb = new GradientDrawable();
        thumb.setShape(GradientDrawable.OVAL); // 圆形
        // The drawable's intrinsic width comes from this size, and CustomSliderSeekBar uses it for
        // the track inset and the shadow size.
        thumb.setSize(thumbSize, thumbSize);   // 精准宽高
        thumb.setColor(thumbColor);            // 颜色应用

        seekBar.setThumb(thumb);
        seekBar.setThumbOffset(0);
    }

    private void updateThumbShadow() {
        if (seekBar == null) return;
        // 直接传递所有参数给CustomSliderSeekBar
        seekBar.setThumbShadow(thumbShadowEnabled, thumbShadowColor, thumbShadowRadius);
    }

    private void updateTrack() {
        if (seekBar == null) return;
        // 同步轨道样式到自定义控件
        seekBar.setTrackColors(progressColor, backgroundColor);
        if (progressHeight >= 0) {
            seekBar.setTrackHeight(progressHeight);
        }
    }


    /**
     * Accepts the formats Color.parseColor takes, such as "#RRGGBB" and "#AARRGGBB". A null, empty
     * or unparsable string returns defaultColor, and only an unparsable one is logged.
     */
    private int parseColor(String colorStr, int defaultColor) {
        if (colorStr == null || colorStr.isEmpty()) return defaultColor;
        try {
            return Color.parseColor(colorStr);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Invalid color string: " + colorStr, e);
            return defaultColor;
        }
    }
}
