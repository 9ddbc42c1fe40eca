/*
 * Displays an image in a uni-app component with a Gaussian blur and optional rounded corners, each
 * corner set separately. A change of src, blurRadius or scale calls loadAndBlurImage. That method
 * cancels the earlier Glide request and blur task, captures the current radius and scale, and
 * posts a Glide bitmap load to the main thread. The loaded bitmap is copied, shrunk and blurred
 * with RenderScript on one background thread, then posted back to the main thread for display with
 * an onLoad event; on failure it fires onError and falls back to the unblurred image. The worker
 * and the destroy path share the RenderScript context, the volatile rsDestroyed flag and rsLock,
 * and onActivityDestroy sets the flag before it tears anything down.
 */
package io.dcloud.uniplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 模糊图片组件
 * 功能：在Android端实现图片的高斯模糊效果
 * 实现原理：使用RenderScript进行高性能的图像模糊处理
 *
 * 线程安全说明：
 * 1. blurRadius和scale在加载开始时被捕获，模糊任务使用捕获的值
 * 2. 状态变量rsDestroyed使用volatile，保证可见性
 * 3. RenderScript使用锁保护，确保destroy后不再使用
 * 4. Glide使用Target API，在组件销毁时取消请求
 * 5. 图片加载使用线程池管理，避免资源泄漏
 */
public class BlurImageView extends UniComponent<AppCompatImageView> {
    private static final String TAG = "BlurImageView";
    /**
     * Created in initComponentHostView and always a ClipImageView instance; it is null until then,
     * and the null checks below rely on that.
     */
    private AppCompatImageView imageView;
    // 高斯模糊半径，范围是1-25
    // 参数说明：
    //   - 范围：1-25（Android RenderScript限制）
    //   - 影响：数值越大，模糊效果越强
    private float blurRadius = 15f;
    /**
     * Starts as an empty string, not null, so setBlurRadius, setScale and reload can call isEmpty
     * on it directly; setSrc never stores null.
     */
    private String src = "";
    // 缩放系数，用于优化性能
    // 参数说明：
    //   - 范围：0.1-1.0
    //   - 影响：数值越小，处理越快但效果越模糊
    private float scale = 0.25f;
    // 圆角参数
    // 参数说明：
    //   - 默认值：0（无圆角）
    //   - 影响：圆角半径，0表示无圆角
    private int cornerRadius = 0;
    /**
     * These four values are what ClipImageView receives; setCornerRadius overwrites all of them,
     * and a later single-corner setter overrides only its own corner.
     */
    private int cornerRadiusTopLeft = 0;
    private int cornerRadiusTopRight = 0;
    private int cornerRadiusBottomLeft = 0;
    private int cornerRadiusBottomRight = 0;

    /**
     * Null when creation failed or after onActivityDestroy; loadAndBlurImage and blurBitmap both
     * check for null before use.
     */
    private RenderScript rs;
    // Glide Target引用，用于取消请求
    private CustomTarget<Bitmap> glideTarget;

    // RenderScript使用锁，防止destroy后仍被使用
    // 线程安全：使用final对象保证同步
    private final Object rsLock = new Object();

    // RenderScript销毁标志，使用volatile保证多线程可见性
    // 线程安全：使用volatile
    private volatile boolean rsDestroyed = false;

    // 线程池，用于处理耗时的模糊任务
    // 线程安全：ExecutorService本身是线程安全的
    private ExecutorService executor;
    // 主线程Handler，用于UI回调
    // 线程安全：Handler本身是线程安全的
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Clips its whole drawing, background included, to a rounded rectangle whose four corner radii
     * are set independently.
     */
    private static class ClipImageView extends AppCompatImageView {
        private final Path clipPath = new Path();
        private final RectF rectF = new RectF();
        /**
         * Radii in pixels; when all four are zero, draw skips the clip path entirely.
         */
        private float tl = 0, tr = 0, bl = 0, br = 0;

        public ClipImageView(Context context) { super(context); }

        public void setCornerRadii(float tl, float tr, float bl, float br) {
            this.tl = tl; this.tr = tr; this.bl = bl; this.br = br;
            invalidate(); // 圆角变化触发重绘
        }

