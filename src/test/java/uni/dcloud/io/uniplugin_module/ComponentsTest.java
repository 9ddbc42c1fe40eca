/*
 * Robolectric tests that create the plugin's uni-app components through UniHost scripts and check
 * both the views they build and the event lines they emit. Helpers build PDF fixtures with PDFBox,
 * wrap one component in a short script, find the newest view under the activity's content and
 * sample bitmaps for pure red, which every fixture page carries. Components are looked up by ref
 * in host.components, and output is read from the list host.run returns or from host.lines. The
 * horizontal viewer test also runs a local HTTP server and a raw socket to serve normal, slow and
 * truncated downloads.
 */
package uni.dcloud.io.uniplugin_module;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONObject;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.model.PagePart;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.uniplugin.SymmetricSeekBar;
import io.dcloud.uniplugin.pdfrenderer.PdfHorizontalViewer;
import io.dcloud.uniplugin.pdfrenderer.PdfPageFragment;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The uni-app components, created by the host with their props in order. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * One host per test instance; host.activity, host.components and host.lines are read after its
     * scripts have run.
     */
    private final UniHost host = new UniHost();

    /** A PDF of the given pages, each a red box on white under a line of text. */
    private File pdf(int pages) throws Exception {
        // The name carries the page count because newFile refuses an existing name. A test can
        // therefore make pdf(2) and pdf(3), but not pdf(3) twice.
        File f = tmp.newFile("doc" + pages + ".pdf");
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.setNonStrokingColor(Color.RED);
                    // Box widths grow with the page, 100, 200 and 300 points for pages 1 to 3,
                    // each filled in pure red for hasRed to find.
                    cs.addRect(50, 50, 100 * (i + 1), 300);
                    cs.fill();
                    cs.beginText();
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                    cs.newLineAtOffset(50, 700);
                    cs.showText("Page " + (i + 1) + " of " + pages + ": score and lyrics for the band room rehearsal");
                    cs.endText();
                }
            }
            doc.save(f);
        }
        // Guards against a near-empty file being used as a fixture.
        assertTrue(f.length() >= 1000);
        return f;
    }

    private List<JSONObject> component(String cls, String props) {
        // A single-quoted JSON script: create the component as ref 'c' with these props, then
        // sleep 300 ms before the output list is returned.
        return host.run("[{'component':'" + cls + "','ref':'c','props':" + props + "},{'sleep':300}]");
    }

    private View hostView() {
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        // The last child of content is the view of the component added most recently.
        return content.getChildAt(content.getChildCount() - 1);
    }

    private static boolean hasRed(Bitmap b) {
        // Checks every 7th pixel in each direction, so a 200x100 bitmap gets 29 x 15 = 435
        // samples.
        for (int y = 0; y < b.getHeight(); y += 7) {
            for (int x = 0; x < b.getWidth(); x += 7) {
                // Only exact opaque red counts; blended edge pixels do not.
                if (b.getPixel(x, y) == 0xffff0000) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void rendererViewShowsEveryPage() throws Exception {
        component("io.dcloud.uniplugin.PdfRendererView", "{'src':'file://" + pdf(3).getPath() + "'}");
        // The component's view is a ScrollView holding a LinearLayout with one ImageView per page.
        LinearLayout pages = (LinearLayout) ((ScrollView) hostView()).getChildAt(0);
        assertEquals(3, pages.getChildCount());
        // The third page's bitmap, which holds the widest box, must show red.
        assertTrue(hasRed(((BitmapDrawable) ((ImageView) pages.getChildAt(2)).getDrawable()).getBitmap()));
        List<JSONObject> out = component("io.dcloud.uniplugin.PdfRendererView", "{'src':'/no/such.pdf'}");
        // A missing file reports its failure as a toast in the last output line.
        assertEquals("PDF 文件不存在或太小", out.get(out.size() - 1).getString("toast"));
    }

    @Test
    public void pageLoaderRendersAPageAskedForBeforeTheFileOpened() throws Exception {
        // pagenum comes before src, so the page is asked for before the document is open.
        List<JSONObject> out = component("io.dcloud.uniplugin.PdfPageLoader", "{'pagenum':1,'src':'" + pdf(3).getPath() + "'}");
        // The first line reports the page count and the second reports the page render.
        assertEquals(3, out.get(0).getJSONObject("data").getJSONObject("detail").getIntValue("totalPages"));
        JSONObject page = out.get(1).getJSONObject("data").getJSONObject("detail");
        assertEquals(1, page.getIntValue("page"));
        assertTrue(page.getBooleanValue("success"));
        byte[] jpeg = Files.readAllBytes(new File(page.getString("path")).toPath());
        // 0xFF 0xD8 is the JPEG start marker, so the file written for the page is a JPEG.
        assertEquals((byte) 0xff, jpeg[0]);
        assertEquals((byte) 0xd8, jpeg[1]);
        // This run asks for page 5 of a 2-page file with no sleep step and gets only one output
        // line, so no page result appears in it.
        out = host.run("[{'component':'io.dcloud.uniplugin.PdfPageLoader','ref':'c','props':{'src':'" + pdf(2).getPath() + "','pagenum':5}}]");
        assertEquals(1, out.size());
    }

    @Test
    public void horizontalViewerPagesLocalAndDownloadedFiles() throws Exception {
        File doc = pdf(3);
        // index before src waits for the load; index after src navigates at once
        for (String props : new String[] {"{'index':2,'src':'" + doc.getPath() + "'}", "{'src':'" + doc.getPath() + "','index':2}"}) {
            List<JSONObject> out = component("io.dcloud.uniplugin.pdfrenderer.PdfHorizontalViewer", props);
            assertEquals(3, out.get(0).getJSONObject("data").getJSONObject("detail").getIntValue("pageCount"));
            ViewPager2 pager = (ViewPager2) hostView();
            // Gives the pager's scroll extra time to settle.
            host.run("[{'sleep':600}]");
            assertEquals(2, pager.getCurrentItem());
            // the asked page is bound and on screen
            RecyclerView.ViewHolder shown = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(2);
            assertNotNull(props, shown);
            // A left edge of 0 means the page sits fully in view, not partway through a scroll.
            assertEquals(0, shown.itemView.getLeft());
        }

        byte[] remote = Files.readAllBytes(pdf(2).toPath());
        byte[] slow = Files.readAllBytes(doc.toPath());
        // Port 0 binds any free port on loopback; the port actually used is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/doc.pdf", exchange -> {
            byte[] b = remote;
            exchange.sendResponseHeaders(200, b.length);
            try (OutputStream o = exchange.getResponseBody()) {
                o.write(b);
            }
        });
        server.createContext("/slow.pdf", exchange -> {
            // Waits 1 s before answering, so a src set later can overtake this download.
            SystemClock.sleep(1000);
            exchange.sendResponseHeaders(200, slow.length);
            try (OutputStream o = exchange.getResponseBody()) {
                o.write(slow);
            }
        });
        server.start();
        // the first download of /cut.pdf breaks off halfway; the second one is whole
        ServerSocket cut = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            for (int i = 0; i < 2; i++) {
                try (Socket c = cut.accept()) {
                    // Reads the request once to take it off the socket before replying.
                    c.getInputStream().read(new byte[4096]);
                    OutputStream o = c.getOutputStream();
                    // The header always promises the full length, so the first reply ends short of
                    // its Content-Length.
                    o.write(("HTTP/1.1 200 OK\r\nContent-Length: " + remote.length + "\r\n\r\n").getBytes());
                    o.write(remote, 0, i == 0 ? remote.length / 2 : remote.length);
                    o.flush();
                    // Linger on with a timeout of 0 makes close reset the first connection instead
                    // of ending it cleanly; the second connection closes normally.
                    c.setSoLinger(i == 0, 0);
                } catch (Exception e) {
                    // Closing cut in the finally block makes accept throw, which ends this thread.
                    return;
                }
            }
        }).start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            List<JSONObject> out = host.run("[{'component':'io.dcloud.uniplugin.pdfrenderer.PdfHorizontalViewer','ref':'d','props':{'src':'"
                    + base + "/doc.pdf'}},{'sleep':1500}]");
            assertEquals(2, out.get(0).getJSONObject("data").getJSONObject("detail").getIntValue("pageCount"));
            // a src set while an earlier download still runs is the one shown
            out = host.run("[{'component':'io.dcloud.uniplugin.pdfrenderer.PdfHorizontalViewer','ref':'s','props':{'src':'" + base + "/slow.pdf'}}]");
            ((PdfHorizontalViewer) host.components.get("s")).setSrc(base + "/doc.pdf");
            out = host.run("[{'sleep':2000}]");
            // Only one output line: the superseded 3-page load reports nothing.
            assertEquals(1, out.size());
            // The pager holds the 2 pages of /doc.pdf, not the 3 pages of /slow.pdf.
            assertEquals(2, ((ViewPager2) hostView()).getAdapter().getItemCount());
            // a download that breaks off is not kept: the next load of that src fetches it again
            String broken = "http://127.0.0.1:" + cut.getLocalPort() + "/cut.pdf";
            out = host.run("[{'component':'io.dcloud.uniplugin.pdfrenderer.PdfHorizontalViewer','ref':'c1','props':{'src':'" + broken + "'}},{'sleep':1000}]");
            // The truncated download emits no line.
            assertEquals(0, out.size());
            // A new ref with the same src opens the second connection, which sends the whole file,
            // and 2 pages are reported. The broken half-file was therefore not reused.
            out = host.run("[{'component':'io.dcloud.uniplugin.pdfrenderer.PdfHorizontalViewer','ref':'c2','props':{'src':'" + broken + "'}},{'sleep':1500}]");
            assertEquals(2, out.get(0).getJSONObject("data").getJSONObject("detail").getIntValue("pageCount"));
        } finally {
            server.stop(0);
            cut.close();
        }
    }

    @Test
    public void pageFragmentShowsItsPage() throws Exception {
        // The activity is built directly, outside the host, to hold the fragment.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PdfPageFragment.newInstance(pdf(2).getPath(), 1)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        PDFView page = (PDFView) root.getChildAt(0);
        // the view decodes and renders on its own threads
        Object cache = ReflectionHelpers.getField(page, "cacheManager");
        boolean shown = false;
        // Polls up to 100 times at 50 ms, about 5 s in all, idling the main looper each round so
        // that work posted from the render threads gets handled.
        for (int i = 0; i < 100 && !shown; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            List<PagePart> parts = ReflectionHelpers.callInstanceMethod(cache, "getPageParts");
            shown = parts.stream().anyMatch(part -> part.getPage() == 1 && hasRed(part.getRenderedBitmap()));
        }
        assertEquals(1, page.getCurrentPage());
        assertTrue(shown);
    }

    @Test
    public void blurImageLoadsBlursAndReportsErrors() throws Exception {
        File png = tmp.newFile("a.png");
        // A 40x30 black image with one white pixel.
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        img.setRGB(5, 5, 0xffffff);
        ImageIO.write(img, "png", png);
        List<JSONObject> out = host.run("[{'component':'io.dcloud.uniplugin.BlurImageView','ref':'b','props':{'blurRadius':10,'scale':0.5,'cornerRadius':4,'src':'"
                + png.getPath() + "'}},{'sleep':1500}]");
        assertEquals("onLoadStart", out.get(0).getString("event"));
        JSONObject load = out.get(out.size() - 1);
        assertEquals(load.toJSONString(), "onLoad", load.getString("event"));
        assertTrue(load.getJSONObject("data").getBooleanValue("success"));
        // the blurred image, at the given scale
        assertEquals(20, load.getJSONObject("data").getIntValue("width"));
        assertEquals("onLoad", host.run("[{'component':'b','method':'reload'},{'sleep':1500}]").stream()
                .filter(l -> l.containsKey("event")).reduce((a, b) -> b).get().getString("event"));
        host.run("[{'component':'b','method':'clear'}]");
        // After clear the ImageView keeps a BitmapDrawable that has no bitmap.
        assertEquals(null, ((BitmapDrawable) ((ImageView) hostView()).getDrawable()).getBitmap());
        // taken off the page while the activity stays: its worker stops
        Object blur = host.components.get("b");
        host.run("[{'component':'b','remove':true}]");
        // Reads the private executor field, which must be shut down once the view is removed.
        assertTrue(((ExecutorService) ReflectionHelpers.getField(blur, "executor")).isShutdown());
        out = host.run("[{'component':'io.dcloud.uniplugin.BlurImageView','ref':'e','props':{'src':'file:///no/such.png'}},{'sleep':1500}]");
        // A missing file ends in onError.
        assertEquals("onError", out.get(out.size() - 1).getString("event"));
    }

    @Test
    public void sliderPropsShapeItAndADragFiresItsEvents() {
        component("io.dcloud.uniplugin.SeekBarSlider", "{'min':0,'max':100,'value':30,'thumbSize':20,'thumbColor':'#ff0000','progressColor':'#00ff00',"
                + "'trackColor':'#cccccc','progressheight':6,'thumbShadow':true,'thumbShadowColor':'#000000','thumbShadowRadius':4}");
        SeekBar bar = (SeekBar) hostView();
        assertEquals(30, bar.getProgress());
        assertEquals(100, bar.getMax());
        // Only lines added from here on belong to the drag.
        int from = host.lines.size();
        long t = SystemClock.uptimeMillis();
        int y = bar.getHeight() / 2;
        // Down at a quarter of the width, a move to the middle and an up there; the change event
        // comes from the move.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        List<JSONObject> events = host.lines.subList(from, host.lines.size());
        assertEquals("start", events.get(0).getString("event"));
        assertEquals("change", events.get(1).getString("event"));
        // The last line is end, and it carries the final value in detail.
        assertEquals("end", events.get(events.size() - 1).getString("event"));
        assertNotNull(events.get(events.size() - 1).getJSONObject("data").getJSONObject("detail").get("value"));
    }

    @Test
    public void webViewLoadsItsSourceAndReportsThePage() {
        // .invalid is a reserved domain that never resolves.
        List<JSONObject> out = component("io.dcloud.uniplugin.SslWebviewView", "{'src':'https://example.invalid/page'}");
        // page-start comes first, then page-finish with the loaded url.
        assertEquals("page-start", out.get(0).getString("event"));
        assertEquals("page-finish", out.get(1).getString("event"));
        assertEquals("https://example.invalid/page", out.get(1).getJSONObject("data").getString("url"));
    }

    @Test
    public void symmetricSeekBarInsetsItsTrackByHalfTheThumb() {
        host.run("[]");
        SymmetricSeekBar bar = new SymmetricSeekBar(host.activity);
        ShapeDrawable thumb = new ShapeDrawable();
        thumb.setIntrinsicWidth(30);
        bar.setThumb(thumb);
        // The padding is read only after one draw into a 200x40 bitmap.
        bar.draw(new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)));
        // Half of the 30-pixel thumb, 15 on each side.
        assertEquals(15, bar.getPaddingLeft());
        assertEquals(15, bar.getPaddingRight());
    }
}
