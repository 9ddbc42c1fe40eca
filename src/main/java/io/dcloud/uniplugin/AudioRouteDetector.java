/*
 * Reports the device's current audio output route to uni-app script code, as a type string plus a
 * list of output ports. startListen registers a broadcast receiver for headset and Bluetooth
 * actions and also polls every 1.5 seconds on the main looper; both paths build a fresh route
 * snapshot with getCurrentRouteInfo and send it as the global event onAudioRouteChanged through
 * notifyCurrentRoute. That method drops a repeat of the same type within the same wall-clock
 * second. stopListen, which onActivityDestroy also calls, unregisters the receiver and cancels the
 * poll, and the AudioManager and MediaRouter are fetched lazily from the SDK instance's context.
 */
package io.dcloud.uniplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class AudioRouteDetector extends UniModule {

    private static final String TAG = "AudioRouteDetector";
    private static final String EVENT_NAME = "onAudioRouteChanged"; // uni-app 监听的事件名

    private AudioManager audioManager;
    private MediaRouter mediaRouter;
    private BroadcastReceiver audioReceiver;
    private boolean isListening = false;

    /**
     * Wall-clock seconds (milliseconds divided by 1000) of the last event actually fired, shared
     * by the broadcast and polling paths for de-duplication.
     */
    private long lastNotifyTime = 0;
    private String lastNotifiedType = null;   // 记录上次通知的 type，用于更精确去重
    /**
     * Set from a fresh snapshot in startListen, so the first poll compares against the state that
     * was just reported.
     */
    private String lastMainType;              // 轮询时记录的上次 type

    // 延迟第一次初始化
    private void initAudioManagerIfNeeded() {
        // Stays null while the SDK instance or its context is missing, and every getter call
        // retries, so a later call can still succeed.
        if (audioManager == null && mUniSDKInstance != null && mUniSDKInstance.getContext() != null) {
            audioManager = (AudioManager) mUniSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
            Log.d(TAG, "audioManager 初始化成功");
        }
    }

    private void initMediaRouterIfNeeded() {
        if (mediaRouter == null && mUniSDKInstance != null && mUniSDKInstance.getContext() != null) {
            mediaRouter = (MediaRouter) mUniSDKInstance.getContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);
            Log.d(TAG, "mediaRouter 初始化成功");
        }
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        // 推荐在这里提前初始化
        initAudioManagerIfNeeded();
        initMediaRouterIfNeeded();
    }

    // 页面销毁时注销广播并停止轮询
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // A null callback means no reply is sent to script code, and the isListening check makes
        // this a no-op when listening was never started.
        stopListen(null, null);
    }

    // 安全的 getter（总是尝试初始化后再返回）
    private AudioManager getAudioManager() {
        initAudioManagerIfNeeded();
        return audioManager;
    }

    private MediaRouter getMediaRouter() {
        initMediaRouterIfNeeded();
        return mediaRouter;
    }

    // 轮询相关
    private Handler pollingHandler;
    /**
     * volatile because startListen and stopListen run on a script worker thread while run()
     * executes on the main looper, so the identity check in run() must see their writes.
     */
    private volatile Runnable pollingRunnable;

    @UniJSMethod(uiThread = false)
    public void startListen(JSONObject params, UniJSCallback callback) {
        // A second start returns success without registering another receiver or starting a second
        // poll chain.
        if (isListening) {
            if (callback != null) callback.invoke(getSuccessResponse("already started"));
            return;
        }

        Log.d(TAG, "----调试日志：进入 startListen ----");
        AudioManager am = getAudioManager();
        if (am == null) {
            Log.e(TAG, "audioManager 为 null，无法启动监听");
            if (callback != null) {
                JSONObject err = new JSONObject();
                err.put("code", -1);
                err.put("msg", "audioManager 初始化失败");
                callback.invoke(err);
            }
            return;
        }

        // 注册广播（对有线/蓝牙有效）
        audioReceiver = new AudioBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.bluetooth.le.action.STATE_CHANGED");

        try {
            // A failed registration is only logged; listening still starts, and the poll alone
            // then detects changes.
            mUniSDKInstance.getContext().registerReceiver(audioReceiver, filter);
            Log.d(TAG, "广播注册成功");
        } catch (Exception e) {
            Log.e(TAG, "广播注册失败", e);
        }

        // 立即通知一次
        notifyCurrentRoute();
        isListening = true;

        // 启动轮询，每 1.5 秒检查一次 type 是否变化
        // 保存初始状态用于比较
        lastMainType = getCurrentRouteInfo().getString("type");
        // The poll is bound to the main looper explicitly because this method runs off the UI
        // thread, where a Handler without an explicit Looper cannot be created unless that thread
        // has one.
        final Handler handler = new Handler(Looper.getMainLooper());
        pollingHandler = handler;
        pollingRunnable = new Runnable() {
            @Override
            public void run() {
                // stopListen may run on another thread: a poll that it has replaced or removed
                // stops here instead of posting itself again
                if (pollingRunnable != this) return;
                checkRouteChangeByPolling();
                handler.postDelayed(this, 1500); // 每 1.5 秒轮询一次
            }
        };
        pollingHandler.postDelayed(pollingRunnable, 1500);

        if (callback != null) callback.invoke(getSuccessResponse("started"));
        Log.d(TAG, "广播注册成功2222222");
    }

    @UniJSMethod(uiThread = false)
    public void stopListen(JSONObject params, UniJSCallback callback) {
        if (!isListening) {
            if (callback != null) callback.invoke(getSuccessResponse("already stopped"));
            return;
        }

        if (audioReceiver != null) {
            try {
                // Unregistering is wrapped because the call throws if the receiver is not
                // registered, for example after a failed registration in startListen.
                mUniSDKInstance.getContext().unregisterReceiver(audioReceiver);
                Log.d(TAG, "广播注销成功");
            } catch (Exception e) {
                Log.e(TAG, "注销广播失败", e);
            }
            audioReceiver = null;
        }

        // 停止轮询
        if (pollingHandler != null && pollingRunnable != null) {
            // Clearing pollingRunnable after removeCallbacks means a run already in progress on
            // the main thread fails its identity check next time and stops rescheduling.
            pollingHandler.removeCallbacks(pollingRunnable);
            pollingHandler = null;
            pollingRunnable = null;
        }

        isListening = false;
        if (callback != null) callback.invoke(getSuccessResponse("stopped"));
    }

    @UniJSMethod(uiThread = false)
    public void getCurrentAudioRoute(JSONObject params, UniJSCallback callback) {
        // Works whether or not listening is active and builds a new snapshot each call; nothing is
        // computed when no callback is given.
        if (callback != null) {
            JSONObject info = getCurrentRouteInfo();
            JSONObject result = new JSONObject();
            result.put("code", 0);
            result.put("data", info);
            callback.invoke(result);
        }
    }

    private class AudioBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "收到广播: " + action);

            // Only these five actions lead to a notify; any other action that reaches the receiver
            // is only logged.
            if (Intent.ACTION_HEADSET_PLUG.equals(action) ||
                    AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action) ||
                    "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action) ||
                    "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(action) ||
                    "android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                notifyCurrentRoute();
            }
        }
    }

    private void checkRouteChangeByPolling() {
        JSONObject info = getCurrentRouteInfo();
        String currentType = info.getString("type");

        // lastMainType is updated before the de-duplication check, so a change skipped below still
        // counts as seen by later polls.
        if (!currentType.equals(lastMainType)) {
            Log.d(TAG, "轮询检测到路由变化！从 " + lastMainType + " → " + currentType);
            lastMainType = currentType;

            // 防重：短时间内未通知过或 type 与上次通知相同时忽略
            long now = System.currentTimeMillis() / 1000;
            // Unlike notifyCurrentRoute, this also skips when nothing has been notified yet
            // (lastNotifiedType null) within the current second.
            if (now - lastNotifyTime < 1 && (lastNotifiedType == null || lastNotifiedType.equals(currentType))) {
                Log.d(TAG, "轮询防重：忽略本次变化");
                return;
            }

            notifyCurrentRoute();
        }
    }

    private void notifyCurrentRoute() {
        JSONObject routeInfo = getCurrentRouteInfo();
        if (routeInfo == null) {
            Log.e(TAG, "routeInfo 为 null，无法发送事件");
            return;
        }
        String currentType = routeInfo.getString("type");
        Log.d(TAG, "当前路由信息: " + routeInfo.toJSONString());

        long now = System.currentTimeMillis() / 1000;
        // Example: lastNotifyTime 100 and lastNotifiedType "bluetooth"; a call at 100.7 s gives
        // now 100, so "bluetooth" is dropped but "speaker" fires. A call at 101.1 s gives now 101,
        // a difference of 1, so it fires even with the same type.
        if (now - lastNotifyTime < 1 && lastNotifiedType != null && lastNotifiedType.equals(currentType)) {
            Log.d(TAG, "防重：短时间内 type 未变，忽略本次通知");
            return;
        }
        lastNotifyTime = now;
        lastNotifiedType = currentType;

        if (mUniSDKInstance != null) {
            try {
                // The payload is the full snapshot, so listeners get both type and outputs.
                mUniSDKInstance.fireGlobalEventCallback(EVENT_NAME, routeInfo);
                Log.d(TAG, "fireGlobalEvent 已调用完成，事件名: " + EVENT_NAME);
            } catch (Exception e) {
                Log.e(TAG, "触发全局事件失败", e);
            }
        } else {
            Log.e(TAG, "mUniSDKInstance 为 null，无法发送事件！");
        }
    }

    private JSONObject getCurrentRouteInfo() {
        JSONObject result = new JSONObject();

        JSONArray outputs = new JSONArray();

        AudioManager am = getAudioManager();
        // Without an AudioManager a placeholder is returned instead of null, so callers can always
        // read "type".
        if (am == null) {
            Log.e(TAG, "无法获取 AudioManager，路由信息不可用");
            result.put("type", "unknown");
            result.put("detail", "AudioManager 未初始化");
            result.put("outputs", outputs);
            result.put("timestamp", System.currentTimeMillis());
            return result;
        }

        String type = "unknown";
        int sdkInt = Build.VERSION.SDK_INT;

        // getDevices and AudioDeviceInfo exist from API 23; older systems fall back to the
        // AudioManager boolean checks below.
        if (sdkInt >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            // Each output device adds one entry to outputs, and type ends up set by the device
            // order. HDMI and Bluetooth always overwrite type, wired yields only to airplay, and
            // speaker and earpiece overwrite only each other. Example: earpiece, speaker, wired
            // headset gives "receiver", then "speaker", then "wired_headset".
            for (AudioDeviceInfo device : devices) {
                // 关键：每个 device 创建独立对象，放入 JSONArray
                JSONObject output = new JSONObject();
                output.put("portType", getPortTypeString(device.getType()));
                output.put("portName", device.getProductName().toString());
                outputs.add(output);  // add JSONObject to JSONArray

                int deviceType = device.getType();
                if (deviceType == AudioDeviceInfo.TYPE_HDMI) {
                    device.getProductName().toString();
                    type = "airplay";
                } else if (isBluetoothType(deviceType)) {
                    device.getProductName().toString();
                    type = "bluetooth";
                } else if (deviceType == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                        deviceType == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                    if (!"airplay".equals(type)) {
                        device.getProductName().toString();
                        type = "wired_headset";
                    }
                } else if (deviceType == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                    if (!"airplay".equals(type) && !"bluetooth".equals(type) && !"wired_headset".equals(type)) {
                        type = "speaker";
                    }
                } else if (deviceType == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
                    if (!"airplay".equals(type) && !"bluetooth".equals(type) && !"wired_headset".equals(type)) {
                        type = "receiver";
                    }
                }
            }
        } else {
            // The checks are tried in this order, so a wired headset wins over Bluetooth, which
            // wins over speakerphone, and "receiver" is the default.
            if (am.isWiredHeadsetOn()) {
                type = "wired_headset";
            } else if (am.isBluetoothA2dpOn() || am.isBluetoothScoOn()) {
                type = "bluetooth";
            } else if (am.isSpeakerphoneOn()) {
                type = "speaker";
            } else {
                type = "receiver";
            }
        }

        MediaRouter router = getMediaRouter();
        if (router != null) {
            MediaRouter.RouteInfo selected = router.getSelectedRoute(
                    MediaRouter.ROUTE_TYPE_LIVE_AUDIO | MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
            // A selected live audio or video route with a presentation display overrides whatever
            // type the device checks chose.
            if (selected != null && selected.getPresentationDisplay() != null) {
                type = "airplay";
                selected.getName().toString();
            }
        }

        result.put("type", type);
        result.put("outputs", outputs);
        return result;
    }

    /**
     * Any value without a case comes back as "Unknown_" followed by the raw integer, so the code
     * is still visible to the caller.
     */
    private String getPortTypeString(int type) {
        switch (type) {
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER: return "BuiltInSpeaker";
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE: return "BuiltInReceiver";
            case AudioDeviceInfo.TYPE_WIRED_HEADSET: return "Headset";
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES: return "Headphones";
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO: return "BluetoothSCO";
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP: return "BluetoothA2DP";
            case AudioDeviceInfo.TYPE_HDMI: return "HDMI";
            case AudioDeviceInfo.TYPE_HEARING_AID: return "HearingAid";
            case AudioDeviceInfo.TYPE_BLE_HEADSET: return "BLEHeadset";
            case AudioDeviceInfo.TYPE_BLE_SPEAKER: return "BLESpeaker";
            default: return "Unknown_" + type;
        }
    }

    /**
     * Hearing aids and BLE headsets or speakers count as "bluetooth" too; these five types match
     * the Bluetooth-like names in getPortTypeString.
     */
    private boolean isBluetoothType(int type) {
        return type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                type == AudioDeviceInfo.TYPE_HEARING_AID ||
                type == AudioDeviceInfo.TYPE_BLE_HEADSET ||
                type == AudioDeviceInfo.TYPE_BLE_SPEAKER;
    }

    /**
     * Used for every start and stop reply, including the "already" cases, so callers cannot tell
     * from code whether anything changed.
     */
    private JSONObject getSuccessResponse(String msg) {
        JSONObject res = new JSONObject();
        res.put("code", 0);
        res.put("msg", msg);
        return res;
    }
}
