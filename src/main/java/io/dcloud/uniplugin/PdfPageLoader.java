package io.dcloud.uniplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PdfPageLoader extends UniComponent<View> {
    private static final String TAG = "PdfPageLoader";
    private String pdfPath;
    private PdfRenderer renderer;
    private ParcelFileDescriptor fileDescriptor;
    private int totalPages = 0;
    /**
     * -1 means no page rendered yet; setCurrentPageNum compares against it to skip rendering the
     * same page twice.
     */
    private int currentPageNum = -1;
    /**
     * -1 means no page is waiting for a document to open.
     */
    private int pendingPageNum = -1;

    public PdfPageLoader(UniSDKInstance instance, AbsVContainer container, AbsComponentData componentData) {
        super(instance, container, componentData);
    }

    @Override
    protected View initComponentHostView(Context context) {
        return new View(context);
    }

    @Override
    public void onActivityDestroy() {
        close();
        super.onActivityDestroy();
    }

    private void close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
            }
            fileDescriptor = null;
        }
        // Resetting currentPageNum means the first page asked for after a new src is always
        // rendered, even if it has the same index as before.
        totalPages = 0;
        currentPageNum = -1;
        pendingPageNum = -1;
    }

    @UniComponentProp(name = "src")
    public void setSrc(String path) {
        if (path == null || path.isEmpty()) {
            Toast.makeText(getContext(), "PDF 路径为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        pdfPath = path;
        openPdf(path);
    }

    private void openPdf(String path) {
        // a page asked for before this src keeps waiting through close()
        int pending = pendingPageNum;
        close();
        pendingPageNum = pending;
        File file = new File(path);
        // Files under 1000 bytes are rejected without being opened. The pending page restored
        // above stays set, so it is rendered if a later src opens.
        if (!file.exists() || file.length() < 1000) {
            Toast.makeText(getContext(), "PDF 文件不存在或太小", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fileDescriptor);
            totalPages = renderer.getPageCount();
            Log.d(TAG, "PDF 打开成功，页数: " + totalPages);
            
            Map<String, Object> params = new HashMap<>();
            params.put("totalPages", totalPages);
            // Fired before the pending page is rendered, so JS gets loadComplete before
            // pageLoaded.
            fireEvent("loadComplete", createEventMap(params));
            
            if (pendingPageNum >= 0) {
                Log.d(TAG, "PDF 加载完成，执行 pending 页码: " + pendingPageNum);
                // The renderer is open at this point, so the call validates and renders instead of
                // storing the page as pending again. A page outside 0..totalPages-1 is logged and
                // dropped when pending is cleared on the next line.
                setCurrentPageNum(pendingPageNum);
                pendingPageNum = -1;
            } else {
                Log.d(TAG, "无 pending 页码，等待 JS 设置 pagenum");
            }
        } catch (IOException e) {
            Log.e(TAG, "打开 PDF 失败", e);
            Toast.makeText(getContext(), "打开 PDF 失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
            // close also clears the pending page, so a request made before a failed open is
            // discarded.
            close();
        }
    }

    @UniComponentProp(name = "pagenum")
    public void setCurrentPageNum(int pageNum) {
        Log.d(TAG, "setCurrentPageNum 被调用，传入页码: " + pageNum + "，当前 renderer: " + (renderer != null));
        // While no PDF is open the page waits; it is checked against 0..totalPages-1 once open.
        if (renderer == null) {
            pendingPageNum = pageNum;
            Log.d(TAG, "renderer 未就绪，记录 pending: " + pageNum);
            return;
        }
        if (pageNum < 0 || pageNum >= totalPages) {
            Log.w(TAG, "无效页码: " + pageNum + " (total=" + totalPages + ")");
            return;
        }
        if (pageNum == currentPageNum) {
            Log.d(TAG, "页码未变化，跳过渲染: " + pageNum);
            return;
        }
        // Set before rendering, so if the render fails the same page is not tried again until
        // another page is requested.
        currentPageNum = pageNum;
        Log.d(TAG, "开始渲染页码: " + pageNum);
        loadAndNotifySinglePage(pageNum);
    }

    private void loadAndNotifySinglePage(int pageIndex) {
        Log.d(TAG, "进入 loadAndNotifySinglePage，页码: " + pageIndex);
        try {
            PdfRenderer.Page page = renderer.openPage(pageIndex);
            
            // 提高渲染分辨率 (2.5倍，更清晰)
            float scale = 2.5f;
            int displayWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int width = (int)(displayWidth * scale);
            // The bitmap is 2.5x the screen width and keeps the page's aspect ratio, e.g. screen
            // 1080 gives width 2700, and a 612x792 page gives height 2700*792/612 = 3494.
            int height = (int)((float)(page.getHeight() * width) / page.getWidth());
            
            Log.d(TAG, "渲染分辨率: " + width + "x" + height + " (scale=" + scale + ")");
            
            // At 4 bytes per pixel, the 2700x3494 example needs about 37.7 MB.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            File cacheDir = getContext().getCacheDir();
            // Named only by page index, so rendering a page again overwrites its earlier JPEG in
            // the cache directory.
            File pageFile = new File(cacheDir, "pdf_page_" + pageIndex + ".jpg");
            try (FileOutputStream out = new FileOutputStream(pageFile)) {
                // 提高 JPEG 质量到 92
                bitmap.compress(Bitmap.CompressFormat.JPEG, 92, out);
            }
            bitmap.recycle();
            page.close();
            Log.d(TAG, "高分辨率渲染成功，临时路径: " + pageFile.getAbsolutePath());
            Map<String, Object> params = new HashMap<>();
            params.put("page", pageIndex);
            params.put("path", pageFile.getAbsolutePath());
            params.put("success", true);
            // `path` is the absolute path of the cached JPEG, for JS to display.
            fireEvent("pageLoaded", createEventMap(params));
        } catch (Exception e) {
            Log.e(TAG, "渲染页失败: " + pageIndex, e);
            Map<String, Object> params = new HashMap<>();
            params.put("page", pageIndex);
            params.put("success", false);
            params.put("errMsg", e.getMessage());
            fireEvent("pageLoaded", createEventMap(params));
        }
    }

    /**
     * Wraps the payload under "detail", the key every event from this component uses.
     */
    private Map<String, Object> createEventMap(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>();
        result.put("detail", params);
        return result;
    }
}
