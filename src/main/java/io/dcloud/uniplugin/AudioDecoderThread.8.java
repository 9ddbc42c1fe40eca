package io.dcloud.uniplugin;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.media.audiofx.DynamicsProcessing;
import android.os.Build;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import uni.dcloud.io.uniplugin_module.R;

/**
 * Mixes, pitch-shifts and plays 16-bit little-endian PCM through audioTrack, and plays short cues
 * from a SoundPool. Every sample is read as the low byte first, then the high byte.
 */
public class AudioDecoderThread extends Activity {
    private SoundTouch soundTouch_main,soundTouch_mixmain,soundTouch_other,soundTouch_dr;
    /**
     * Multiplier applied to the summed tracks before clamping in mixRawAudioBytes_track_all.
     */
    private float audioscale=1;
    private AudioTrack audioTrack;
    private String getSampleTime = "0";
    /**
     * "0" mixes tracks as given; "1" first passes each track through mixToStereo.
     */
    private String playflagmode="0";
    /**
     * Per-track gains, written as "track_vol|track_vol".
     */
    private String track_volume;
    private Double f = 0.0;

    private static boolean eosReceived;
    /**
     * Clamp limits used by the amplify methods, slightly inside the full short range.
     */
    short SHRt_MAX = 32512;
    short SHRt_MIN = -32512;
    //softplay
    private int AAFILTERLENGTH_UP=128,TINGSEQUENCEMS_UP =0,TINGSEEKWINDOWMS_UP=0;
    private  int AAFILTERLENGTH_DOWN=96,TINGSEQUENCEMS_DOWN =60,TINGSEEKWINDOWMS_DOWN=30;

    //dp
    private DynamicsProcessing dp;
    private int[] currentEqualizerValues = {};  // 存储当前均衡器的参数
    /**
     * Divisor used by mixToStereo; see the example there.
     */
    private int bandoutcompress=9;
    //initSound
    private HashMap<String, Integer> mSoundMap;
    private SoundPool mSoundPool;
    private Context context;
    /**
     * The low byte is masked and the high byte keeps its sign, so the result is signed. Example:
     * {0x00, 0xFF} gives -256.
     */
    private short getShort(byte[] data, int off) {
        return (short) ((data[off] & 0xff) | (data[off + 1] << 8));
    }
    public static void adjustPcmVolume(byte[] data, int volume) {
        for (int i = 0; i < data.length; i += 2) {
            // 首先把16位小端模式的字节对转化为样本值（按无符号读取）
            int s = (data[i] & 0xFF) | ((data[i + 1] & 0xFF) << 8);
            if (s > Short.MAX_VALUE) {
                s = Short.MAX_VALUE;
            } else if (s < Short.MIN_VALUE) {
                s = Short.MIN_VALUE;
            }
            // 然后调整音量（系数每个样本都会乘以100）
            volume *= 100;
            int adjusted = s * volume / 100;
            // 最后把数据分解转化为16位小端模式的字节对
            data[i] = (byte) (adjusted & 0xFF);         // 低八位
            data[i + 1] = (byte) ((adjusted & 0xFF00) >> 8);   // 高八位
        }
    }

    //Vol的 1~100
    public static void adjustVolume(byte[] audioSamples, int volume) {
        byte[] array = audioSamples;
        int max = 0;
        // Works on single bytes, capping each at volume percent of the largest magnitude. Example:
        // peak 100 with volume 50 caps every byte at ±50.
        for (int i = 0; i < array.length; i++) {
            if (Math.abs(array[i]) > max)
                max = Math.abs(array[i]);
        }

        int current_vol = (max * volume) / 100;


        for (int i = 0; i < array.length; i++) {

            if(Math.abs(array[i])> current_vol)
                array[i] = (byte) ((double) (current_vol*Math.signum(array[i])));

        }
    }


