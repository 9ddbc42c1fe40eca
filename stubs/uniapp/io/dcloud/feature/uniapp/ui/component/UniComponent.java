// Stand-in for the uni-app SDK (io.dcloud.feature.uniapp), which no registry serves: only the members this plug-in calls.
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.util.Map;

/** Base of a uni-app component: the host creates its view once and sends its events to the page through the instance. */
public abstract class UniComponent<T extends View> {
    private final UniSDKInstance mInstance;
    private final AbsComponentData mData;
    private T mHost;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData data) {
        mInstance = instance;
        mData = data;
    }

    protected abstract T initComponentHostView(Context context);

    public Context getContext() {
        return mInstance.getContext();
    }

    public T getHostView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
        }
        return mHost;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(mData == null ? null : mData.getRef(), type, params);
    }

    public void onActivityDestroy() {
    }

    /** Called by the host when the page removes this component. */
    public void destroy() {
    }
}
