/*
 * Exposes JS-callable methods that drive one shared static AudioDecoderThread player, plus a
 * native HTTP bridge, a storage lookup and reflection/preferences dumps for debugging. reCoderPlay
 * is the only method that assigns the player: VipQueryBridge hands it a new instance, and the old
 * one is released first. Every JS-exposed method that touches the player checks the static field
 * and does nothing, or reports a default, while it is null. The field is static, so all module
 * instances share the same player, and the same goes for the timer flags and mmid. Until
 * reCoderPlay has completed, calls from JS are therefore harmless no-ops.
 */
package com.dordetro.uniplugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.uniplugin.AudioDecoderThread;

import java.lang.reflect.Field;
import java.util.Iterator;

public class HbAndInterface extends UniModule {

    /**
     * Shared by every instance of this module; stays null until the VipQueryBridge consumer in
     * reCoderPlay runs.
     */
    private static AudioDecoderThread mAudioDecoder1;


    /**
     * Only ever written by accRelease, which resets it to "0".
     */
    private static String nowtimes;
    /**
     * Flipped off by zant_All and back on by recover_All.
     */
    static boolean zantifflag = true;
  
    @UniJSMethod(uiThread = false)
    public static void accReleaseSeekto(JSONObject options, UniJSCallback callback) {
        // Options values are cast straight to String, so a numeric JSON value here would raise
        // ClassCastException; the time is passed to the player unparsed.
        String time = (String) options.get("time");
        String isappend_f = (String) options.get("isappend_f");
        boolean append=false;
        // Only "1" turns append on; "0", null or any other string such as "2" leave it false.
        if(!"0".equals(isappend_f)){
            if("1".equals(isappend_f))
            {
                append=true;
            }
        }
        if (mAudioDecoder1 == null) return; // 播放器尚未创建
        mAudioDecoder1.seekto_(time, append);
    }
   
   

	   
    @UniJSMethod(uiThread = false)
    public static String getSampleTimenow(JSONObject options, UniJSCallback callback)
    {
        // "0" is both the value returned to Java callers and the value reported to JS when no
        // player exists.
        String time="0";
        if(mAudioDecoder1!=null)
        {

            time=mAudioDecoder1.getSampleTimenow();
        }
       
        // The value is delivered both ways, as a synchronous return and through the callback, so
        // JS may use either.
        if (callback != null){
        JSONObject res = new JSONObject();
        res.put("currenttime", time);
        callback.invoke(res);
        }
        return time;
    }
    /**
     * Java-side twin of getSampleTimenow without a callback, with the same "0" default.
     */
    public static String getSampleTimenow2() {
        if (mAudioDecoder1!=null) {

            return mAudioDecoder1.getSampleTimenow();
        }
        return "0";
    }
 
    public static long getdecodetime(){
        return mAudioDecoder1.getdecodetime();
    }

    public long getLinkedlistsize(){
        return mAudioDecoder1.getLinkedlistsize();
    }


		
	    @UniJSMethod(uiThread = true)
    public void reCoderPlay(JSONObject options, UniJSCallback callback){

        // The context is null when the module is not attached to an instance, and it is passed on
        // to the query in that state.
        io.dcloud.feature.uniapp.AbsSDKInstance inst = this.mUniSDKInstance;
        Context context = inst != null ? inst.getContext() : null;

        // The lambda runs only when VipQueryBridge supplies a new player. The old player must be
        // released before the assignment, because after it no reference to the old instance would
        // remain to release it.
        VipQueryBridge.query(options, context, callback, player -> {
            // 上一次的播放器停掉并释放
            if (mAudioDecoder1 != null) {
                mAudioDecoder1.stoprelease();
            }
            mAudioDecoder1 = player;
        });
    }

