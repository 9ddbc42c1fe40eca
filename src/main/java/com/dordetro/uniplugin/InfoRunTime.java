/*
 * Looks up a channel string from the app's manifest meta-data and hands it to JS through the
 * callback. When the package lookup fails, or the manifest has no meta-data, the empty-string
 * default is sent instead.
 */
package com.dordetro.uniplugin;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class InfoRunTime extends UniModule {

    @UniJSMethod(uiThread = false)
    public void getStaticYouMengChannelId(JSONObject options, UniJSCallback callback) {
        String channelId = "";
        // 读取应用 meta-data 中的渠道号
        ApplicationInfo appInfo = null;
        try {
            appInfo = mUniSDKInstance.getContext().getPackageManager().getApplicationInfo(mUniSDKInstance.getContext().
                    getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null) {
                // getString returns null when the key is absent from existing meta-data, so JS may
                // receive null rather than "".
                channelId = bundle.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(callback != null){
            callback.invoke(channelId);
        }
    }
}