    public int amplifyPCMData2(byte[] bData, int bDataSize, byte[] bOutBuffer,
                              int bitsPerSample, float volumedB) {
        byte b = 0;
        // The 8-bit path clamps to [-128, 127], and volumedB multiplies each sample directly.
        if (bitsPerSample == 8) {
            b = 127;
            for (int i = 0; i < bDataSize; i++) {
                float fVal = ((float) bData[i]) * (1 * volumedB);
                if (fVal > (float) b) {
                    fVal = (float) b;
                } else if (fVal < -128f) {
                    fVal = -128f;
                }
                bOutBuffer[i] = (byte) ((long) fVal);
            }
        } else if (bitsPerSample == 16) {
            for (int i2 = 0; i2 < bDataSize; i2 += 2) {
                float fVal2 = ((float) getShort(bData, i2)) * (1 * volumedB);
                if (fVal2 > ((float) SHRt_MAX)) {
                    fVal2 = (float) SHRt_MAX;
                } else if (fVal2 < ((float) SHRt_MIN)) {
                    fVal2 = (float) SHRt_MIN;
                }
                bOutBuffer[i2] = (byte) ((int) (((long) fVal2) & 255));
                bOutBuffer[i2 + 1] = (byte) ((int) ((((long) fVal2) >> 8) & 255));
            }
        }
        return 0;
    }

    /**
     * Handles only 16-bit data; any other bitsPerSample leaves bOutBuffer untouched. Always
     * returns 0. bDataSize is a byte count and is assumed even.
     */
    public  int amplifyPCMData(byte[] bData, int bDataSize, byte[] bOutBuffer,
                                         int bitsPerSample, float gain) {
        short bVal;
        if (16 == bitsPerSample) {
            for (int i = 0; i < bDataSize; i = i + 2) {
                bVal = getShort(bData, i);
                // Example: sample 20000 with gain 2 gives 40000, which is written as 32512.
                float fVal = bVal * gain;
                if (fVal < SHRt_MIN) {
                    fVal = (float) SHRt_MIN;
                } else if (fVal > SHRt_MAX) {
                    fVal = (float) SHRt_MAX;
                }
                bOutBuffer[i] = (byte)  (((int) fVal) & 0xFF);
                bOutBuffer[i + 1] = (byte)  ((((int) fVal) >> 8) & 0xFF);
            }
        }
        return 0;
    }


