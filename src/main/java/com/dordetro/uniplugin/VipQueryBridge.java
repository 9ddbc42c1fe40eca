/*
 * Hands the options, the context and both callbacks unchanged to verifyVipAndRun on a fresh
 * VipMusicModule instance, and adds nothing of its own.
 */
package com.dordetro.uniplugin;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/** 会员校验后再创建播放器 */
final class VipQueryBridge {

    static void query(JSONObject options, Context context, UniJSCallback callback, VipMusicModule.ResultCallback result) {
        new VipMusicModule().verifyVipAndRun(options, context, callback, result);
    }
}
