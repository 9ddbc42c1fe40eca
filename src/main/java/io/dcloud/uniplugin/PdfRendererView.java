package io.dcloud.uniplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.io.File;
import java.io.IOException;

public class PdfRendererView extends UniComponent<ScrollView> {
    private static final String TAG = "PdfRendererView";
    private ScrollView scrollView;
    /**
     * Vertical child of the ScrollView that holds one ImageView per page.
     */
    private LinearLayout container;
    private PdfRenderer renderer;
    private ParcelFileDescriptor fileDescriptor;

    public PdfRendererView(UniSDKInstance instance, AbsVContainer container, AbsComponentData componentData) {
        super(instance, container, componentData);
    }

    @Override
    protected ScrollView initComponentHostView(Context context) {
        scrollView = new ScrollView(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // ScrollView is a FrameLayout, hence FrameLayout params. WRAP_CONTENT height lets the list
        // grow past the screen so it can scroll.
        scrollView.addView(container, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    @Override
    public void onActivityDestroy() {
        // 页面销毁时，关闭渲染器
        close();
        super.onActivityDestroy();
    }

    /**
     * 只释放 PdfRenderer 和文件描述符
     */
    private void close() {
        // Releases only the renderer and descriptor. The page views already shown stay on screen.
        closeResourcesOnly();
    }

    /**
     * 只释放渲染器和文件描述符（内部使用）
     */
    private void closeResourcesOnly() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (fileDescriptor != null) {
            // A failed close is ignored so the field is still cleared.
            try { fileDescriptor.close(); } catch (Exception e) {}
            fileDescriptor = null;
        }
    }

    @UniComponentProp(name = "src")
    public void setSrc(String path) {
        if (path == null || path.isEmpty()) {
            Toast.makeText(getContext(), "PDF 路径为空", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d(TAG, "接收到 PDF 本地路径: " + path);

        // 处理带 file:// 前缀的路径
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }

        openPdf(path);
    }

    private void openPdf(String path) {
        // 先关闭旧的渲染器
        close();

        File pdfFile = new File(path);
        Log.d(TAG, "准备打开: exists=" + pdfFile.exists() + ", size=" + pdfFile.length() + ", 绝对路径=" + pdfFile.getAbsolutePath());

        // Files under 1000 bytes are treated as missing and never opened.
        if (pdfFile.exists() && pdfFile.length() >= 1000) {
            try {
                fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                renderer = new PdfRenderer(fileDescriptor);
                int pageCount = renderer.getPageCount();
                Log.d(TAG, "PDF 打开成功，页数: " + pageCount);
                // The renderer is left open after all pages are drawn. It is released by the next
                // openPdf or onActivityDestroy.
                renderAllPages(pageCount);
            } catch (IOException e) {
                Log.e(TAG, "打开 PDF 失败", e);
                Toast.makeText(getContext(), "打开 PDF 失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                // Only renderAllPages clears the container, so when opening fails the pages of an
                // earlier document stay visible.
                closeResourcesOnly();
            }
        } else {
            Toast.makeText(getContext(), "PDF 文件不存在或太小", Toast.LENGTH_LONG).show();
        }
    }

    private void renderAllPages(int pageCount) {
        // Clears the previous document's pages before adding the new ones.
        container.removeAllViews();
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

        for (int i = 0; i < pageCount; i++) {
            PdfRenderer.Page page = renderer.openPage(i);
            // Each page is scaled to the screen width with its aspect ratio kept, e.g. width 1080
            // and a 612x792 page give height 1080*792/612 = 1397.
            int height = (int) ((float) (page.getHeight() * screenWidth) / page.getWidth());

            // One full-size bitmap per page is kept by its ImageView, so every page of the
            // document is in memory at once.
            Bitmap bitmap = Bitmap.createBitmap(screenWidth, height, Bitmap.Config.ARGB_8888);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

            ImageView imageView = new ImageView(getContext());
            imageView.setImageBitmap(bitmap);
            imageView.setAdjustViewBounds(true);
            container.addView(imageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

            // PdfRenderer allows only one open page at a time, so each page must be closed before
            // the next openPage.
            page.close();
        }
        Log.d(TAG, "渲染完成 共 " + pageCount + " 页");
    }
}
