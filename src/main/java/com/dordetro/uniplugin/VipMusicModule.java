/*
 * Gates audio playback behind a VIP check. verifyVipAndRun needs a Context and a stored
 * "tokennative" token, then queries VIP status asynchronously, with a VipRequestListener carrying
 * the request to the reply. On success, onVipVerified parses the response, treats any non-empty
 * VIP type as VIP, builds and starts an AudioDecoderThread with values from musicObject, passes it
 * to ResultCallback and reports success. Errors are reported under the uppercase key "CODE" with
 * "-1".
 */
package com.dordetro.uniplugin;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.uniplugin.AudioDecoderThread;

/** VIP gate and music entry module. */
final class VipMusicModule {

    /**
     * Receives the started AudioDecoderThread so the caller can keep control of playback.
     */
    interface ResultCallback {
        void onResult(AudioDecoderThread audio);
    }

    /**
     * Numbers are truncated by intValue (3.9 gives 3), strings are parsed ("42" gives 42), and a
     * null object, a missing key or unparsable text gives 0.
     */
    private int getIntValue(JSONObject jsonObject, String key) {
        Object value = jsonObject == null ? null : jsonObject.get(key);
        if (value == null) return 0;
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (Exception ignored) {
            return 0;
        }
    }

    private String getStringValue(JSONObject jsonObject, String key) {
        Object value = jsonObject == null ? null : jsonObject.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * An empty or missing value falls back to the default, for example "0" for "playflag".
     */
    private String getStringOrDefault(JSONObject jsonObject, String key, String defaultValue) {
        String value = getStringValue(jsonObject, key);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * Sends nothing when Callback is null, and omits "msg" when it is null.
     */
    private void sendError(UniJSCallback Callback, String msg) {
        if (Callback == null) return;
        JSONObject data = new JSONObject();
        data.put("CODE", "-1");
        if (msg != null) data.put("msg", msg);
        Callback.invoke(data);
    }

    private void sendSuccess(UniJSCallback Callback) {
        if (Callback == null) return;
        JSONObject data = new JSONObject();
        data.put("CODE", "0");
        Callback.invoke(data);
    }

    /**
     * Holds the context, the music parameters and both callbacks so the asynchronous VIP reply can
     * finish the original request.
     */
    private final class VipRequestListener implements VipApi.VipCallback {
        private final Context context;
        private final JSONObject musicObject;
        private final UniJSCallback Callback;
        private final ResultCallback callback;

        private VipRequestListener(
                Context context,
                JSONObject musicObject,
                UniJSCallback jsCallback,
                ResultCallback callback) {
            this.context = context;
            this.musicObject = musicObject;
            this.Callback = jsCallback;
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject response) {
            onVipVerified(context, musicObject, Callback, callback, response);
        }

        @Override
        public void onFailure(JSONObject response) {
            VipFacade.showDialogOnMain(context);
            sendError(Callback, "vip request failed");
        }
    }

    private void onVipVerified(Context context, JSONObject musicObject, UniJSCallback Callback, ResultCallback callback, JSONObject response) {
        JSONObject data = VipFacade.parseVipResponse(response);
        // The response must parse and carry code "0". Otherwise the VIP dialog is shown and an
        // error is sent.
        if (data == null || !"0".equals(data.getString("code"))) {
            VipFacade.showDialogOnMain(context);
            sendError(Callback, "vip decrypt failed");
            return;
        }
        String vipType = VipFacade.parseVipType(data.getString("data"));
        // An empty VIP type still starts playback, but with setVip(false).
        boolean isVip = !TextUtils.isEmpty(vipType);
        try {
            AudioDecoderThread audio = new AudioDecoderThread();
            audio.setVip(isVip);
            // Arguments are positional, and any key absent from musicObject passes "" (or 0 for
            // "start_closetime_").
            audio.startPlay(
                    getStringValue(musicObject, ""),
                    getStringValue(musicObject, ""),
                    getStringValue(musicObject, ""),
                    getStringValue(musicObject, ""),
                    getStringValue(musicObject, ""),
                    getStringValue(musicObject, ""),
                    getStringValue(musicObject, ""),
                    getStringValue(musicObject, ""),
                    getStringValue(musicObject, ""),
                    getStringValue(musicObject, ""),
                    getStringValue(musicObject, ""),
                    getStringValue(musicObject, ""),
                    getStringValue(musicObject, ""),
                    getStringValue(musicObject, ""),
                    getStringValue(musicObject, ""),
                    getStringValue(musicObject, ""),
                    getStringValue(musicObject, "aa"),
                    context,
                    getStringValue(musicObject, "mmid"),
                    getStringValue(musicObject, "limdbjson"),
                    getStringValue(musicObject, "tempodangw_"),
                    getStringValue(musicObject, "pitchvalue_"),
                    getStringValue(musicObject, "mtotaltime_"),
                    getStringValue(musicObject, "character_"),
                    getIntValue(musicObject, "start_closetime_"),
                    getStringValue(musicObject, "tracktone_onff_"),
                    getStringValue(musicObject, "volumes"),
                    getStringOrDefault(musicObject, "playflag", "0"));
            // ResultCallback runs before the success report. If startPlay throws, neither runs and
            // the exception message is sent instead.
            if (callback != null) {
                callback.onResult(audio);
            }
            sendSuccess(Callback);
        } catch (Exception e) {
            e.printStackTrace();
            sendError(Callback, e.getMessage());
        }
    }

    void verifyVipAndRun(JSONObject musicObject, Context context, UniJSCallback Callback, ResultCallback callback) {
        // Without a Context the token cannot be read, so this fails without showing the dialog.
        if (context == null) {
            sendError(Callback, "context null");
            return;
        }
        // An empty or missing stored token shows the VIP dialog and stops before any network
        // query.
        String token = SysTool.getStorageNative(context, "tokennative");
        if (TextUtils.isEmpty(token)) {
            VipFacade.showDialogOnMain(context);
            sendError(Callback, "token empty");
            return;
        }
        // The reply arrives later through VipRequestListener, so this method returns before any
        // callback fires.
        VipFacade.queryVipAsync(context, new VipRequestListener(context, musicObject, Callback, callback));
    }
}
