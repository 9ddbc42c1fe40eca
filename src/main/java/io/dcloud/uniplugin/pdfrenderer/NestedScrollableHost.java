/*
 * Wraps a child view, normally a PDFView, inside a horizontal ViewPager2 and decides which of the
 * two gets a drag. It acts only when a ViewPager2 ancestor with horizontal orientation exists;
 * otherwise touches pass through unchanged. onInterceptTouchEvent passes each event to
 * handleInterceptTouchEvent and then returns the FrameLayout default, so the host never takes the
 * gesture itself and only sets the disallow-intercept flag up its parent chain. A down blocks the
 * pager, moves past the touch slop choose by direction, and up or cancel releases the pager again.
 */
package io.dcloud.uniplugin.pdfrenderer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.github.barteksc.pdfviewer.PDFView;

public class NestedScrollableHost extends FrameLayout {
    private static final String TAG = "NestedScrollableHost";
    /**
     * System touch slop in pixels, read once in init; a move shorter than this on both axes leaves
     * the decision made on down in place.
     */
    private int touchSlop = 0;
    private float initialX = 0f;
    private float initialY = 0f;

    public NestedScrollableHost(@NonNull Context context) {
        super(context);
        init(context);
    }

    public NestedScrollableHost(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handleInterceptTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    private void handleInterceptTouchEvent(MotionEvent ev) {
        if (!isViewPagerHorizontal()) return;

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialX = ev.getX();
                initialY = ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - initialX;
                float dy = ev.getY() - initialY;
                float absDx = Math.abs(dx);
                float absDy = Math.abs(dy);

                if (absDx < touchSlop && absDy < touchSlop) return;

                // A drag counts as vertical when absDy exceeds absDx, but absDx must exceed 1.5
                // times absDy to count as horizontal; dx 30 with dy 10 is horizontal, while dx 30
                // with dy 25 falls to the mixed branch.
                if (absDy > absDx * 1.0f) {
                    // 竖向滑动：直接拦截
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else if (absDx > absDy * 1.5f) {
                    // 水平滑动：处于边缘时交给父容器翻页
                    boolean atEdge = isAtHorizontalEdge((int)Math.signum(dx));
                    // The pager may take the drag only when the page cannot pan any further in the
                    // finger's direction.
                    getParent().requestDisallowInterceptTouchEvent(!atEdge);
                } else {
                    // 混合方向：保守拦截，阻止父容器立即抢走
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 恢复正常交由父容器管理
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
    }

    private boolean isViewPagerHorizontal() {
        ViewPager2 vp = getParentViewPager();
        return vp != null && vp.getOrientation() == ViewPager2.ORIENTATION_HORIZONTAL;
    }

    private ViewPager2 getParentViewPager() {
        ViewParent p = getParent();
        while (p != null && !(p instanceof ViewPager2)) p = p.getParent();
        return (ViewPager2) p;
    }

    // 检查 PDF 是否处在横向边缘（dir>0 表示手指向右滑动）
    private boolean isAtHorizontalEdge(int dir) {
        // A child that is not a PDFView never counts as at an edge, so the host keeps the gesture.
        View child = getChildAt(0);
        if (!(child instanceof PDFView)) return false;
        PDFView pdf = (PDFView) child;
        float zoom = pdf.getZoom();
        // A page at about its normal zoom has nothing to pan, so every horizontal drag counts as
        // having reached the edge.
        if (zoom <= 1.01f) return true;

        float xOffset = pdf.getCurrentXOffset();
        float viewW = pdf.getWidth();

        if (dir > 0) {
            return xOffset >= -20; // 20 是容差
        } else {
            // This is the leftmost offset of a zoomed page. With zoom 2 and a width of 1000 px it
            // is -1000, so a leftward drag counts as at the edge once xOffset is -980 or less.
            float minXOffset = -(zoom * viewW - viewW);
            return xOffset <= minXOffset + 20;
        }
    }
}