        @Override
        public void draw(Canvas canvas) {
            // Clipping is done only when at least one corner is rounded, so square views avoid the
            // path work.
            if (tl > 0 || tr > 0 || bl > 0 || br > 0) {
                int w = getWidth(), h = getHeight();
                // Before layout the size is zero, and clipping to an empty rect would hide
                // everything, so the view draws unclipped.
                if (w <= 0 || h <= 0) { super.draw(canvas); return; }
                rectF.set(0, 0, w, h);
                clipPath.reset();
                // addRoundRect takes x/y pairs in the order top-left, top-right, bottom-right,
                // bottom-left, so bl and br appear in reverse of the field order; equal x and y
                // values give circular corners.
                float[] radii = new float[] { tl, tl, tr, tr, br, br, bl, bl };
                clipPath.addRoundRect(rectF, radii, Path.Direction.CW);
                // save/restore confines the clip to this view's drawing so it does not affect
                // later drawing on the shared canvas.
                canvas.save();
                canvas.clipPath(clipPath);
                super.draw(canvas);
                canvas.restore();
            } else {
                super.draw(canvas);
            }
        }
    }


    /**
     * 构造函数
     * @param instance UNI SDK实例
     * @param container 容器
     * @param data 组件数据
     */
    public BlurImageView(UniSDKInstance instance, AbsVContainer container, AbsComponentData data) {
        super(instance, container, data);
    }

    @Override
    protected AppCompatImageView initComponentHostView(Context context) {
        // CENTER_CROP makes the image cover the whole view, so the rounded clip cuts into image
        // content rather than empty margins.
        imageView = new ClipImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // 初始化RenderScript
        try {
            // Uses the application context so the RenderScript context is not tied to the
            // activity; if creation fails, rs stays null and every later load returns early,
            // showing nothing.
            rs = RenderScript.create(context.getApplicationContext());
        } catch (Exception e) {
            android.util.Log.e(TAG, "RenderScript init failed", e);
        }
        
        // 初始化线程池
        executor = Executors.newSingleThreadExecutor();

        // 组件初始化时应用初始圆角
        updateClipRadii();

        // initComponentHostView also calls updateClipRadii, so radii set before the view existed
        // are applied now; a single-thread executor runs blur tasks one at a time in submission
        // order.
        return imageView;
    }

    /**
     * 设置图片源
     * @param src 图片路径
     */
    @UniComponentProp(name = "src")
    public void setSrc(String src) {
        // Setting the same string again does not reload; reload() forces it. A null src is ignored
        // and the previous image stays.
        if (src != null && !src.equals(this.src)) {
            this.src = src;
            loadAndBlurImage();
        }
    }

    @UniComponentProp(name = "blurRadius")
    public void setBlurRadius(float blurRadius) {
        float oldValue = this.blurRadius;
        // Clamped to RenderScript's 1–25 range, so 40 becomes 25 and 0 becomes 1; a reload happens
        // only when the clamped value changes and a src is set, so setting 40 and then 30 (both
        // clamp to 25) reloads once.
        this.blurRadius = Math.max(1f, Math.min(blurRadius, 25f));
        if (!src.isEmpty() && oldValue != this.blurRadius) {
            loadAndBlurImage();
        }
    }

    @UniComponentProp(name = "scale")
    public void setScale(float scale) {
        float oldValue = this.scale;
        // Clamped to 0.1–1.0, so 0.05 becomes 0.1; the reload rule is the same as for blurRadius.
        this.scale = Math.max(0.1f, Math.min(scale, 1.0f));
        if (!src.isEmpty() && oldValue != this.scale) {
            loadAndBlurImage();
        }
    }

    // 全局统一圆角，四角统一赋值，不接受转角参数
    @UniComponentProp(name = "cornerRadius")
    public void setCornerRadius(int cornerRadius) {
        int oldValue = this.cornerRadius;
        // Negative values are treated as 0.
        int newValue = Math.max(0, cornerRadius);
        this.cornerRadius = newValue;
        // 同步单角字段以保持内部状态一致
        if (oldValue != newValue) {
            // When the same cornerRadius is set again, nothing is written, so a single-corner
            // value set in between survives: cornerRadius 10, then topLeft 20, then cornerRadius
            // 10 keeps topLeft at 20.
            cornerRadiusTopLeft = newValue;
            cornerRadiusTopRight = newValue;
            cornerRadiusBottomLeft = newValue;
            cornerRadiusBottomRight = newValue;
            updateClipRadii();
        }
    }