    @UniJSMethod(uiThread = false)
    public String getStoMixMode() {
        // JS receives null rather than a mode string when no player exists.
        if (mAudioDecoder1 == null) return null; // 播放器尚未创建
        return mAudioDecoder1.getStoMixMode();
    }
    @UniJSMethod(uiThread = false)
    public void setStoMixMode(JSONObject options, UniJSCallback callback) {
        String playflagmode=(String)options.get("playflagmode");
        if (mAudioDecoder1 == null) return; // 播放器尚未创建
        mAudioDecoder1.setStoMixMode(playflagmode);

    }
    	@UniJSMethod(uiThread = false)
	    public void nativeRequest(JSONObject options, UniJSCallback callback) {
		    // Every early exit and the catch block below report failure by putting code "-1" and a
		    // msg into this object.
		    JSONObject ret = new JSONObject();
		    try {
			    Context ctx = (this.mUniSDKInstance != null) ? this.mUniSDKInstance.getContext() : null;
			    if (ctx == null) {
				    ret.put("code", "-1");
				    ret.put("msg", "context is null");
				    if (callback != null) {
					    callback.invoke(ret);
				    }
				    return;
			    }
			    if (options == null) {
				    ret.put("code", "-1");
				    ret.put("msg", "options is null");
				    if (callback != null) {
					    callback.invoke(ret);
				    }
				    return;
			    }
			    // An empty URL is rejected the same way as a missing one.
			    String url = options.getString("url");
			    if (url == null || url.length() == 0) {
				    ret.put("code", "-1");
				    ret.put("msg", "url is empty");
				    if (callback != null) {
					    callback.invoke(ret);
				    }
				    return;
			    }
			
			    String method = options.getString("method");
			    if (method == null || method.length() == 0) {
				    // Any method other than POST, compared case-insensitively, takes the GET
				    // branch below; "put", for example, is sent as a GET.
				    method = "GET";
			    }
			
			    // A new client is built for each call, and the whitelist update below is applied
			    // to this instance.
			    NativeHttpClient client = new NativeHttpClient(ctx);
			
			    // allowedHosts is used only when it is a JSON array, and null or empty entries are
			    // dropped. For example, ["a.com", "", null] becomes {"a.com"}. If nothing is left,
			    // updateWhitelist is not called at all.
			    Object allowedHostsObj = options.get("allowedHosts");
			    if (allowedHostsObj instanceof JSONArray) {
				    JSONArray arr = (JSONArray) allowedHostsObj;
				    java.util.HashSet<String> set = new java.util.HashSet<String>();
				    for (int i = 0; i < arr.size(); i++) {
					    String h = arr.getString(i);
					    if (h != null && h.length() > 0) {
						    set.add(h);
					    }
				    }
				    if (!set.isEmpty()) {
					    client.updateWhitelist(set);
				    }
			    }
			
			    // params, body and headers count only when they are JSON objects; any other type
			    // is treated as absent.
			    Object paramsObj = options.get("params");
			    JSONObject params = paramsObj instanceof JSONObject ? (JSONObject) paramsObj : null;
			
			    Object bodyObj = options.get("body");
			    JSONObject body = bodyObj instanceof JSONObject ? (JSONObject) bodyObj : null;
			
			    Object headersObj = options.get("headers");
			    JSONObject headers = headersObj instanceof JSONObject ? (JSONObject) headersObj : null;
			
			    // A missing key reads as false, so requests are synchronous by default.
			    boolean async = options.getBooleanValue("async");
			
			    // POST sends only the body, using an empty object when it is absent, and ignores
			    // params. GET sends only params and ignores body.
			    if ("POST".equalsIgnoreCase(method)) {
				    if (async) {
					    // In async mode, success and failure responses alike are forwarded to JS
					    // unchanged, and this method returns before they arrive.
					    client.postAsync(url, body == null ? new JSONObject() : body, headers, new NativeHttpClient.ResponseCallback() {
						    @Override
						    public void onSuccess(JSONObject response) {
							    if (callback != null) {
								    callback.invoke(response);
							    }
						    }
						
						    @Override
						    public void onFailure(JSONObject response) {
							    if (callback != null) {
								    callback.invoke(response);
							    }
						    }
					    });
				    } else {
					    // The synchronous call blocks the calling thread, which the annotation
					    // keeps off the UI thread. Its result replaces ret as the reply.
					    ret = client.post2(url, body == null ? new JSONObject() : body, headers);
					    if (callback != null) {
						    callback.invoke(ret);
					    }
				    }
			    } else {
				    if (async) {
					    client.getAsync(url, params, headers, new NativeHttpClient.ResponseCallback() {
						    @Override
						    public void onSuccess(JSONObject response) {
							    if (callback != null) {
								    callback.invoke(response);
							    }
						    }
						
						    @Override
						    public void onFailure(JSONObject response) {
							    if (callback != null) {
								    callback.invoke(response);
							    }
						    }
					    });
				    } else {
					    ret = client.get(url, params, headers);
					    if (callback != null) {
						    callback.invoke(ret);
					    }
				    }
			    }
		    } catch (Exception e) {
			    // Any exception becomes code "-1". When getMessage is null, the exception's
			    // toString is used as msg.
			    ret.put("code", "-1");
			    ret.put("msg", e.getMessage() != null ? e.getMessage() : String.valueOf(e));
			    if (callback != null) {
				    callback.invoke(ret);
			    }
		    }
	    }
    @UniJSMethod(uiThread = true)
    public void playSound( JSONObject options, UniJSCallback callback) {
        String seq=(String) options.get("seq");
        if (mAudioDecoder1 == null) return; // 播放器尚未创建
        mAudioDecoder1.playSound(seq);
    }
    @UniJSMethod(uiThread = true)
    public void accRelease( JSONObject options, UniJSCallback callback) {
         
        if(mAudioDecoder1!=null)
        {        

          // The timer flags are cleared before the player is stopped. The static field keeps
          // referring to the released player until reCoderPlay replaces it.
          stopAll();
          nowtimes = "0";
          mAudioDecoder1.stoprelease();
          
      
        }
     }



