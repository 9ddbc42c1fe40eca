// Stand-in for the uni-app SDK (io.dcloud.feature.uniapp), which no registry serves: only the members this plug-in calls.
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance extends AbsSDKInstance {
    public UniSDKInstance(Context context) {
        super(context);
    }
}
