/*
 * Reports the device's current audio output to JavaScript as a JSON object holding a coarse "type"
 * and a list of output ports, either on request or as the global event onAudioRouteChanged.
 * startListen registers a broadcast receiver for headset and Bluetooth events and also starts a
 * 1.5-second poll on the main looper. Both paths end in notifyCurrentRoute, which drops a repeat
 * of the same type within the same whole second. AudioManager and MediaRouter are fetched lazily
 * and retried on each use, because the SDK context may be absent early. stopListen, also run on
 * activity destroy, unregisters the receiver and ends the poll.
 */
package com.dordetro.uniplugin;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class AudioRouteDetector extends UniModule {

    // AudioManager Instance
    private AudioManager audioManager;
    private BroadcastReceiver audioReceiver;
    /**
     * Guards startListen and stopListen so a second start cannot register a second receiver or
     * poll, and a stop without a start does nothing.
     */
    private boolean isListening = false;

    // MediaRouter instance
    private MediaRouter mediaRouter;


    // === 兜底轮询相关变量 ===
    private String lastMainType; // 上次主输出类型（用于对比）
    /**
     * Handler and task are created by startListen and cleared by stopListen; a non-null pair means
     * a poll may still be scheduled.
     */
    private Handler pollingHandler; // 轮询Handler
    private volatile Runnable pollingRunnable; // 轮询任务
    /**
     * Whole seconds, shared by the poll gate and the notify gate; 0 lets the first push through.
     */
    private long lastNotifyTime = 0; // 上次推送时间（秒）
    private String lastNotifiedType; // 上次推送的输出类型

    // === 兜底轮询检测逻辑 ===
    private void checkRouteChangeByPolling() {
        // 获取当前主输出类型
        JSONObject curRoute = getCurrentRouteInfo();
        // Never null, because every path of getCurrentRouteInfo puts a type string.
        String curType = curRoute.getString("type");
        // 只有类型变化时才处理
        if (!curType.equals(lastMainType)) {
            // Updated before the gate below, so a change skipped here is not seen as a change by
            // the next poll.
            lastMainType = curType;
            // 频率管控：1秒内无上次推送类型或类型未变则不推送
            long nowSec = System.currentTimeMillis() / 1000;
            // Skips when still in the same second and nothing was pushed yet or the last push had
            // this type. Example: lastNotifyTime 100, now 100.6 s gives nowSec 100, a difference
            // of 0, so "speaker" after "speaker" is dropped.
            if (nowSec - lastNotifyTime < 1 && (lastNotifiedType == null || lastNotifiedType.equals(curType))) {
                return;
            }
            // Reads the route again and applies its own same-type gate.
            notifyCurrentRoute();
        }
    }

    private static final String TAG = "AudioRouteDetector";
    // 统一事件名
    private static final String EVENT_NAME = "onAudioRouteChanged";

    // 统一成功响应方法
    private JSONObject getSuccessResponse(String msg) {
        JSONObject successObj = new JSONObject();
        successObj.put("code", 0);
        successObj.put("msg", msg);
        return successObj;
    }

    // 初始化audioManager，确保秒出
    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        // Both getters retry later, so a missing context here is not final.
        initAudioManagerIfNeeded();
        initMediaRouterIfNeeded();
    }

    // 页面销毁时注销广播并停止轮询
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Null arguments mean no callback; if not listening it returns at once.
        stopListen(null, null);
    }

    private void initAudioManagerIfNeeded() {
        // Stays null while the instance or its context is missing, and each later getAudioManager
        // call retries.
        if (audioManager == null && mUniSDKInstance != null && mUniSDKInstance.getContext() != null) {
            audioManager = (AudioManager) mUniSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
    }

    // 初始化mediaRouter
    private void initMediaRouterIfNeeded() {
        if (mediaRouter == null && mUniSDKInstance != null && mUniSDKInstance.getContext() != null) {
            mediaRouter = (MediaRouter) mUniSDKInstance.getContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);
        }
    }

    // 获取audioManager ,创建失败可尝试再次创建
    private AudioManager getAudioManager() {
        initAudioManagerIfNeeded();
        return audioManager;
    }

    // 获取 MediaRouter
    private MediaRouter getMediaRouter() {
        initMediaRouterIfNeeded();
        return this.mediaRouter;
    }

    // 将输出设备类型转换为 portType 字符串
    private String getPortTypeString(int type) {
        // Feeds only the "portType" field of each output entry, not the coarse route type.
        switch (type) {
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER: return "BuiltInSpeaker";
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE: return "BuiltInReceiver";
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES: return "Headphones";
            case AudioDeviceInfo.TYPE_WIRED_HEADSET: return "Headset";
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO: return "BluetoothSCO";
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP: return "BluetoothA2DP";
            case AudioDeviceInfo.TYPE_BLE_HEADSET: return "BLEHeadset";
            case AudioDeviceInfo.TYPE_BLE_SPEAKER: return "BLESpeaker";
            case AudioDeviceInfo.TYPE_HDMI: return "HDMI";
            case AudioDeviceInfo.TYPE_HEARING_AID: return "HearingAid";
            default:
                // 所有未知类型都用type_xx推送，方便排查
                return "Unknown_" + type;
        }
    }

    // 判断蓝牙类型
    private boolean isBluetoothType(int type) {
        // Hearing aids are counted as Bluetooth here, so they yield the "bluetooth" route type.
        return type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                type == AudioDeviceInfo.TYPE_HEARING_AID ||
                type == AudioDeviceInfo.TYPE_BLE_HEADSET ||
                type == AudioDeviceInfo.TYPE_BLE_SPEAKER;
    }

    // 获取当前主输出类型
    private JSONObject getCurrentRouteInfo() {
        JSONObject result = new JSONObject();
        JSONArray outputs = new JSONArray();
        AudioManager am = getAudioManager();
        if (am == null) {
            result.put("type", "unknown");
            result.put("detail", "AudioManager 未初始化");
            result.put("outputs", outputs);
            result.put("timestamp", System.currentTimeMillis());
            return result;
        }
        String type = "unknown";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Each device is listed in outputs, and later devices can override the type. Bluetooth
            // overwrites anything before it, wired overwrites anything but airplay, and speaker or
            // earpiece only apply when none of those three was seen. Example: speaker, earpiece,
            // A2DP gives "speaker", then "receiver", then "bluetooth".
            AudioDeviceInfo[] devices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : devices) {
                JSONObject out = new JSONObject();
                out.put("portType", getPortTypeString(device.getType()));
                // getProductName returns a CharSequence, so it is converted for the JSON value.
                out.put("portName", device.getProductName().toString());
                outputs.add(out);
                int typeInt = device.getType();
                if (typeInt == AudioDeviceInfo.TYPE_HDMI) {
                    type = "airplay";
                } else if (isBluetoothType(typeInt)) {
                    type = "bluetooth";
                } else if (typeInt == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                        typeInt == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    if (!"airplay".equals(type)) type = "wired_headset";
                } else if (typeInt == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                    if (!"airplay".equals(type) && !"bluetooth".equals(type) && !"wired_headset".equals(type)) type = "speaker";
                } else if (typeInt == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
                    if (!"airplay".equals(type) && !"bluetooth".equals(type) && !"wired_headset".equals(type)) type = "receiver";
                }
            }
        } else {
            // Before API 23 device lists are unavailable: fixed-priority AudioManager flags decide
            // the type and outputs stays empty.
            if (am.isWiredHeadsetOn()) type = "wired_headset";
            else if (am.isBluetoothA2dpOn() || am.isBluetoothScoOn()) type = "bluetooth";
            else if (am.isSpeakerphoneOn()) type = "speaker";
            else type = "receiver";
        }
        // AirPlay优先判断
        MediaRouter router = getMediaRouter();
        if (router != null) {
            // A selected live audio or video route that has a presentation display forces
            // "airplay", overriding every type chosen above.
            MediaRouter.RouteInfo route = router.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO | MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
            if (route != null && route.getPresentationDisplay() != null) {
                String routeName = route.getName().toString();
                type = "airplay";
            }
        }
        // Unlike the early return above, this result carries no "detail" or "timestamp".
        result.put("type", type);
        result.put("outputs", outputs);
        return result;
    }


    // 推送当前输出设备类型（带频率管控）
    private void notifyCurrentRoute() {
        JSONObject curRoute = getCurrentRouteInfo();

        // 检查 curRoute 是否为 null
        if (curRoute == null) {
            return; // 如果为 null，直接返回，不进行后续处理
        }

        String curType = curRoute.getString("type");
        long nowSec = System.currentTimeMillis() / 1000;
        // 相同类型1秒内不重复推送
        if (nowSec - lastNotifyTime < 1 && lastNotifiedType != null && lastNotifiedType.equals(curType)) {
            return;
        }
        // Recorded before firing, so both gates see this push even if the event call throws.
        lastNotifyTime = nowSec;
        lastNotifiedType = curType;
        // 统一推送getCurrentRouteInfo返回结果
        if (mUniSDKInstance != null) {
            try {
                // Sends the route object itself, without the code/data wrapper used by
                // getCurrentAudioRoute; errors are swallowed.
                mUniSDKInstance.fireGlobalEventCallback(EVENT_NAME, curRoute);
            } catch (Exception e) {

            }
        }

    }

    // 广播接收器：监听所有音频输出相关系统事件
    private class AudioStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every listed action triggers a full re-read instead of parsing the intent extras.
            // Other actions are ignored, including the LE state action that the filter also
            // accepts.
            String action = intent.getAction();
            boolean needPush = false;

            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                needPush = true;
            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                needPush = true;
            } else if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                needPush = true;
            } else if ("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                needPush = true;
            } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                needPush = true;
            }

            if (needPush) {
                notifyCurrentRoute();
            }
        }

    }

    // 监听音频输出变化（注册广播、开启监听）
    @UniJSMethod(uiThread = false)
    public void startListen(JSONObject options, UniJSCallback callback) {
        // Answers with success and leaves the existing receiver and poll as they are.
        if (isListening) {
            if (callback != null) {
                callback.invoke(getSuccessResponse("already started"));
            }
            return;
        }

        // 先确保 audioManager 已初始化，防止空指针
        if (getAudioManager() == null) {
            if (callback != null) {
                JSONObject errorObj = new JSONObject();
                errorObj.put("code", -1);
                errorObj.put("msg", "audioManager 初始化失败");
                callback.invoke(errorObj);
            }
            return;
        }

        audioReceiver = new AudioStateReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("android.bluetooth.le.action.STATE_CHANGED");

        // A registration failure is swallowed; listening still proceeds, relying on the poll
        // alone.
        try {
            Context context = mUniSDKInstance.getContext();
            if (context == null) {
                throw new IllegalStateException("context is null");
            }

            // From Android 13 the registration takes an explicit export flag.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(audioReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(audioReceiver, filter);
            }
        } catch (Exception e) {

        }

        // 启动监听时立即推送当前输出
        this.notifyCurrentRoute();

        // The next line seeds lastMainType with the current type, so the first poll only reacts to
        // a change from what was just pushed.
        isListening = true;

        // === 启动兜底轮询 ===
        lastMainType = getCurrentRouteInfo().getString("type");

        // The poll always runs on the main thread, whatever thread called startListen.
        final Handler handler = new Handler(Looper.getMainLooper());
        pollingHandler = handler;
        pollingRunnable = new Runnable() {
            @Override
            public void run() {
                // stopListen may run on another thread: a poll that it has replaced or removed
                // stops here instead of posting itself again
                if (pollingRunnable != this) return;
                checkRouteChangeByPolling();
                // Reschedules itself 1500 ms after each check; the first run comes 1500 ms after
                // start.
                handler.postDelayed(this, 1500);
            }
        };
        pollingHandler.postDelayed(pollingRunnable, 1500);

        if (callback != null) {
            callback.invoke(getSuccessResponse("started"));
        }

    }

    // 停止监听
    @UniJSMethod(uiThread = false)
    public void stopListen(JSONObject options, UniJSCallback callback) {
        if (!isListening) {
            if (callback != null) {
                callback.invoke(getSuccessResponse("already stopped"));
            }
            return;
        }
        if (audioReceiver != null) {
            try {
                // Errors are ignored, such as when the earlier registration had failed.
                mUniSDKInstance.getContext().unregisterReceiver(audioReceiver);
            } catch (Exception e) {

            }
            audioReceiver = null;
        }
        // === 停止兜底轮询 ===
        if (pollingHandler != null && pollingRunnable != null) {
            pollingHandler.removeCallbacks(pollingRunnable);
            pollingHandler = null;
            // Clearing it also makes any run still queued stop at its identity check.
            pollingRunnable = null;
        }
        isListening = false;
        if (callback != null) {
            callback.invoke(getSuccessResponse("stopped"));
        }

    }

    // 主动获取当前输出设备类型
    @UniJSMethod(uiThread = false)
    public void getCurrentAudioRoute(JSONObject options, UniJSCallback callback) {
        // 只有callback不是null时才真正处理返回
        if (callback != null) {
            // Wraps the route under "data" with code 0; nothing is computed when no callback is
            // given.
            JSONObject result = getCurrentRouteInfo();
            JSONObject response = new JSONObject();
            response.put("code", 0); 
            response.put("data", result);
            callback.invoke(response); 
        }
    }

}