    // 单角圆角：左上
    @UniComponentProp(name = "cornerRadiusTopLeft")
    public void setCornerRadiusTopLeft(int radius) {
        // 仅左上角变化时更新裁剪半径
        int newValue = Math.max(0, radius);
        // Only this corner changes; the shared cornerRadius field keeps its old value.
        if (cornerRadiusTopLeft != newValue) {
            cornerRadiusTopLeft = newValue;
            updateClipRadii();
        }
    }

    // 单角圆角：右上
    @UniComponentProp(name = "cornerRadiusTopRight")
    public void setCornerRadiusTopRight(int radius) {
        // 仅右上角变化时更新裁剪半径
        int newValue = Math.max(0, radius);
        if (cornerRadiusTopRight != newValue) {
            cornerRadiusTopRight = newValue;
            updateClipRadii();
        }
    }

    // 单角圆角：左下
    @UniComponentProp(name = "cornerRadiusBottomLeft")
    public void setCornerRadiusBottomLeft(int radius) {
        // 仅左下角变化时更新裁剪半径
        int newValue = Math.max(0, radius);
        if (cornerRadiusBottomLeft != newValue) {
            cornerRadiusBottomLeft = newValue;
            updateClipRadii();
        }
    }

    // 单角圆角：右下
    @UniComponentProp(name = "cornerRadiusBottomRight")
    public void setCornerRadiusBottomRight(int radius) {
        int newValue = Math.max(0, radius);
        // Negative values become 0, and an unchanged value skips the redraw.
        if (cornerRadiusBottomRight != newValue) {
            cornerRadiusBottomRight = newValue;
            updateClipRadii();
        }
    }

    // 将当前四角半径同步给裁剪视图
    private void updateClipRadii() {
    // instanceof is false for null, so calls made before initComponentHostView only store the
    // values.
    if (imageView instanceof ClipImageView) {
        ((ClipImageView) imageView).setCornerRadii(
            cornerRadiusTopLeft,
            cornerRadiusTopRight,
            cornerRadiusBottomLeft,
            cornerRadiusBottomRight
        );
    }
}

    /**
     * 加载并模糊图片
     *
     * 线程说明：
     * - Glide的加载请求通过主线程Handler发起
     * - 模糊处理提交到线程池执行，不阻塞当前线程
     * - 模糊后的图片回调到主线程显示
     *
     * 线程安全：
     * - blurRadius和scale在发起加载前捕获，保证同一次加载使用同一组参数
     * - src路径在处理过程中保持不变
     */
    private void loadAndBlurImage() {
        // Each early return keeps the current image and fires no event; rsDestroyed is never
        // reset, so after onActivityDestroy no load starts again.
        if (src == null || src.isEmpty()) return;
        if (rsDestroyed) return; // 已销毁，直接返回
        if (rs == null) return; // RenderScript未初始化
        if (imageView == null) return; // View未创建
        if (executor == null || executor.isShutdown()) return; // 线程池已关闭
        // 取消之前的Glide任务
        cancelGlideTarget();

        // 取消之前的异步任务
        if (pendingFuture != null && !pendingFuture.isDone()) {
            // A task still waiting in the single-thread queue never runs; one that is already
            // running is interrupted.
            pendingFuture.cancel(true);
        }

        // Resolved once, so the bitmap load and the fallback load both use the same path.
        String imagePath = processPath(src);
        Context appContext = getContext() != null ? getContext().getApplicationContext() : null;
        // onLoadStart has not fired yet, so a load without a context produces no events at all.
        if (appContext == null) return;

        // 触发加载开始事件
        fireEvent("onLoadStart", new java.util.HashMap<>());

        // 捕获当前参数，保证闭包内的一致性
        final float currentRadius = blurRadius;
        // Captured so this load blurs with the values it started with; a setter that changes them
        // starts its own new load.
        final float currentScale = scale;

        // 创建新的Target以避免生命周期问题
        glideTarget = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource,
                                         @Nullable Transition<? super Bitmap> transition) {
                // 复制一份以避免资源被回收
                Bitmap safe;
                try {
                    // The copy belongs to the blur task and is recycled in its finally block;
                    // ARGB_8888 matches the U8_4 element that blurBitmap's script uses.
                    safe = resource.copy(Bitmap.Config.ARGB_8888, false);
                } catch (Exception copyEx) {
                    android.util.Log.e(TAG, "Bitmap copy failed", copyEx);
                    fireError("Bitmap copy failed: " + copyEx.getMessage());
                    return;
                }

                // 在后台线程执行模糊处理
                pendingFuture = executor.submit(() -> {
                    Bitmap blurred = null;
                    try {
                        // When the component is destroyed, blurred stays null; the fallback post
                        // then does nothing, but onError still fires.
                        if (!rsDestroyed) {
                            blurred = blurBitmap(safe, currentRadius, currentScale);
                        }
                    } catch (Exception ex) {
                        android.util.Log.e(TAG, "blurBitmap error", ex);
                    } finally {
                        // Recycled after every outcome; blurBitmap works on its own scaled copy
                        // and a separate output bitmap.
                        safe.recycle();
                    }

                    // Shows the unblurred image from the same path, so the view is not left empty.
                    if (blurred == null) {
                        // 模糊失败，降级展示原图
                        mainHandler.post(() -> {
                            if (!rsDestroyed && imageView != null) {
                                Glide.with(appContext).load(imagePath).into(imageView);
                                // 确保应用圆角
                                updateClipRadii();
                            }
                        });
                        fireError("blurBitmap returned null");
                        return;
                    }

                    // 回到主线程设置图片
                    final Bitmap result = blurred;
                    // Views may only be touched on the main thread, so the result is posted there.
                    mainHandler.post(() -> {
                        if (!rsDestroyed && imageView != null) {
                            imageView.setImageBitmap(result);
                            // 显示模糊图片后应用圆角
                            updateClipRadii();
                            Map<String, Object> params = new java.util.HashMap<>();
                            params.put("success", true);
                            params.put("width", result.getWidth());
                            params.put("height", result.getHeight());
                            fireEvent("onLoad", params);
                        } else {
                            // The view was destroyed before the result arrived, so the bitmap
                            // never reaches a view and is freed here.
                            result.recycle();
                        }
                    });
                });
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // No fallback here; the view keeps whatever it showed before.
                fireError("Glide load failed for: " + imagePath);
            }

