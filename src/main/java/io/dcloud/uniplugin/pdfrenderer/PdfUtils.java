/*
 * Opens a PDF read-only with Android's PdfRenderer only to read its page count, and closes the
 * renderer and the descriptor in every case.
 */
package io.dcloud.uniplugin.pdfrenderer;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

public class PdfUtils {
    private static final String TAG = "PdfUtils";

    /** 获取 PDF 总页数 */
    public static int getPdfPageCount(File file) {
        ParcelFileDescriptor fd = null;
        PdfRenderer renderer = null;
        try {
            fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fd);
            return renderer.getPageCount();
        } catch (Exception e) {
            // Any failure, such as a missing or unreadable file, gives 0 instead of an exception.
            return 0;
        } finally {
            try {
                // The renderer is closed before the descriptor it reads from; an IOException from
                // closing is ignored, so a count already returned still stands.
                if (renderer != null) {
                    renderer.close();
                }
                if (fd != null) {
                    fd.close();
                }
            } catch (IOException ignored) {}
        }
    }
}