    @UniJSMethod(uiThread = true)
    public void accPause( JSONObject options, UniJSCallback callback) {
        if (mAudioDecoder1 == null) return; // 播放器尚未创建
        mAudioDecoder1.pause();
    }
    @UniJSMethod(uiThread = true)
    public void resume( JSONObject options, UniJSCallback callback) {
        if (mAudioDecoder1 == null) return; // 播放器尚未创建
        mAudioDecoder1.resume();
    }
    @UniJSMethod(uiThread = true)
    public void setTempo( JSONObject options, UniJSCallback callback) {

        // The key is read as "speddvalue", spelled as it stands, and its value is passed on as a
        // string.
        String speddvalue=(String)options.get("speddvalue");
        if (mAudioDecoder1 == null) return; // 播放器尚未创建
        mAudioDecoder1.setTempo(speddvalue);
    }

    /**
     * These flags start true, and stopAll sets both to false.
     */
    static boolean ValidplayTimer_runflag = true;
    static boolean time13_runflag = true;
    static String mmid = null;

    /**
     * An instance method, yet it writes the static mmid, so the value is shared by all instances.
     */
    public void setMmid(String newMmid) {
        mmid = newMmid;
    }

    
    /**
     * Only clears the two flags; the player itself is not touched.
     */
    public static void stopAll() {
        time13_runflag = false;
        ValidplayTimer_runflag  = false;
    }
  
    public static void zant_All( ) {
        zantifflag = false;
    }

    public static void recover_All( ) {
        zantifflag = true;
    }
     @UniJSMethod(uiThread = true)
    public void setTrackVolume( JSONObject options, UniJSCallback callback) {

        String track_id=(String)options.get("track_id");
        String volume=(String)options.get("volume");
      
        if (mAudioDecoder1 == null) return; // 播放器尚未创建
        mAudioDecoder1.setTrackVolume(track_id, volume);
    }
    @UniJSMethod(uiThread = true)
    public void setMixVol( JSONObject options, UniJSCallback callback) {
        // The whole track list goes to the player as one string, and any parsing happens there.
        String trackliststr=(String)options.get("trackliststr");
            if (mAudioDecoder1 == null) return; // 播放器尚未创建
            mAudioDecoder1.setMixVol(trackliststr);

    }
    @UniJSMethod(uiThread = true)
    public void setByUser_jpq( JSONObject options, UniJSCallback callback) {


        
        String onoffstr=(String)options.get("onoff");
        boolean jqonoff=false;
        // Same mapping as in accReleaseSeekto: only "1" gives true.
        if(!onoffstr.equals("0")){
            if(onoffstr.equals("1"))
            {
                jqonoff  =true;
            }
        }
       
        if (mAudioDecoder1 == null) return; // 播放器尚未创建
        mAudioDecoder1.setByUser_jpq(jqonoff);
    }
   
