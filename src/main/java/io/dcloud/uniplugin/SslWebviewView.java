/*
 * Hosts an Android WebView as a uni-app component. initComponentHostView creates the view and
 * keeps it in mWebView, the src property loads a URL into it, and onActivityDestroy destroys it. A
 * WebViewClient reports each page start and finish to the script side as the events page-start and
 * page-finish, each carrying the page URL under the key url. Every link the page follows is loaded
 * in this same view, and certificate errors go to the platform default, which cancels the load.
 * The host view must exist before src is set, because a src that arrives earlier is logged and
 * dropped, not stored.
 */
package io.dcloud.uniplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.util.HashMap;
import java.util.Map;

public class SslWebviewView extends UniComponent<WebView> {

    private static final String TAG = "SslWebviewView";
    /**
     * Set in initComponentHostView and cleared after destroy; setSrc only loads while it is
     * non-null.
     */
    private WebView mWebView;

    public SslWebviewView(UniSDKInstance instance, AbsVContainer parent, AbsComponentData data) {
        super(instance, parent, data);
        Log.d(TAG, "构造完成 instance=" + instance);
    }

    @Override
    public void onActivityDestroy() {
        Log.d(TAG, "onActivityDestroy");
        if (mWebView != null) {
            mWebView.destroy();
            // Cleared so that a later src is rejected by setSrc instead of reaching a destroyed
            // view.
            mWebView = null;
        }
        super.onActivityDestroy();
    }

    @UniComponentProp(name = "src")
    public void setSrc(String url) {
        Log.d(TAG, "setSrc=" + url);
        if (mWebView == null || url == null) {
            Log.e(TAG, "setSrc 失败 webView=" + mWebView + " src=" + url);
            return;
        }
        mWebView.loadUrl(url);
    }

    @Override
    protected WebView initComponentHostView(Context context) {
        Log.d(TAG, "initComponentHostView 开始");

        mWebView = new WebView(context);
        mWebView.setBackgroundColor(Color.YELLOW);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted url=" + url);
                Map<String, Object> param = new HashMap<>();
                param.put("url", url);
                fireEvent("page-start", param);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished url=" + url);
                Map<String, Object> param = new HashMap<>();
                param.put("url", url);
                fireEvent("page-finish", param);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "onReceivedError code=" + errorCode + " desc=" + description + " url=" + failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading url=" + url);
                // Every URL, whatever its scheme, is passed to loadUrl on the same view, and
                // returning true tells the WebView that this handler has dealt with it.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 记录错误信息
                Log.w(TAG, "onReceivedSslError 错误=" + error.toString() + " 已取消加载");
                // 交由系统默认处理（取消加载）
                super.onReceivedSslError(view, handler, error);
            }
        });


        Log.d(TAG, "initComponentHostView 结束");
        return mWebView;
    }
}
