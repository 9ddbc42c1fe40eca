/*
 * Declares only a callback pair that reports success or failure as a JSONObject.
 */
package com.dordetro.uniplugin;

import com.alibaba.fastjson.JSONObject;

/** 会员服务接口 */
interface VipApi {

    interface VipCallback {
        void onSuccess(JSONObject response);

        void onFailure(JSONObject response);
    }
}