    public void setJPQ_Vol(float jpq_vol){
        mAudioDecoder1.setJPQ_Vol(jpq_vol);
    }

    public void seektoplay(){
        mAudioDecoder1.stoprelease();
    }
    public void setMute(boolean mute,boolean remute){
        mAudioDecoder1.setMute(mute, remute);
    }
    @UniJSMethod(uiThread = true)
    public void setPitchSemi( JSONObject options, UniJSCallback callback) {
        // toString accepts a JSON number or a string, for example 2 or "-1.5". Parsing happens
        // before the player check, so a missing or non-numeric pitch throws even when no player
        // exists.
        float pitch = Float.parseFloat(options.get("pitch").toString());
        
        if (mAudioDecoder1 == null) return; // 播放器尚未创建
        mAudioDecoder1.setPitchSemi(pitch);
    }
    @UniJSMethod(uiThread = true)
     public void setBandOutCompress( JSONObject options, UniJSCallback callback) {
        
        // Only integer text parses; 3.5 or "3.5" throws NumberFormatException before the player
        // check.
        int compress =Integer.parseInt(options.get("compress").toString());
        if (mAudioDecoder1 == null) return; // 播放器尚未创建
        mAudioDecoder1.setBandOutCompress(compress);
     }
    
    @UniJSMethod(uiThread = true)
    public void getisplayend( JSONObject options, UniJSCallback callback) {
       
        if (callback != null){
        JSONObject res = new JSONObject();
        // Delegates to the static overload, so JS gets an empty string when no player exists.
        res.put("isplayend", getisplayend());
        callback.invoke(res);
        }
    }
    public static String getisplayend() {
        if (mAudioDecoder1!=null) {

            return mAudioDecoder1.getisplayend();
        }
        return ""; 
    }

    public void setAudiocompression(String compression) {
        mAudioDecoder1.setAudiocompression(compression);
	} 
    
    @UniJSMethod(uiThread = true)
    public void getplaydelay( JSONObject options, UniJSCallback callback) {
        
            // 0 is reported when no player exists.
            long playdelay = mAudioDecoder1 == null ? 0 : mAudioDecoder1.getplaydelay();

        if (callback != null){
        JSONObject res = new JSONObject();
        res.put("playdelaytime", playdelay);
        callback.invoke(res);
        }
    }

 
    public void setTracktone_onff(String onoff)
    {
       mAudioDecoder1.setTracktone_onff(onoff);
    }
    public void accVolumeof(String volume_off,String streamType){
        // Only streamType "1" reaches the player; every other value is ignored.
        if(streamType.equals("1") ){
            mAudioDecoder1.setVol(volume_off);
        }
    }
    
    @UniJSMethod(uiThread = false)
    public void actionPlay( JSONObject options, UniJSCallback callback) {
        if (mAudioDecoder1 == null) return; // 播放器尚未创建
        mAudioDecoder1.actionPlay();
        mAudioDecoder1.actionCurrtime();

    }
    @UniJSMethod(uiThread = true)
    public void setYbp_onoff(JSONObject options, UniJSCallback callback) {

        // Unlike setByUser_jpq and adudiovolof, the onoff string here is passed through without
        // being mapped to a boolean.
        String onoffstr =(String)options.get("onoff");

        if (mAudioDecoder1 == null) return; // 播放器尚未创建
        mAudioDecoder1.setYbp_onoff(onoffstr);
    }
    @UniJSMethod(uiThread = true)
    public void adudiovolof(JSONObject options, UniJSCallback callback) {

        String onoffstr =(String)options.get("isoff");

        boolean jqonoff=false;
        if(!onoffstr.equals("0"))
        {
            if(onoffstr.equals("1"))
            {
                jqonoff  =true;
            }
        }
       
        if (mAudioDecoder1 == null) return; // 播放器尚未创建
        mAudioDecoder1.adudiovolof(jqonoff);
    }

