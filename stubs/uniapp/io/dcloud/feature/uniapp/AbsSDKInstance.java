// Stand-in for the uni-app SDK (io.dcloud.feature.uniapp), which no registry serves: only the members this plug-in calls.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

/** The page instance that hosts modules and components; the host delivers what is fired here to the page. */
public abstract class AbsSDKInstance {
    private final Context mContext;

    protected AbsSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** A global event to the page (uni.$on on the page side). */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
    }

    /** A component's event to the page; {@code ref} names the component. */
    public void fireEvent(String ref, String type, Map<String, Object> params) {
    }
}
