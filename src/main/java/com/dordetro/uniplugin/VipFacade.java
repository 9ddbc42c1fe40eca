/*
 * Runs a membership check. queryVipAsync reads the stored token, finds the service address in the
 * app manifest and posts {"token": …} through NativeHttpClient. parseVipResponse and parseVipType
 * then read the reply's data object and its vipType field. showDialogOnMain shows a failure notice
 * and can be called from any thread.
 */
package com.dordetro.uniplugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** 会员查询：服务地址取自 manifest 的 meta-data VIP_SERVICE_URL */
final class VipFacade {

    static void queryVipAsync(Context context, VipApi.VipCallback callback) {
        JSONObject body = new JSONObject();
        // A missing token is sent as "", since getStorageNative never returns null.
        body.put("token", SysTool.getStorageNative(context, "tokennative"));
        try {
            // A missing meta-data block throws here and reaches onFailure synchronously below. A
            // missing key gives a null url, which fails inside the client and reaches onFailure
            // through its failure result.
            String url = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("VIP_SERVICE_URL");
            new NativeHttpClient(context).postAsync(url, body, null, new NativeHttpClient.ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    callback.onSuccess(response);
                }

                @Override
                public void onFailure(JSONObject response) {
                    callback.onFailure(response);
                }
            });
        } catch (Exception e) {
            JSONObject ret = new JSONObject();
            ret.put("code", "-1");
            ret.put("msg", String.valueOf(e));
            // This path calls onFailure on the caller's thread, not the main thread.
            callback.onFailure(ret);
        }
    }

    // 服务的应答：含 code 与 data 的对象，读不出时返回 null
    static JSONObject parseVipResponse(JSONObject response) {
        try {
            Object data = response.get("data");
            // data is already a JSONObject when the reply body was a JSON object. Otherwise its
            // text is parsed, and a JSON array or plain text ends in null.
            return data instanceof JSONObject ? (JSONObject) data : JSON.parseObject(String.valueOf(data));
        } catch (Exception e) {
            return null;
        }
    }

    // data 中的会员类型，没有时返回 ""
    static String parseVipType(String data) {
        try {
            // Data that cannot be parsed also gives "".
            String vipType = JSON.parseObject(data).getString("vipType");
            return vipType == null ? "" : vipType;
        } catch (Exception e) {
            return "";
        }
    }

    static void showDialogOnMain(Context context) {
        // Posting to the main looper lets a caller on a request thread show the dialog.
        new Handler(Looper.getMainLooper()).post(() -> new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("会员校验失败")
                .setPositiveButton("确定", null)
                .show());
    }
}