    // 混音：bMulRoadAudioes 为需要混音的所有轨道，divide 为混音后的除数
    public byte[] mixRawAudioBytes_trackvol(byte[][] bMulRoadAudioes,double divide) {
        if (bMulRoadAudioes == null || bMulRoadAudioes.length == 0) {
            return null;
        }

        byte[] realMixAudio = bMulRoadAudioes[0];

        if (realMixAudio == null) {
            return null;
        }

        final int row = bMulRoadAudioes.length;
        final int column = realMixAudio.length / 2;


        short[][] sourceAudioBytes = new short[row][column];
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                sourceAudioBytes[i][j] = (short) ((bMulRoadAudioes[i][j * 2] & 0xff) | (bMulRoadAudioes[i][j * 2 + 1] & 0xff) << 8);
            }
        }

        short[] mixAudioBytes = new short[column];

        for (int i = 0; i < column; i++) {
            int mixVal = 0;

            for (int j = 0; j < row; j++) {
                mixVal += sourceAudioBytes[j][i];
            }

            mixAudioBytes[i] = (short) (mixVal/divide);
        }


        for (int i = 0; i < column; i++) {
            realMixAudio[i * 2] = (byte) (mixAudioBytes[i] & 0x00FF);
            realMixAudio[i * 2 + 1] = (byte) ((mixAudioBytes[i] & 0xFF00) >> 8);
        }


        return realMixAudio;
    }

    public byte[] mixRawAudioBytes_DR(byte[][] bMulRoadAudioes,String flagmode) {
        if (bMulRoadAudioes == null || bMulRoadAudioes.length == 0) {
            return null;
        }

        byte[] realMixAudio = bMulRoadAudioes[0];

        if (realMixAudio == null) {
            return null;
        }

        int row = bMulRoadAudioes.length;
        // A single track in flagmode "1" is returned unchanged, with no clamping.
        if(bMulRoadAudioes.length==1){
            if(flagmode.equals("1"))
                return realMixAudio;
        }

        final int column = realMixAudio.length / 2;


        short[][] sourceAudioBytes = new short[row][column];
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                sourceAudioBytes[i][j] = (short) ((bMulRoadAudioes[i][j * 2] & 0xff) | (bMulRoadAudioes[i][j * 2 + 1] & 0xff) << 8);
            }
        }

        short[] mixAudioBytes = new short[column];

        for (int i = 0; i < column; i++) {
            int mixVal = 0;

            for (int j = 0; j < row; j++) {
                mixVal += sourceAudioBytes[j][i];
            }

            //多音軌混音
            float volume = 1.0f * (mixVal);

            //判截幅
            if (volume > Short.MAX_VALUE) {
                volume = Short.MAX_VALUE;
            } else if (volume < Short.MIN_VALUE) {
                volume = Short.MIN_VALUE;
            }
            //防亂音
            mixAudioBytes[i]= (short) volume;
        }


        for (int i = 0; i < column; i++) {
            realMixAudio[i * 2] = (byte) (mixAudioBytes[i] & 0x00FF);
            realMixAudio[i * 2 + 1] = (byte) ((mixAudioBytes[i] & 0xFF00) >> 8);
        }


        return realMixAudio;
    }

    public void setTrackVolume(String str,String vol){
        if(this.track_volume.equals("")){
            // While the list is empty, a volume of "1" is not stored, because 1 is treated as the
            // default gain.
            if(!vol.equals("1")){
                this.track_volume = str+"_"+vol;
            }
        }else{
            HashMap<String, Double> ve = new HashMap<String, Double>();
            // Only entries already in the list are rewritten, and each keeps the "name_vol" shape.
            // Example: "a_0.5|b_2" with str "b" and vol "3" becomes "a_0.5|b_3".
            String[] sourceStrArray  = this.track_volume.split("\\|");// 格式: 轨道_音量|轨道_音量
            String tmpstr="";
            for (int i = 0; i < sourceStrArray.length; i++) {
                String a_track_info = sourceStrArray[i];
                String[] track_info_array = a_track_info.split("_");
                if(track_info_array[0].equals(str) && !vol.equals("1")){
                    tmpstr+=track_info_array[0]+"_"+vol+"|";
                }else{
                    tmpstr+=track_info_array[0]+"_"+track_info_array[1]+"|";
                }
            }
            // Drops the trailing "|" added after the last entry.
            this.track_volume = tmpstr.substring(0,tmpstr.length()-1);

        }
    }

    // 按各轨道的音量混音
    public byte[] mixRawAudioBytes_track_all(HashMap<String, byte[]> bMulRoadAudioes,String fileclass) {
        if (bMulRoadAudioes == null || bMulRoadAudioes.size() == 0) {
            return null;
        }

        Iterator<Map.Entry<String, byte[]>> it = bMulRoadAudioes.entrySet().iterator();
        byte[][] mix_bMulRoadAudioes = new byte[bMulRoadAudioes.size()][];
        byte[] realMixAudio = new byte[ 0 ];
        String track_nm="";
        HashMap<String, Double> ve;
        ve = new HashMap<String, Double>();

        // Each "track_volume" entry parses into name → gain; tracks not listed are mixed at their
        // own level.
        if(!this.track_volume.equals("")) {
            String[] sourceStrArray = this.track_volume.split("\\|");// 格式: 轨道_音量|轨道_音量
            for (int i = 0; i < sourceStrArray.length; i++) {
                String a_track_info = sourceStrArray[i];
                String[] track_info_array = a_track_info.split("_");
                ve.put(track_info_array[0], Double.parseDouble(track_info_array[1]));
            }
        }

        int i=-1;
        while (it.hasNext()) {
            i++;
            Map.Entry<String, byte[]> entry = it.next();
            track_nm = entry.getKey();
            boolean oneonly;
            // Track "16" keeps its downmix on the left channel only, with the right channel
            // zeroed.
            if(track_nm.equals("16")){
                oneonly=true;
            }else{
                oneonly=false;
            }
            byte[] track_ary = null;
            if(this.playflagmode.equals("0")){
                track_ary=entry.getValue();
            }else if(this.playflagmode.equals("1")){
                track_ary=mixToStereo(entry.getValue(),oneonly);
            }

            // The first entry in HashMap iteration order becomes the output buffer. In mode "0"
            // that entry's own array is overwritten with the mix; in mode "1" it is the new array
            // from mixToStereo.
            if(i == 0){
                realMixAudio = track_ary;
            }
            if(ve.get(track_nm)!=null){
                double tmp_vol = ve.get(track_nm);
                // A volume of exactly 1 skips amplifyPCMData, so that track is not clamped to
                // ±32512 before mixing.
                if(tmp_vol==1){
                    mix_bMulRoadAudioes[i] = track_ary;
                }else{
                    byte[] bOutBuffer =  new byte[track_ary.length];
                    amplifyPCMData(track_ary,track_ary.length,bOutBuffer,16,(float)tmp_vol);
                    mix_bMulRoadAudioes[i] = bOutBuffer;
                }
            }else{
                mix_bMulRoadAudioes[i] = track_ary;
            }
        }




        int row = bMulRoadAudioes.size();

        if (realMixAudio == null) {
            return null;
        }

        final int column = realMixAudio.length / 2;

        short[][] sourceAudioBytes = new short[row][column];
        for (int i1 = 0; i1 < row; i1++) {
            for (int j = 0; j < column; j++) {
                // Every track is read for the first track's length, so each entry of
                // mix_bMulRoadAudioes must be at least that long.
                sourceAudioBytes[i1][j] = (short) ((mix_bMulRoadAudioes[i1][j * 2] & 0xff) | (mix_bMulRoadAudioes[i1][j * 2 + 1] & 0xff) << 8);
            }
        }

        short[] mixAudioBytes = new short[column];
        for (int i1 = 0; i1 < column; i1++) {
            int mixVal = 0;
            for (int j = 0; j < row; j++) {
                mixVal += sourceAudioBytes[j][i1];
            }
            // audioscale scales the summed tracks before clamping. Example: with audioscale 1,
            // samples 20000 and 20000 sum to 40000 and are stored as 32767.
            float volume = audioscale * (mixVal);
            //判截幅
            if (volume > Short.MAX_VALUE) {
                volume = Short.MAX_VALUE;
            } else if (volume < Short.MIN_VALUE) {
                volume = Short.MIN_VALUE;
            }
            //防亂音
            mixAudioBytes[i1]= (short) volume;
        }

        for (int i1 = 0; i1 < column; i1++) {
            realMixAudio[i1 * 2] = (byte) (mixAudioBytes[i1] & 0x00FF);
            realMixAudio[i1 * 2 + 1] = (byte) ((mixAudioBytes[i1] & 0xFF00) >> 8);
        }

        return realMixAudio;
    }
    public void seektoplay(){
        // The flag is static, so every instance sees it.
        this.eosReceived = true;
        releaseAll();
    }

    public void setPitchSemi(float num){
        // Crossing zero in either direction mutes for 300 ms and seeks. The seek after this block
        // runs on every call.
        if(soundTouch_main.getPitchSemi()==0 && num != 0){
            openVol(300);
            seekto_(this.getSampleTime,false);
        }else if(soundTouch_main.getPitchSemi()!=0 && num == 0){
            openVol(300);
            seekto_(this.getSampleTime,false);
        }
        seekto_(this.getSampleTime,false);

        //升调
        if(num>0 && (soundTouch_main.getPitchSemi()==0 || soundTouch_main.getPitchSemi()<0)){
            soundTouch_main.setAAFILTERLENGTH(this.AAFILTERLENGTH_UP);
            soundTouch_main.setSETTINGSEQUENCEMS(this.TINGSEQUENCEMS_UP);
            soundTouch_main.setSETTINGSEEKWINDOWMS(this.TINGSEEKWINDOWMS_UP);

            soundTouch_dr.setAAFILTERLENGTH(this.AAFILTERLENGTH_UP);
            soundTouch_dr.setSETTINGSEQUENCEMS(this.TINGSEQUENCEMS_UP);
            soundTouch_dr.setSETTINGSEEKWINDOWMS(this.TINGSEEKWINDOWMS_UP);

            soundTouch_other.setAAFILTERLENGTH(this.AAFILTERLENGTH_UP);
            soundTouch_other.setSETTINGSEQUENCEMS(this.TINGSEQUENCEMS_UP);
            soundTouch_other.setSETTINGSEEKWINDOWMS(this.TINGSEEKWINDOWMS_UP);

        }else if(num<0 && (soundTouch_main.getPitchSemi()==0 || soundTouch_main.getPitchSemi()>0)){

            soundTouch_main.setAAFILTERLENGTH(this.AAFILTERLENGTH_DOWN);
            soundTouch_main.setSETTINGSEQUENCEMS(this.TINGSEQUENCEMS_DOWN);
            soundTouch_main.setSETTINGSEEKWINDOWMS(this.TINGSEEKWINDOWMS_DOWN);

            soundTouch_dr.setAAFILTERLENGTH(this.AAFILTERLENGTH_DOWN);
            soundTouch_dr.setSETTINGSEQUENCEMS(this.TINGSEQUENCEMS_DOWN);
            soundTouch_dr.setSETTINGSEEKWINDOWMS(this.TINGSEEKWINDOWMS_DOWN);

            soundTouch_other.setAAFILTERLENGTH(this.AAFILTERLENGTH_DOWN);
            soundTouch_other.setSETTINGSEQUENCEMS(this.TINGSEQUENCEMS_DOWN);
            soundTouch_other.setSETTINGSEEKWINDOWMS(this.TINGSEEKWINDOWMS_DOWN);

        }

        soundTouch_main.setPitchSemi(num);

        if(soundTouch_other!=null) {
            soundTouch_other.setPitchSemi(num);
        }

    }

    /**
     * Mutes, waits sleepTime ms on a separate thread, then restores full volume. Any exception,
     * including an interrupt, is ignored and may leave the track muted.
     */
    public void openVol(final long sleepTime) {
        Thread mThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    audioTrack.setVolume(0.0f);
                    Thread.sleep(sleepTime);
                    audioTrack.setVolume(1.0f);
                }
                catch (Exception e) {
                }
            }
        };
        mThread.start();
    }





    public void adudiovolof(final boolean isoff) {
        Thread mThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    if(isoff==true){
                        audioTrack.setVolume(0.0f);
                    }else{
                        audioTrack.setVolume(1.0f);
                    }
                }
                catch (Exception e) {
                }
            }
        };
        mThread.start();
    }


    public void setVol(String str){
    }

    // 速度
    public void setTempo(String str){
        // A non-numeric string throws NumberFormatException before anything changes.
        soundTouch_main.setTempo(Float.parseFloat(str));
        if(soundTouch_mixmain!=null){
            soundTouch_mixmain.setTempo(Float.parseFloat(str));
        }
            openVol(300);
            seekto_(this.getSampleTime,false);
    }

    private void setInputGain(float inputGain) {
        // DynamicsProcessing exists only from API 28 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (dp != null) {
                dp.setInputGainAllChannelsTo(inputGain);
            }
        }
    }

    //flagrestore = false 是馬上離開mix , true是回來
    public void setMute(boolean flagrestore,boolean flagmix) {
        if(flagmix==true){
            if(flagrestore==true){
                //返回
                setMixVol("");
                audioTrack.setVolume(1.0f);
            }else{
                audioTrack.setVolume(0.0f);
            }
        }else{
            // Outside mix mode, volume is always restored, whatever flagrestore is.
            audioTrack.setVolume(1.0f);
        }
    }

    //10 eq
    private void addTenEqCount() {
        // Ten bands, all starting at 0.
        this.currentEqualizerValues = new int[ 10 ];
        for (int i = 0; i < currentEqualizerValues.length; i++) {
            currentEqualizerValues[i] = 0;
            currentEqualizerValues[i] =0;
        }
    }

    //initSound
    public void initSound(){
        try {
            // 初始化HashMap
            mSoundMap = new HashMap <String, Integer>();

            // 初始化SoundPool
            mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
            // 音频资源加载到SoundPool对象（Map集合）中,但是用的仍然是相应的int值索引。就像关联一样
            loadSound("1", R.raw.c1, context);
            loadSound("2", R.raw.c2, context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void loadSound(
            String name,
            int soundFileResID,
            Context ctx)
    {
        // 装载指定声音文件
        int soundID = mSoundPool.load(ctx, soundFileResID, 1);
        // 将其音频id值与其名关联并加入Map集合
        mSoundMap.put(name, soundID);
    }

    public void playSound(String name)
    {
        try {
            // 取得该声音对应的音频id
            int soundID = mSoundMap.get(name);
            // 播放音乐
            /*
             * int soundID ：音频资源定义的id值，播放标识
             * float leftVolume ：左声道音量大小
             * float rightVolume ：右声道音量大小
             * int priority ：音频播放的优先级，0为最低，其数值越大表示优先级越高
             * int loop ：表示循环次数，为0表示只播放一次，为-1表示无限循环
             * float rate ：表示播放比率或者播放速度，0.5~2.0代表以音频原速0.5倍或2.0倍速度播放
             */
            mSoundPool.play(soundID, 1, 1, 1, 0, 1);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    // 释放SoundPool
    public void releaseSoundPool()
    {
        if(mSoundPool != null)
        {
            mSoundPool.release();
        }
    }

    /**
     * 有符号范围[-2^(bits-1), 2^(bits-1)-1]，溢出的部分被丢弃，并设置为最大值或最小值。
     * 保和有符号PCM数据
     * @param buffer
     * @param bufferOffset
     * @param length
     * @param bits 多少个二进制位
     */
    public void saturatePCMData(byte[] buffer, int bufferOffset, int length, int bits) {

        // The range is symmetric, so for bits = 16 the limits are ±32767 and -32768 becomes
        // -32767. Samples are read as shorts, so bits above 16 never clamp anything.
        int max = (int) (Math.pow(2, bits - 1) - 1);
        int min = -max;


        for (int i = bufferOffset; i < (bufferOffset + length); i += 2) {
            short val = (short) ((buffer[i + 1] << 8) | (buffer[i] & 0xFF));

            if (val > max) {
                val = (short) max;
            } else if (val < min) {
                val = (short) min;
            }

            buffer[i] = (byte) (val & 0xFF);
            buffer[i + 1] = (byte) ((val >> 8) & 0xFF);
        }
    }

    /**
     * Expects interleaved stereo frames of 4 bytes. Bytes after the last whole frame stay zero in
     * the new array.
     */
    public byte[] mixToStereo(byte[] data,boolean oneonchannel) {
        byte[] stereoData;
        stereoData = new byte[data.length];
        for (int i = 0; i < data.length / 4; i++) {
        // 取出左右声道的16位样本
        int index = i * 4;
        short leftSample = (short) ((data[index + 1] << 8) | (data[index] & 0xFF));
        short rightSample = (short) ((data[index + 3] << 8) | (data[index + 2] & 0xFF));

        // 混合左声道和右声道的样本
        int mixedSample = (leftSample * 5 + rightSample * 5) / bandoutcompress;
        // 限制在16位short范围内
        int mixedShort =  Math.min(Math.max(mixedSample, -32768), 32767);
        short leftOut = (short) mixedShort;
        short rightOut = (short) mixedShort;

        if(oneonchannel==true) {
            // 依次将左侧和右侧的16位short数据转 byte
            stereoData[index] = (byte) (leftOut & 0xFF); // 低八位
            stereoData[index + 1] = (byte) ((leftOut >> 8) & 0xFF); // 高八位
            stereoData[index + 2] = 0x00; // 低八位
            stereoData[index + 3] = 0x00; // 高八位
        }else{
            // 依次将左侧和右侧的16位short数据转 byte
            stereoData[index] = (byte) (leftOut & 0xFF); // 低八位
            stereoData[index + 1] = (byte) ((leftOut >> 8) & 0xFF); // 高八位
            stereoData[index + 2] = (byte) (rightOut & 0xFF); // 低八位
            stereoData[index + 3] = (byte) ((rightOut >> 8) & 0xFF); // 高八位
        }
    }
        return stereoData;
    }
}
