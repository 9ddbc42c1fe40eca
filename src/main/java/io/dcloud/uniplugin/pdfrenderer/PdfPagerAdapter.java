/*
 * Shows one PDF page per RecyclerView item, and each item holds a newly created PdfPageView inside
 * a NestedScrollableHost container. Binding loads the page through PdfPageView's builder chain.
 * Detaching or recycling removes that view and recycles it, and reattaching rebinds the remembered
 * page if its load never finished. The holder's boundPage and isLoaded fields carry state between
 * these callbacks, and the load callbacks set isLoaded later, after load() has returned.
 */
package io.dcloud.uniplugin.pdfrenderer;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;

public class PdfPagerAdapter extends RecyclerView.Adapter<PdfPagerAdapter.PdfVH> {
    private static final String TAG = "PdfPagerAdapter";

    private final File pdfFile;
    /**
     * Fixed at construction and returned as the item count, so 0 gives an empty list.
     */
    private final int pageCount;

    public PdfPagerAdapter(File pdfFile, int pageCount) {
        this.pdfFile = pdfFile;
        this.pageCount = pageCount;
    }

    @NonNull
    @Override
    public PdfVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        NestedScrollableHost container = new NestedScrollableHost(parent.getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new PdfVH(container);
    }

    @Override
    public void onBindViewHolder(@NonNull PdfVH holder, int position) {
        // 绑定数据：交给 VH 处理
        holder.bind(pdfFile, position);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull PdfVH holder) {
        super.onViewAttachedToWindow(holder);
        Log.d(TAG, "onViewAttachedToWindow page=" + holder.boundPage);
        // A detached holder has had its view released (isLoaded false) but keeps boundPage, so
        // reattaching without a new onBindViewHolder rebuilds that page; -1 means it was never
        // bound.
        if(holder.boundPage>=0 && !holder.isLoaded){
            holder.bind(pdfFile, holder.boundPage);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull PdfVH holder) {
        super.onViewDetachedFromWindow(holder);
        Log.d(TAG, "onViewDetachedFromWindow page=" + holder.boundPage);
        // 在 detach 时也解绑一次
        holder.releaseAndDetach();
    }

    @Override
    public void onViewRecycled(@NonNull PdfVH holder) {
        super.onViewRecycled(holder);
        Log.d(TAG, "onViewRecycled page=" + holder.boundPage);
        holder.releaseAndDetach();
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }

    static class PdfVH extends RecyclerView.ViewHolder {
        private final NestedScrollableHost container;
        PdfPageView pdfView = null;
        int boundPage = -1;
        boolean isLoaded = false;

        PdfVH(@NonNull NestedScrollableHost itemView) {
            super(itemView);
            this.container = itemView;
        }

        // 绑定页码并创建新的 PdfPageView（先释放已有的）
        void bind(File pdfFile, int pageIndex) {
            // Avoids a reload when the same page is already shown, e.g. a second onBindViewHolder
            // for page 3 while page 3 is loaded.
            if (boundPage == pageIndex && isLoaded && pdfView != null) {
                Log.d(TAG, "bind skip, already loaded page=" + pageIndex);
                return; // 已经绑定并显示
            }
            if (pdfView != null) {
                releaseAndDetach();
            }

            boundPage = pageIndex;
            // isLoaded stays false until onLoad fires, so an attach before then triggers another
            // bind.
            isLoaded = false;

            // create and add
            PdfPageView pv = new PdfPageView(container.getContext());
            container.addView(pv, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            pdfView = pv;

            Log.d(TAG, "bind -> load page=" + pageIndex);
            // The whole file is opened for each item and defaultPage selects pageIndex. onLoad
            // sets isLoaded and onError clears it, both on the holder captured by the lambdas.
            pv.fromFile(pdfFile).defaultPage(pageIndex).enableSwipe(false).enableDoubletap(true).pageFitPolicy(FitPolicy.BOTH).fitEachPage(true).pageSnap(false).pageFling(false).enableAntialiasing(true)
                    .spacing(0).onLoad(nbPages -> {isLoaded=true;Log.d(TAG, "loaded page=" + pageIndex);})
                    .onError(e -> {isLoaded=false;Log.e(TAG, "load error page=" + pageIndex, e);}).load();
        }

        // 解绑并释放 PdfPageView
        void releaseAndDetach() {
            if (pdfView == null) return;
            try {
                // A recycle failure is only logged; the view is still removed and the fields
                // reset, so the next bind creates a fresh view.
                pdfView.recycle();
            } catch (Exception e) {
                Log.w(TAG, "recycle error page=" + boundPage, e);
            }
            container.removeView(pdfView);
            pdfView = null;
            isLoaded = false;
        }
    }
}
