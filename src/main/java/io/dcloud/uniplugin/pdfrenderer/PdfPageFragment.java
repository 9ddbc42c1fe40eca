/*
 * Displays one page of a PDF file, with the file and page supplied through newInstance. onCreate
 * reads the path and page from the arguments, and onCreateView builds a FrameLayout holding a
 * full-size PDFView. onResume starts loading whenever no load is marked as done or running.
 * onDestroyView recycles the PDFView and clears that mark, so a fragment whose view is rebuilt
 * loads again on its next resume.
 */
package io.dcloud.uniplugin.pdfrenderer;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;

/**
 * Fragment that shows one PDFView for a file and page index; build it with newInstance so both values
 * travel in the arguments bundle.
 */
public class PdfPageFragment extends Fragment {
    private static final String TAG = "PdfPageFragment";
    private static final String ARG_PATH = "filePath";
    private static final String ARG_PAGE = "page";

    private String filePath;
    private int pageIndex;
    private PDFView pdfView;
    private boolean isLoaded = false;

    public static PdfPageFragment newInstance(String path, int page) {
        PdfPageFragment f = new PdfPageFragment();
        Bundle b = new Bundle();
        b.putString(ARG_PATH, path);
        b.putInt(ARG_PAGE, page);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, filePath stays null and loadPdf does nothing; a missing page key
        // reads as 0.
        if (getArguments() != null) {
            filePath = getArguments().getString(ARG_PATH);
            pageIndex = getArguments().getInt(ARG_PAGE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // 用代码创建布局
        FrameLayout root = new FrameLayout(requireContext());
        // The attribute set is null because the view is built in code rather than inflated.
        pdfView = new PDFView(requireContext(), null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        root.addView(pdfView, lp);
        return root;
    }

    private void loadPdf() {
        if (pdfView == null || filePath == null) return;
        // Set before loading so a repeated onResume does not start a second load; the callback
        // passed to onError clears it, so the next resume loads again.
        isLoaded = true;
        // Opens on pageIndex with swipe and fling turned off, so swiping does not move to other
        // pages, and FitPolicy.BOTH with fitEachPage scales the page to fit both width and height.
        pdfView
                .fromFile(new File(filePath))
                .defaultPage(pageIndex)
                .enableSwipe(false)
                .enableDoubletap(true)
                .pageFitPolicy(FitPolicy.BOTH)
                .fitEachPage(true)
                .pageSnap(true)
                .pageFling(false)
                .enableAntialiasing(true)
                .spacing(0)
                .onLoad(nbPages -> Log.d(TAG, "onLoad 页码=" + pageIndex))
                .onError(t -> {
                    isLoaded = false;
                })
                .load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pdfView != null) {
            // Recycling releases the view's rendering resources, and the field is nulled so that
            // loadPdf cannot reach a recycled view.
            pdfView.recycle();
            pdfView = null;
        }
        isLoaded = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming while a load has already started or finished does nothing; after an error or a
        // destroyed view, the page loads again.
        if (!isLoaded) {
            loadPdf();
        }
    }
}
