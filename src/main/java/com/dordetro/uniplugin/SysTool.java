/*
 * Supplies device facts and reads values the page saved into the app's own SharedPreferences.
 * getStorageNative walks a fixed list of preference file names. For each file it tries the exact
 * key, then scanSharedPreferencesForKey, which also looks inside JSON-text values through the
 * mutually recursive deepFindJsonField and findFieldInObject, and finally accepts a loose name or
 * text match. The storage helpers return "" rather than null when nothing is found or an exception
 * occurs.
 */
package com.dordetro.uniplugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;

public class SysTool {

    // 当前时间戳（毫秒），各设备之间比较时使用
    public static long getCurrentTimestamp() {
        // Wall-clock milliseconds since the epoch, so readings from two devices agree only as far
        // as their clocks do.
        return System.currentTimeMillis();
    }

    // 本机在局域网中的 IPv4 地址；interfaceName 为 null 时取任意网卡，没有时返回 fallback
    public String getIPAddress(String interfaceName, String fallback) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Skips interfaces that are down or loopback and, when a name is given, every
                // interface with a different name.
                if (!ni.isUp() || ni.isLoopback() || (interfaceName != null && !interfaceName.equals(ni.getName()))) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Returns the first IPv4 address found. IPv6 addresses are passed over, so an
                    // interface that has only IPv6 yields nothing.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any error during enumeration falls through to the fallback.
            e.printStackTrace();
        }
        return fallback;
    }

    // UDP 服务使用的本机地址，没有时返回 ""
    public String getIPAddress_udps() {
        return getIPAddress(null, "");
    }

    // 页面存入 uni storage 的值（与 HbAndInterface.getUniAppStorage 同一查找方式）
    public static String getStorageNative(android.content.Context ctx, String key) {
	    try {
		    // An empty key or a null context returns "" without opening any preferences.
		    if (key == null || key.length() == 0) return "";
		    if (ctx == null) return "";
		
		    String[] spNames = new String[] {
		                     "pdr",              // 1 常见的UniApp固定key
	                         "share_data",       // 2 另一个常见的shared_preferences key
			                 "uniapp",           // 3 通用前缀
		                     "UNIAPP",           // 4 大写变体
			                 "_uniapp_",         // 5 含下划线的变体
			                 "io.dcloud.uniapp", // 6 dcloud 包名前缀
			                 "HBuilder",         // 7 HBuilder 相关
			                 "default",          // 8 默认 preference 名称
			                 "com.wuya.bandmapp.bander" // 9 自定义应用名
		                     };
		
		    // Files are tried in array order and the first non-empty hit wins, so a key found in
		    // "pdr" hides the same key in any later file.
		    for (int i = 0; i < spNames.length; i++) {
			    // A name with no file behind it opens as empty preferences, so a missing file just
			    // yields nothing.
			    SharedPreferences sp = ctx.getSharedPreferences(spNames[i], Context.MODE_PRIVATE);
			    if (sp == null) continue;

			    String v = readValueFromSharedPreferences(sp, key);
			    // An empty string counts as not found, so the search continues past a stored empty
			    // value.
			    if (v.length() > 0) return v;

			    String s = scanSharedPreferencesForKey(sp, key);
			    if (s.length() > 0) return s;
		    }
			    } catch (Exception e) {
			    return "";
			    }
		    return "";
	    }

    private static String deepFindJsonField(String raw, String fieldName) {
	    try {
		    if (raw == null || raw.length() == 0) return "";
		    if (fieldName == null || fieldName.length() == 0) return "";
		    String s = raw.trim();
		    // Only text that looks like a JSON object or array is parsed. Anything else, such as a
		    // bare number, returns "" at once.
		    if (!s.startsWith("{") && !s.startsWith("[")) return "";
		    if (s.startsWith("[")) {
			    JSONArray arr = JSON.parseArray(s);
			    if (arr == null || arr.isEmpty()) return "";
			    for (int i = 0; i < arr.size(); i++) {
				    Object o = arr.get(i);
				    String r = findFieldInObject(o, fieldName);
				    if (r.length() > 0) return r;
			    }
			    return "";
		    }
		    Object parsed = JSON.parse(s);
		    return findFieldInObject(parsed, fieldName);
			    } catch (Exception e) {
		    return "";
			    }
	    }
	    /**
	     * Searches a parsed node for fieldName and reaches nested values by turning each to text
	     * and reparsing it with deepFindJsonField. Example: for
	     * {"user":"{\"tokennative\":\"abc\"}"}, the top level lacks the key, but the value of
	     * "user" is text starting with '{', so it is reparsed and "abc" is returned. Nested
	     * JSONObject values take the same path, because String.valueOf of them is their JSON text.
	     */
	    private static String findFieldInObject(Object node, String fieldName) {
		    try {
			    if (node == null) return "";
			    if (fieldName == null || fieldName.length() == 0) return "";
			
			    if (node instanceof JSONObject) {
				    JSONObject jo = (JSONObject) node;
				    // A present key ends the search even when its value is null, which returns "".
				    if (jo.containsKey(fieldName)) {
					    Object v = jo.get(fieldName);
					    return v == null ? "" : String.valueOf(v);
				    }
				    Iterator<String> it = jo.keySet().iterator();
				    while (it.hasNext()) {
					    String k = it.next();
					    Object v = jo.get(k);
					    if (v == null) continue;
					    String vv = String.valueOf(v);
					    if (k.equals(fieldName)) return vv;
					    String r = deepFindJsonField(vv, fieldName);
					    if (r.length() > 0) return r;
				    }
				    return "";
			    }
			
			    if (node instanceof JSONArray) {
				    JSONArray arr = (JSONArray) node;
				    for (int i = 0; i < arr.size(); i++) {
					    String r = findFieldInObject(arr.get(i), fieldName);
					    if (r.length() > 0) return r;
				    }
				    return "";
			    }
			
			    // Any other node, such as a string or number, is treated as possible JSON text.
			    String sv = String.valueOf(node);
			    return deepFindJsonField(sv, fieldName);
		    } catch (Exception e) {
			    return "";
		    }
	    }
	    private static String readValueFromSharedPreferences(SharedPreferences sp, String key) {
		    try {
			    if (sp == null || key == null || key.length() == 0) return "";
			    // Only an exact key match counts here.
			    if (!sp.contains(key)) return "";
			
			    java.util.Map all = sp.getAll();
			    Object v = all != null ? all.get(key) : null;
			    if (v == null) return "";
			    // Values that are not strings, such as ints, booleans or string sets, come back as
			    // their String.valueOf text.
			    return String.valueOf(v);
			    } catch (Exception e) {
			    return "";
			    }
		    }
	    private static String scanSharedPreferencesForKey(SharedPreferences sp, String key) {
		    try {
			    if (sp == null || key == null || key.length() == 0) return "";
			    java.util.Map all = sp.getAll();
			    if (all == null || all.isEmpty()) return "";
			    java.util.Set ks = all.keySet();
			    Iterator it = ks.iterator();
			    while (it.hasNext()) {
				    String k = (String) it.next();
				    Object vObj = all.get(k);
				    if (vObj == null) continue;
				    String vStr = String.valueOf(vObj);
				    // Each entry, in the map's iteration order, is tested three ways: an exact key
				    // match, then the key inside JSON text in the value, then the loose match
				    // below.
				    if (k.equals(key)) return vStr;
				    String r = deepFindJsonField(vStr, key);
				    if (r.length() > 0) return r;
				    // The loose match ignores case. An entry whose name contains the key, or whose
				    // value text contains it, returns its whole value. Example: the key
				    // "tokennative" matches an entry named "userTokenNative" and returns that
				    // entry's full value, not a field inside it.
				    if (k.toLowerCase().contains(key.toLowerCase()) || vStr.toLowerCase().contains(key.toLowerCase())) {
					    if (vStr.length() > 0) return vStr;
				    }
			    }
		    } catch (Exception e) {
			    e.printStackTrace();
		    }
		    return "";
		    }
}
