// Stand-in for the device's PDF renderer page (android.graphics.pdf.PdfRenderer.Page): a Robolectric shadow that
// gives the page's size in points and renders its pixels into the Bitmap with PDFBox.
package shadow;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

@Implements(PdfRenderer.Page.class)
public class ShadowPdfRendererPage {

    private ShadowPdfRenderer renderer;
    private int index;

    @Implementation
    protected void __constructor__(PdfRenderer outer, int index) {
        this.renderer = ShadowPdfRenderer.of(outer);
        this.index = index;
    }

    private PDRectangle box() {
        return renderer.document.getPage(index).getMediaBox();
    }

    @Implementation
    protected int getIndex() {
        return index;
    }

    @Implementation
    protected int getWidth() {
        return (int) box().getWidth();
    }

    @Implementation
    protected int getHeight() {
        return (int) box().getHeight();
    }

    /** Scales the page to the bitmap's width; clip and transform are not used by the plug-in. */
    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
        ShadowPdfiumCore.draw(renderer.document, index, destination.getWidth() / box().getWidth(), destination, 0, 0);
    }

    @Implementation
    protected void close() {
    }
}
