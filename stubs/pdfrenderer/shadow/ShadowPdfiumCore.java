// Stand-in for the PDF view library's native pdfium renderer (com.shockwave.pdfium.PdfiumCore), whose Android-only
// libraries cannot load under Robolectric: a Robolectric shadow of the native methods that the view calls, opening the
// file with PDFBox for the real page count and size and rendering the page's pixels.
package shadow;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(PdfiumCore.class)
public class ShadowPdfiumCore {

    private static final AtomicLong pointers = new AtomicLong();
    private static final Map<Long, PDDocument> documents = new ConcurrentHashMap<>();
    private static final Map<Long, long[]> pages = new ConcurrentHashMap<>();

    /** The descriptor's number, which pdfium reads from a field that the JVM's FileDescriptor names otherwise. */
    @Implementation
    protected static int getNumFd(ParcelFileDescriptor fd) {
        return fd.getFd();
    }

    @Implementation
    protected long nativeOpenDocument(int fd, String password) throws IOException {
        long pointer = pointers.incrementAndGet();
        documents.put(pointer, Loader.loadPDF(new File("/proc/self/fd/" + fd), password));
        return pointer;
    }

    @Implementation
    protected void nativeCloseDocument(long docPtr) throws IOException {
        PDDocument document = documents.remove(docPtr);
        if (document != null) document.close();
    }

    @Implementation
    protected int nativeGetPageCount(long docPtr) {
        return documents.get(docPtr).getNumberOfPages();
    }

    @Implementation
    protected long nativeLoadPage(long docPtr, int pageIndex) {
        long pointer = pointers.incrementAndGet();
        pages.put(pointer, new long[] {docPtr, pageIndex});
        return pointer;
    }

    @Implementation
    protected void nativeClosePage(long pagePtr) {
        pages.remove(pagePtr);
    }

    /** The page's size in pixels at the given dpi, as pdfium gives it. */
    @Implementation
    protected Size nativeGetPageSizeByIndex(long docPtr, int pageIndex, int dpi) {
        PDRectangle box = documents.get(docPtr).getPage(pageIndex).getMediaBox();
        return new Size((int) (box.getWidth() * dpi / 72), (int) (box.getHeight() * dpi / 72));
    }

    /** Renders the page at drawSizeHor pixels wide and places its origin at (startX, startY) of the bitmap. */
    @Implementation
    protected void nativeRenderPageBitmap(long pagePtr, Bitmap bitmap, int dpi, int startX, int startY,
                                          int drawSizeHor, int drawSizeVer, boolean renderAnnot) throws IOException {
        long[] page = pages.get(pagePtr);
        PDDocument document = documents.get(page[0]);
        int index = (int) page[1];
        draw(document, index, drawSizeHor / document.getPage(index).getMediaBox().getWidth(), bitmap, startX, startY);
    }

    /** Renders the page at the scale and places its origin at (startX, startY) of the bitmap; the page renderer shares it. */
    static void draw(PDDocument document, int index, float scale, Bitmap bitmap, int startX, int startY) throws IOException {
        BufferedImage image = new PDFRenderer(document).renderImage(index, scale);
        int x = Math.max(0, -startX);
        int y = Math.max(0, -startY);
        int toX = Math.max(0, startX);
        int toY = Math.max(0, startY);
        int w = Math.min(image.getWidth() - x, bitmap.getWidth() - toX);
        int h = Math.min(image.getHeight() - y, bitmap.getHeight() - toY);
        if (w <= 0 || h <= 0) return;
        int[] pixels = image.getRGB(x, y, w, h, null, 0, w);
        bitmap.setPixels(pixels, 0, w, toX, toY, w, h);
    }
}
