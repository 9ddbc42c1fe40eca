/*
 * Decides on each touch whether the nearest RecyclerView ancestor may intercept a drag on this PDF
 * page, and otherwise passes the event on to PDFView's own handling. A down blocks the ancestor,
 * and moves of under 8 px on both axes change nothing. Past that, an unzoomed page releases the
 * ancestor, while a zoomed page keeps the drag unless the drag is mainly horizontal and the page
 * cannot pan further that way. Up or cancel releases the ancestor again, and once recycled, the
 * view ignores touches.
 */
package io.dcloud.uniplugin.pdfrenderer;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;

/**
 * Subclass of PDFView that decides, from zoom and drag direction, whether its nearest RecyclerView
 * ancestor may intercept the drag.
 */
public class PdfPageView extends PDFView {

    private float downX, downY;
    /**
     * Guards recycle so the PDFView teardown runs at most once, and stops touch handling
     * afterwards.
     */
    private boolean isRecycled = false;

    public PdfPageView(Context ctx) {
        super(ctx, null);
    }

    private void disallowPagerIntercept(boolean disallow) {
        ViewParent p = getParent();
        while (p != null && !(p instanceof RecyclerView)) {
            p = p.getParent();
        }
        if (p != null) {
            p.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false on a down also means the rest of that gesture is not delivered to this
        // view.
        if (isRecycled) return false;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // 默认禁止 RecyclerView 抢夺
                disallowPagerIntercept(true);
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                float adx = Math.abs(dx);
                float ady = Math.abs(dy);

                if (adx < 8 && ady < 8) {
                    // 很小的移动，不处理
                    return super.onTouchEvent(ev);
                }

                // 只在非缩放状态，允许 ViewPager 接收横向意图
                float zoom = getZoom();
                if (zoom > 1.0f) {
                    // The two ratios leave a middle band between them: with dx 20 and dy 10, 10 >
                    // 16 fails and 20 > 12 holds, so the drag is horizontal, while dx 20 with dy
                    // 20 is vertical.
                    boolean verticalIntent = ady > adx * 0.8f;
                    boolean horizontalIntent = adx > ady * 1.2f;

                    if (verticalIntent) {
                        // 强垂直：始终自己消费（平移）
                        disallowPagerIntercept(true);
                    } else if (horizontalIntent) {
                        // 水平意图：根据是否能继续平移决定
                        // A drag to the right pans toward the left edge, i.e. scrolls by a negative amount
                        boolean canPan = canScrollHorizontally(dx > 0 ? -1 : 1);
                        // 若在边界且仍继续滑，释放仲裁交给 ViewPager 翻页
                        disallowPagerIntercept(canPan);
                    } else {
                        // 混合意图：优先自己内部处理
                        disallowPagerIntercept(true);
                    }
                } else {
                    // 未缩放：任何明显移动都给 ViewPager 处理
                    disallowPagerIntercept(false);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                disallowPagerIntercept(false);
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void recycle() {
        if (!isRecycled) {
            isRecycled = true;
            super.recycle();
        }
    }
}