            // Nothing to release, because this target never hands its bitmap to a view.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        };

            // 主线程发起加载
        mainHandler.post(() -> {
            if (!rsDestroyed && imageView != null) {
                // Glide.with(appContext) ties the request to the application lifecycle rather than
                // the page, so cancellation depends on cancelGlideTarget.
                Glide.with(appContext).asBitmap().load(imagePath).into(glideTarget);
            }
        });
    }

    /**
     * 取消Glide加载任务
     */
    private void cancelGlideTarget() {
        // Clears with the same application context used to start the request; the field is nulled
        // even when clearing throws.
        if (glideTarget != null) {
            try {
                Context ctx = getContext() != null ? getContext().getApplicationContext() : null;
                if (ctx != null) {
                    Glide.with(ctx).clear(glideTarget);
                }
            } catch (Exception e) {
                android.util.Log.e(TAG, "cancelGlideTarget error", e);
            }
            glideTarget = null;
        }
    }
    /**
     * Uses the same payload shape as onLoad, with success set to false and an error text added.
     */
    private void fireError(String message) {
        Map<String, Object> params = new java.util.HashMap<>();
        params.put("success", false);
        params.put("error", message);
        fireEvent("onError", params);
    }

    /**
     * 重新加载图片
     */
    @io.dcloud.feature.uniapp.annotation.UniJSMethod
    public void reload() {
        // Reloads even when src is unchanged, unlike setSrc.
        if (!src.isEmpty()) {
            loadAndBlurImage();
        }
    }

    /**
     * 清除图片
     */
    @io.dcloud.feature.uniapp.annotation.UniJSMethod
    public void clear() {
        if (imageView != null) {
            // Only empties the view; src stays, so reload() or a radius or scale change brings the
            // image back.
            imageView.setImageBitmap(null);
        }
    }

    /**
     * 处理图片路径，兼容 /storage/、file://、本地资源等
     */
    private String processPath(String path) {
        if (path.startsWith("file://")) {
            return path;
        } else if (path.startsWith("/")) {
            return "file://" + path;
        } else if (path.startsWith("local:")) {
            String name = path.substring("local:".length());
            return "android.resource://" + getContext().getPackageName() + "/drawable/" + name;
        }
        return path;
    }


    /**
     * 执行高斯模糊处理
     *
     * 线程说明：
     * - 本方法在线程池中的后台线程执行
     * - 使用同步锁保护RenderScript资源，防止destroy后继续使用
     *
     * 线程安全：
     * - blurRadius通过参数传入，保证使用的是同一次回调的值
     * - scale通过参数传入，保证使用的是同一次回调的值
     * - rsDestroyed在锁内检查，确保不会在destroy后使用
     * - 所有RenderScript操作都在锁内执行，保证原子性
     *
     * @param inputBitmap 输入图片
     * @param radius 模糊半径
     * @param scale 缩放系数
     * @return 模糊后的图片，失败返回null
     */
    private Bitmap blurBitmap(Bitmap inputBitmap, float radius, float scale) {
        if (inputBitmap == null || inputBitmap.isRecycled()) return null;

        Bitmap scaledInput = null;
        Bitmap outputBitmap = null;
        Allocation inAlloc = null, outAlloc = null;
        try {
            // A 1000×600 input at scale 0.25 becomes 250×150; max(1, …) stops tiny images from
            // rounding to zero width, which createScaledBitmap rejects.
            int width = Math.max(1, Math.round(inputBitmap.getWidth() * scale));
            int height = Math.max(1, Math.round(inputBitmap.getHeight() * scale));
            scaledInput = Bitmap.createScaledBitmap(inputBitmap, width, height, true);

            Bitmap.Config cfg = scaledInput.getConfig();
            // getConfig can return null for some pixel formats, and ARGB_8888 is used then.
            if (cfg == null) cfg = Bitmap.Config.ARGB_8888;
            outputBitmap = Bitmap.createBitmap(width, height, cfg);
            // The check and every RenderScript call sit under one lock, so onActivityDestroy
            // cannot destroy rs between them and instead waits for a running blur to finish.
            synchronized (rsLock) {
                if (rsDestroyed || rs == null) return null;
                inAlloc = Allocation.createFromBitmap(rs, scaledInput);
                outAlloc = Allocation.createTyped(rs, inAlloc.getType());
                ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                // Clamped again because this method takes its radius as a parameter, not from the
                // setter.
                float r = Math.max(1f, Math.min(radius, 25f));
                blur.setRadius(r);
                blur.setInput(inAlloc);
                blur.forEach(outAlloc);
                outAlloc.copyTo(outputBitmap);
                blur.destroy();
            }
            return outputBitmap;
        } catch (Exception e) {
            android.util.Log.e(TAG, "blurBitmap error", e);
            // Frees the partly built output when any step fails.
            if (outputBitmap != null) outputBitmap.recycle();
            return null;
        } finally {
            if (inAlloc != null) inAlloc.destroy();
            if (outAlloc != null) outAlloc.destroy();
            // The guard keeps the bitmap being returned from being recycled.
            if (scaledInput != null && scaledInput != outputBitmap) scaledInput.recycle();
        }
    }

    // 保存异步任务引用以便取消
    private Future<?> pendingFuture;


    /**
     * 组件从页面移除时（页面仍在）同样释放资源
     */
    @Override
    public void destroy() {
        // Removing the component runs the same cleanup as page destruction; a second run finds the
        // future null, the executor shut down and rs null.
        super.destroy();
        onActivityDestroy();
    }

    /**
     * 页面销毁时自动调用，释放资源
     *
     * 线程安全：
     * - 使用volatile保证rsDestroyed对所有线程可见
     * - 使用synchronized保证RenderScript的destroy是原子操作
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();

        // 先设置销毁标志，防止新的任务开始
        rsDestroyed = true;

        // 取消Glide请求
        cancelGlideTarget();

        // 取消异步任务并关闭线程池
        if (pendingFuture != null) {
            // Interrupts a running blur; the worker still checks rsDestroyed before posting to the
            // view.
            pendingFuture.cancel(true);
            pendingFuture = null;
        }

        if (executor != null && !executor.isShutdown()) {
            // After shutdownNow, loadAndBlurImage returns at its isShutdown check.
            executor.shutdownNow();
        }


        if (imageView != null) {
            // Drops the view's reference to the displayed bitmap.
            imageView.setImageBitmap(null);
        }

        // Waits for any blur that holds the lock before destroying the context.
        synchronized (rsLock) {


            if (rs != null) {
                try {
                    rs.destroy();
                } catch (Exception e) {
                    android.util.Log.e(TAG, "rs.destroy error", e);
                }
                // Nulled so blurBitmap's in-lock check also sees that the context is gone.
                rs = null;
            }
        }
    }
}