    // 调试功能：打印Uni App实例信息
    @UniJSMethod(uiThread = true)
    public void debugUniInstance(JSONObject options, UniJSCallback callback) {
        JSONObject result = new JSONObject();
        try {
            if (mUniSDKInstance == null) {
                result.put("error", "mUniSDKInstance is null");
                callback.invoke(result);
                return;
            }

            Class<?> c = mUniSDKInstance.getClass();
            result.put("instance", String.valueOf(mUniSDKInstance));
            result.put("class", c.getName());
            // getSuperclass returns null only for Object, interfaces and primitives; that case is
            // reported as the text "null".
            result.put("superClass", c.getSuperclass() == null ? "null" : c.getSuperclass().getName());

            // Only the interfaces declared directly on the runtime class are listed, each followed
            // by ";", for example "a.B;c.D;".
            Class<?>[] ifaces = c.getInterfaces();
            StringBuilder ds = new StringBuilder();
            if (ifaces != null) {
                for (int i = 0; i < ifaces.length; i++) {
                    ds.append(ifaces[i].getName()).append(";");
                }
            }
            result.put("interfaces", ds.toString());

            callback.invoke(result);
        } catch (Exception e) {
            result.put("error", e.getMessage());
            callback.invoke(result);
        }
    }

    // 调试功能：打印Uni App实例的所有字段（包括父类）
    @UniJSMethod(uiThread = true)
    public void debugUniInstanceFields(JSONObject options, UniJSCallback callback) {
        JSONObject result = new JSONObject();
        try {
            if (mUniSDKInstance == null) {
                result.put("error", "mUniSDKInstance is null");
                callback.invoke(result);
                return;
            }

            StringBuilder sb = new StringBuilder();
            Class<?> c = mUniSDKInstance.getClass();
            // Walks up the hierarchy to Object inclusive, listing the declared fields of each
            // level by name and type only, without their values.
            while (c != null) {
                sb.append("CLASS=").append(c.getName()).append("\n");
                Field[] fields = c.getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    Field f = fields[i];
                    sb.append("  ").append(f.getName()).append(" : ").append(f.getType().getName()).append("\n");
                }
                c = c.getSuperclass();
            }

            result.put("dump", sb.toString());
            callback.invoke(result);
        } catch (Exception e) {
            result.put("error", e.getMessage());
            callback.invoke(result);
        }
    }

    /**
     * Not exposed to JS. It returns a text dump of every preferences file in the app's data
     * directory.
     */
    public String debugAllSharedPreferences() {
	    StringBuilder sb = new StringBuilder();
	    try {
		    Context ctx = (mUniSDKInstance != null) ? mUniSDKInstance.getContext() : null;
		    if (ctx == null) return "context=null";
		
		    java.io.File spDir = new java.io.File(ctx.getApplicationInfo().dataDir, "shared_prefs");
		    sb.append("shared_prefs_dir=").append(spDir.getAbsolutePath()).append("\n");
		
		    java.io.File[] files = spDir.listFiles();
		    // listFiles returns null when the directory does not exist, and that case is reported
		    // the same as an empty directory.
		    if (files == null || files.length == 0) {
			    sb.append("no_shared_prefs_files\n");
			    return sb.toString();
		    }
		
		    for (java.io.File f : files) {
			    if (f == null || !f.getName().endsWith(".xml")) continue;
			    // Strips ".xml" to get the preference name the API expects; for example,
			    // "settings.xml" becomes "settings".
			    String spName = f.getName().substring(0, f.getName().length() - 4);
			    SharedPreferences sp = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE);
			    if (sp == null) continue;
			
			    sb.append("SP=").append(spName).append("\n");
			    java.util.Map all = sp.getAll();
			    java.util.Set ks = all.keySet();
			    Iterator it = ks.iterator();
			    while (it.hasNext()) {
				    Object kObj = it.next();
				    String k = String.valueOf(kObj);
				    Object v = all.get(kObj);
				    // Values are rendered with String.valueOf, so a string set prints as its
				    // toString form.
				    sb.append("  ").append(k).append(" = ").append(String.valueOf(v)).append("\n");
			    }
		    }
			    } catch (Exception e) {
		    // Whatever was appended before the exception is kept ahead of the error line.
		    sb.append("error=").append(e.getMessage()).append("\n");
		    e.printStackTrace();
			    }
		    return sb.toString();
	    }
    public String getUniAppStorage(String key) {
	    Context ctx = (mUniSDKInstance != null) ? mUniSDKInstance.getContext() : null;
	    // The context may be null here and is passed to SysTool as is.
	    return SysTool.getStorageNative(ctx, key);
	    }
    
}
