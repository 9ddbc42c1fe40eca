package io.dcloud.uniplugin.pdfrenderer;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.github.barteksc.pdfviewer.PDFView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class PdfHorizontalViewer extends UniComponent<ViewPager2> {
    private static final String TAG = "PdfHorizontalViewer";
    private ViewPager2 viewPager;
    private PdfPagerAdapter adapter;

    /**
     * Local path of the file shown or being loaded; together with loaded, it lets a repeat of the
     * same local src be skipped.
     */
    private String filePath;
    // 最近一次设置的 src，只有它的下载结果才会显示
    private volatile String requestedSrc;
    /**
     * True only after loadPdf has installed an adapter; while it is false, setIndex stores its
     * page instead of navigating.
     */
    private boolean loaded = false;
    private static final int OFFSCREEN_LIMIT = 1;

    // 当前选中页
    private int currentPage = -1;

    // 页总数 & pending
    private int pageCount = 0;
    /**
     * Page requested before loading finished; -1 means that none is waiting.
     */
    private int pendingIndex = -1;

    public PdfHorizontalViewer(UniSDKInstance instance, AbsVContainer parent, AbsComponentData data) {
        super(instance, parent, data);
    }

    @UniComponentProp(name = "src")
    public void setSrc(String src) {
        if (src == null || src.isEmpty()) return;
        requestedSrc = src;
        if (src.startsWith("http://") || src.startsWith("https://")) {
            loadPdfFromNetwork(src);
            return;
        }
        if (src.startsWith("file://")) {
            src = src.substring(7);
        }
        // A local src equal to the loaded path is ignored, but when the earlier load failed,
        // loaded is false and the load is tried again.
        if (src.equals(filePath) && loaded) return;
        filePath = src;
        loaded = false;
        loadPdf();
    }

    @UniComponentProp(name = "index")
    public void setIndex(int page) {
        // 若还未加载或初始化完成，暂存
        if (!loaded || adapter == null) {
            pendingIndex = page;
            Log.d(TAG, "setIndex 暂存 pendingIndex=" + page);
            return;
        }
        navigateToPage(page);
    }

    @Override
    protected ViewPager2 initComponentHostView(@NonNull Context context) {
        viewPager = new ViewPager2(context);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL); // 横向
        viewPager.setUserInputEnabled(true);

        // 关闭内部列表过滚效果
        View child = viewPager.getChildAt(0);
        if (child != null) {
            child.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        return viewPager;
    }

    private void loadPdfFromNetwork(String url) {
        Log.d(TAG, "开始下载: " + url);
        new Thread(() -> {
            try {
                Context ctx = getContext();
                // The component may have no context by the time the thread runs, and then nothing
                // is loaded.
                if (ctx == null) return;

                // Named from url.hashCode(), so repeat loads of one URL reuse the file; any
                // non-empty file counts as a hit. A download goes to a .part file first and takes
                // this name only once complete.
                File localFile = new File(ctx.getCacheDir(), "remote_" + url.hashCode() + ".pdf");
                File partFile = new File(localFile.getPath() + ".part");

                if (localFile.exists() && localFile.length() > 0) {
                    Log.d(TAG, "命中缓存: " + localFile.getAbsolutePath());
                    postLoadPdf(localFile, url);
                    return;
                }

                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                conn.setRequestMethod("GET");
                conn.connect();

                // Any status other than 200 ends the attempt after logging, with no event fired
                // and the view left as it was.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "下载失败 code=" + conn.getResponseCode());
                    return;
                }

                try (
                        InputStream in = conn.getInputStream();
                        FileOutputStream out = new FileOutputStream(partFile)
                ) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                }
                // The result of the rename is not checked; if the rename does not happen,
                // localFile is absent and postLoadPdf returns without loading.
                partFile.renameTo(localFile);

                Log.d(TAG, "下载完成: " + localFile.getAbsolutePath());
                postLoadPdf(localFile, url);

            } catch (Exception e) {
                Log.e(TAG, "下载异常", e);
            }
        }).start();
    }

    private void loadPdf() {
        File file = new File(filePath);
        // Returning here leaves loaded false, so a later index is still held in pendingIndex.
        if (!file.exists() || !file.canRead()) {
            Log.e(TAG, "文件不可读: " + filePath);
            return;
        }

        int count = PdfUtils.getPdfPageCount(file);
        if (count <= 0) {
            Log.e(TAG, "页数异常");
            return;
        }
        pageCount = count;

        adapter = new PdfPagerAdapter(file, count);
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current page bound to views.
        viewPager.setOffscreenPageLimit(OFFSCREEN_LIMIT);
        // Starting at page 0 means that a selection of page 0 resets nothing and navigateToPage(0)
        // is treated as already there.
        currentPage = 0;

        // 监听页变化，切页时重置旧页的缩放
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                int old = currentPage;
                currentPage = position;
                if (old >= 0 && old != position) {
                    resetZoomForPage(old);
                }
            }
        });

        loaded = true;

        // 回调
        Map<String,Object> detail = new HashMap<>();
        detail.put("pageCount", count);
        Map<String,Object> params = new HashMap<>();
        params.put("detail", detail);
        // Scripts receive an object of the form { detail: { pageCount } } under the event name
        // onReady.
        fireEvent("onReady", params);

        // 处理 pending index
        if (pendingIndex >= 0) {
            int target = pendingIndex;
            pendingIndex = -1;
            navigateToPage(target);
        }
    }

    private void navigateToPage(int index) {
        // Valid indexes run from 0 to pageCount - 1; with 5 pages, both 5 and -1 are ignored.
        if (index < 0 || index >= pageCount) {
            Log.d(TAG, "navigateToPage 忽略越界 index=" + index + ", pageCount=" + pageCount);
            return;
        }
        if (index == currentPage) {
            Log.d(TAG, "navigateToPage 已在当前页 index=" + index);
            return;
        }
        Log.d(TAG, "navigateToPage " + currentPage + " -> " + index);
        // Posted, so the pager has laid out its pages first.
        viewPager.post(() -> viewPager.setCurrentItem(index, true));
    }

    private void postLoadPdf(File file, String url) {
        if (file == null || !file.exists()) return;
        // Posted to the UI thread because the caller is the download thread; comparing the url
        // keeps only the download for the latest src.
        viewPager.post(() -> {
            // a download that a later src has replaced is not shown
            if (!url.equals(requestedSrc)) return;
            filePath = file.getAbsolutePath();
            loaded = false;
            loadPdf();
        });
    }

    private void resetZoomForPage(int page) {
        // The cast relies on the pager's first child being its RecyclerView; a page without a
        // bound view holder is skipped.
        RecyclerView rv = (RecyclerView) viewPager.getChildAt(0);
        if (rv == null) return;
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(page);
        if (!(vh instanceof PdfPagerAdapter.PdfVH)) return;
        PDFView pdf = ((PdfPagerAdapter.PdfVH) vh).pdfView;
        if (pdf == null) return;
        // Uses the same 1.01 margin as the touch code, so a page at about zoom 1.0 is left alone;
        // a reset also calls jumpTo(0) on that view.
        if (pdf.getZoom() > 1.01f) {
            pdf.zoomTo(1.0f);
            pdf.jumpTo(0);
        }
    }
}
