/*
 * Exposes playback control to uni-app JavaScript as a module whose methods mostly read keys from
 * the options object, convert them and forward them to one shared static AudioDecoderThread.
 * reCoderPlay is the entry point: it stops and releases any previous decoder, builds a new one and
 * starts it. Every other call that touches mAudioDecoder1 therefore needs reCoderPlay to have run
 * first, and only accRelease checks for null. Query methods such as getisplayend, getplaydelay and
 * getSampleTimenow reply through the callback with a one-key JSON object. A few static
 * package-visible flags are switched by stopAll, zant_All and recover_All, and nothing in this
 * class reads them.
 */
package io.dcloud.uniplugin;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class HbAndInterface extends UniModule {

    private static String nowtimes; //保存当前播放的时间
    /**
     * Static, so every module instance shares it. Only reCoderPlay creates or replaces it, and
     * accRelease stops it without setting the field back to null.
     */
    private static AudioDecoderThread mAudioDecoder1 = null;

    static boolean ValidplayTimer_runflag = true; // 音符计时器是否运行
    static boolean time13_runflag = true;  // 八相合成与混响、出声处理是否运行
    /**
     * Written only by setMmid.
     */
    static String mmid;

    /**
     * Starts true; zant_All sets it false and recover_All sets it back to true.
     */
    static boolean zantifflag = true;

    //获取播放是否结束
    @UniJSMethod(uiThread = true)
    public void getisplayend(JSONObject options, UniJSCallback callback) {
        // Without a callback the decoder is not queried at all. With one, the reply is a single
        // isplayend key.
        if (callback != null) {
            JSONObject data = new JSONObject();
            data.put("isplayend", mAudioDecoder1.getisplayend());
            callback.invoke(data);
        }
    }

    //解码一次所需要的时长
    public static long getdecodetime() {
        // Static pass-through for callers that hold no module instance; it still needs the decoder
        // created by reCoderPlay.
        return mAudioDecoder1.getdecodetime();
    }

    /**
     * The value goes through toString before parseInt, so both a JSON number 5 and the string "5"
     * give 5. A missing key throws NullPointerException and text such as "5.5" throws
     * NumberFormatException; neither is caught here.
     */
    @UniJSMethod(uiThread = true)
    public void setBandOutCompress(JSONObject options, UniJSCallback callback) {
        /*
         * 设置出声阀值 的参数值*/

        int yzSum = Integer.parseInt(options.get("compress").toString());
        mAudioDecoder1.setBandOutCompress(yzSum);

    }

    public void setAudiocompression(String mz_s) {
        /*
         * 设置出声阀值 的参数值*/


        mAudioDecoder1.setAudiocompression(mz_s);

    }

    /**
     * The delay is read from the decoder even when no callback is given, and the reply carries it
     * under playdelaytime.
     */
    @UniJSMethod(uiThread = true)
    public void getplaydelay(JSONObject options, UniJSCallback callback) {
        //获取播放延时；
        long playdelay = mAudioDecoder1.getplaydelay();
        if (null != callback) {
            JSONObject data = new JSONObject();
            data.put("playdelaytime", playdelay);
            callback.invoke(data);
        }

    }

    @UniJSMethod(uiThread = true)
    public void setYbp_onoff(JSONObject options, UniJSCallback callback) {
        //设置一半频的开关；
        String onoff = (String) options.get("onoff");
        // The string is forwarded unchanged; the String cast above means a JSON number under onoff
        // throws ClassCastException instead.
        mAudioDecoder1.setYbp_onoff(onoff);

    }

    @UniJSMethod(uiThread = true)
    public void setTrackVolume(JSONObject options, UniJSCallback callback) {
        // Both values stay strings here and no range check is made before forwarding.
        String track_id = (String) options.get("track_id");
        String volume = (String) options.get("volume");


        mAudioDecoder1.setTrackVolume(track_id, volume);

    }

    /**
     * Unlike the other bridge methods this one is static and also returns the time string, so Java
     * code can call it directly with a null callback.
     */
    @UniJSMethod(uiThread = false)
    public static String getSampleTimenow(JSONObject options, UniJSCallback callback) {
        String nowtime = mAudioDecoder1.getSampleTimenow();

        if (callback != null) {
            JSONObject data = new JSONObject();
            data.put("currenttime", nowtime);
            callback.invoke(data);
        }
        return nowtime;


    }

    public long getLinkedlistsize() {
        //数据总长度

        return mAudioDecoder1.getLinkedlistsize();

    }

    @UniJSMethod(uiThread = true)
    public void setByUser_jpq(JSONObject options, UniJSCallback callback) {
        //是否采用卷巴库做限制器；
        String onoff = (String) options.get("onoff");
        // Only "1" turns the option on; "0" and any other string leave it false, and a missing key
        // throws NullPointerException on equals.
        boolean bool_onoff = false;
        if (onoff.equals("0")) {
            bool_onoff = false;
        } else if (onoff.equals("1")) {
            bool_onoff = true;
        }

        mAudioDecoder1.setByUser_jpq(bool_onoff);


    }

    public void setTracktone_onff(String onoff) {
        //是否进行半频滤波；
        mAudioDecoder1.setTracktone_onff(onoff);

    }


    /**
     * Calls actionPlay and then actionCurrtime on the same decoder; nothing is sent back through
     * the callback.
     */
    @UniJSMethod(uiThread = false)
    public void actionPlay(JSONObject options, UniJSCallback callback) {
        //开始播放并获取当前时间；
        mAudioDecoder1.actionPlay();

        mAudioDecoder1.actionCurrtime();
    }

    /**
     * Only Volumeof "1" forwards mz_s to setVol; "0" or any other value returns with no change.
     */
    public void accVolumeof(String mz_s, String Volumeof) {
        //原音开关1自弹开，0自弹关；
        if (Volumeof.equals("1")) {
            mAudioDecoder1.setVol(mz_s);
        }
        return;
    }



    @UniJSMethod(uiThread = true)
    public void accPause(JSONObject options, UniJSCallback callback) {
        //暂停播放音频
        mAudioDecoder1.pause();

    }

    @UniJSMethod(uiThread = true)
    public void accRelease(JSONObject options, UniJSCallback callback) {

        // The null check lets this run before any reCoderPlay. stopAll clears both run flags,
        // nowtimes is reset to "0" and the decoder is stopped, but the field still points at it.
        if (mAudioDecoder1 != null) {  //全局停止，全部停掉，
            HbAndInterface.stopAll();
            nowtimes = "0";
            mAudioDecoder1.stoprelease();

        }

    }

    @UniJSMethod(uiThread = true)
    public void resume(JSONObject options, UniJSCallback callback) {
        //继续播放

        mAudioDecoder1.resume();

    }

    /**
     * pitch is parsed from its toString form, so 2, "2" and "-1.5" give 2.0 and -1.5; non-numeric
     * text throws NumberFormatException.
     */
    @UniJSMethod(uiThread = true)
    public void setPitchSemi(JSONObject options, UniJSCallback callback) {
        //C调移调
        float pitch = Float.parseFloat(options.get("pitch").toString());
        mAudioDecoder1.setPitchSemi(pitch);

    }

    @UniJSMethod(uiThread = true)
    public void setMixVol(JSONObject options, UniJSCallback callback) {
        //混音设置
        String trackliststr = (String) options.get("trackliststr");
        mAudioDecoder1.setMixVol(trackliststr);
    }

    @UniJSMethod(uiThread = true)
    public void setTempo(JSONObject options, UniJSCallback callback) {
        //变速设置;
        String speddvalue = (String) options.get("speddvalue");
        // speddvalue is forwarded as a raw string without parsing or range check.
        mAudioDecoder1.setTempo(speddvalue);

    }

    /**
     * Static so it can be called without an instance. isappend_f "1" selects append mode, any
     * other value leaves it false, and time is passed on as the raw string.
     */
    @UniJSMethod(uiThread = false)
    public static void accReleaseSeekto(JSONObject options, UniJSCallback callback) {
        String time = (String) options.get("time");
        String isappend = (String) options.get("isappend_f");
        boolean bool_append = false;
        if (isappend.equals("0")) {
            bool_append = false;
        } else if (isappend.equals("1")) {
            bool_append = true;
        }
        mAudioDecoder1.seekto_(time, bool_append);


    }

    /**
     * Only stops and releases the current decoder; it starts nothing itself.
     */
    public void seektoplay() {

        mAudioDecoder1.stoprelease();
    }

    public void setJPQ_Vol(float jpq_vol) {
        mAudioDecoder1.setJPQ_Vol(jpq_vol);
    }

    public void setMute(boolean mute, boolean this_mute) {
        mAudioDecoder1.setMute(mute, this_mute);
    }

    @UniJSMethod(uiThread = true)
    public void reCoderPlay(JSONObject options, UniJSCallback callback) {
        try {

            String mf1 = (String) options.get("mf1");
            String mf2 = (String) options.get("mf2");
            String mf3 = (String) options.get("mf3");
            String mf4 = (String) options.get("mf4");
            String mf5 = (String) options.get("mf5");
            String mf6 = (String) options.get("mf6");
            String mf7 = (String) options.get("mf7");
            String mf8 = (String) options.get("mf8");
            String mf9 = (String) options.get("mf9");
            String mf10 = (String) options.get("mf10");
            String mf11 = (String) options.get("mf11");
            String mf12 = (String) options.get("mf12");
            String mf13 = (String) options.get("mf13");
            String mf14 = (String) options.get("mf14");
            String mf15 = (String) options.get("mf15");
            String mf16 = (String) options.get("mf16");
            String aa = (String) options.get("aa");

            String playflag = "0";
            // Only playflag has a default ("0" when absent). Every other key is read without one,
            // so a missing key reaches startPlay as null.
            if (options.get("playflag") == null) {
                playflag = "0";
            } else {
                playflag = (String) options.get("playflag");
            }

            Context activity = mUniSDKInstance.getContext();  // Context activity,
            // This local shadows the static mmid field, which this method leaves unchanged.
            String mmid = (String) options.get("mmid");   //mmid
            String limdbJson = (String) options.get("limdbjson");   //limdbJson 限制清单
            String tempodangw = (String) options.get("tempodangw_");   //tempodangw 当前BPM
            String pitchvalue = (String) options.get("pitchvalue_");   //pitchvalue 调式
            String nvloption = (String) options.get("mtotaltime_");   //nvloption
            String character = (String) options.get("character_");   //character  特征值
            // The cast needs a JSON integer. A string or decimal value throws ClassCastException,
            // which the catch below turns into CODE "-1".
            int start_closetime = (Integer) options.get("start_closetime_");   //start_closetime_  开始闭合时间；
            String tracktone_onff = (String) options.get("tracktone_onff_");   //tracktone_onff_  是否进行半频；
            String volume = (String) options.get("volumes");


            // 先停掉并释放上一次的播放器，再创建新的
            if (mAudioDecoder1 != null) {
                mAudioDecoder1.stoprelease();
            }
            // The new instance is assigned before startPlay runs, so if startPlay throws, the
            // field already holds the new decoder.
            mAudioDecoder1 = new AudioDecoderThread();

            mAudioDecoder1.startPlay(mf1, mf2, mf3, mf4, mf5, mf6, mf7, mf8, mf9, mf10, mf11, mf12, mf13, mf14, mf15, mf16, aa, activity, mmid, limdbJson, tempodangw, pitchvalue, nvloption, character, start_closetime, tracktone_onff, volume, playflag);


            // CODE "0" means startPlay returned without throwing; any exception from reading
            // options, casting or startPlay is caught and reported as CODE "-1".
            if (null != callback) {
                JSONObject data = new JSONObject();
                data.put("CODE", "0");
                callback.invoke(data);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                JSONObject data = new JSONObject();
                data.put("CODE", "-1");
                callback.invoke(data);
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////


    public void setMmid(String mmids) {
        HbAndInterface.mmid = mmids;
    }

    public static void stopAll() {
        // Clears both run flags; no method in this class sets them true again.
        time13_runflag = false;
        ValidplayTimer_runflag = false;
    }

    public static void zant_All() {
        HbAndInterface.zantifflag = false;
    }

    public static void recover_All() {
        HbAndInterface.zantifflag = true;
    }


    /*----------------------tts-开始--------------------------*/
    @UniJSMethod(uiThread = true)
    public void playSound(JSONObject options, UniJSCallback callback) {
        String seq = (String) options.get("seq");
        mAudioDecoder1.playSound(seq);

    }

    @UniJSMethod(uiThread = true)
    public void adudiovolof(JSONObject options, UniJSCallback callback) {
        //伴奏开关1伴奏开，0伴奏关；
        String isoff = (String) options.get("isoff");
        // Same mapping as the other on/off switches: "1" gives true, and everything else,
        // including "0", gives false.
        boolean isoffbool = false;
        if (isoff.equals("0")) {
            isoffbool = false;
        } else if (isoff.equals("1")) {
            isoffbool = true;
        }

        mAudioDecoder1.adudiovolof(isoffbool);
    }

    /*----------------------tts-结束--------------------------*/


}
