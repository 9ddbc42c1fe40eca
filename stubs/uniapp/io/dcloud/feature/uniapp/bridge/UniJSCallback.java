// Stand-in for the uni-app SDK (io.dcloud.feature.uniapp), which no registry serves: only the members this plug-in calls.
package io.dcloud.feature.uniapp.bridge;

/** The page's callback: the host delivers {@code invoke} once and then drops it; {@code invokeAndKeepAlive} keeps it. */
public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
