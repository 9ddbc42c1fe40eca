// Stand-in for the PDF view library's view, which no registry serves under this name: only the members the plug-in
// calls. It shows the configured page through Android's PdfRenderer.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

import m6.c_2;

public class e_2 extends ImageView {

    public interface OnLoadComplete {
        void loadComplete(int nbPages);
    }

    public interface OnError {
        void onError(Throwable t);
    }

    private float zoom = 1f;
    private File file;
    private int page;
    private Bitmap bitmap;

    public e_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public float getZoom() {
        return zoom;
    }

    public void zoomTo(float zoom) {
        this.zoom = zoom;
        setScaleX(zoom);
        setScaleY(zoom);
    }

    public void jumpTo(int page) {
        if (file != null && page != this.page) {
            this.page = page;
            try {
                show();
            } catch (Exception ignored) {
            }
        }
    }

    public float getCurrentXOffset() {
        return -(zoom - 1f) * getWidth() / 2f;
    }

    public void recycle() {
        setImageBitmap(null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    // renders the current page and returns the page count
    private int show() throws Exception {
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            int count = renderer.getPageCount();
            try (PdfRenderer.Page p = renderer.openPage(page)) {
                Bitmap b = Bitmap.createBitmap(p.getWidth(), p.getHeight(), Bitmap.Config.ARGB_8888);
                b.eraseColor(Color.WHITE);
                p.render(b, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                recycle();
                bitmap = b;
                setImageBitmap(b);
            }
            return count;
        }
    }

    public class Configurator {
        private final File source;
        private int defaultPage;
        private OnLoadComplete onLoad;
        private OnError onError;

        Configurator(File source) {
            this.source = source;
        }

        public Configurator k(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator a(boolean value) {
            return this;
        }

        public Configurator b(boolean value) {
            return this;
        }

        public Configurator c(boolean value) {
            return this;
        }

        public Configurator d(boolean value) {
            return this;
        }

        public Configurator i(boolean value) {
            return this;
        }

        public Configurator j(boolean value) {
            return this;
        }

        public Configurator h(c_2 fitPolicy) {
            return this;
        }

        public Configurator l(int spacing) {
            return this;
        }

        public Configurator g(OnLoadComplete listener) {
            onLoad = listener;
            return this;
        }

        public Configurator f(OnError listener) {
            onError = listener;
            return this;
        }

        public void e() {
            file = source;
            page = defaultPage;
            try {
                int count = show();
                if (onLoad != null) onLoad.loadComplete(count);
            } catch (Throwable t) {
                if (onError != null) onError.onError(t);
            }
        }
    }
}
