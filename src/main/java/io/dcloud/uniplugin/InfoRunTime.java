/*
 * Sends JavaScript the UMENG_CHANNEL string from the application's manifest meta-data. The
 * callback receives the bare value, not a JSON object, and gets an empty string when the package
 * lookup fails or the app has no meta-data.
 */
package io.dcloud.uniplugin;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class InfoRunTime extends  UniModule{

       @UniJSMethod(uiThread = false)
       public void getStaticYouMengChannelId(JSONObject options, UniJSCallback callback){
           String channel = "";
           try {
               Bundle metaData = mUniSDKInstance.getContext().getPackageManager().getApplicationInfo(mUniSDKInstance.getContext().getPackageName(), PackageManager.GET_META_DATA).metaData;
               if (metaData!=null){
                   // getString yields null when the key is absent, so the callback can receive
                   // null rather than "".
                   channel = metaData.getString("UMENG_CHANNEL");
               }
           } catch (PackageManager.NameNotFoundException e) {
               e.printStackTrace();
           }
           if (callback!=null){
               callback.invoke(channel);
           }
       }
}
