package io.dcloud.uniplugin;

import android.app.Activity;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import java.util.concurrent.LinkedBlockingQueue;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;

/**
 * Holds the per-source playback state: sixteen Bitstream and mp3 Decoder slots, MediaCodec and
 * MediaExtractor pairs, one AudioTrack, audio effects and two byte-array queues. Everything here
 * is released by releaseAll.
 */
public class AudioDecoderThread extends Activity {
    private LinkedBlockingQueue<byte[]> mixqueue=new LinkedBlockingQueue<byte[]>();
    private LinkedBlockingQueue<byte[]> mixqueue_dr=new LinkedBlockingQueue<byte[]>();
    private Bitstream bitstream_t1;
    private Bitstream bitstream_t2;
    private Bitstream bitstream_t3;
    private Bitstream bitstream_t4;
    private Bitstream bitstream_t5;
    private Bitstream bitstream_t6;
    private Bitstream bitstream_t7;
    private Bitstream bitstream_t8;
    private Bitstream bitstream_t9;
    private Bitstream bitstream_t10;
    private Bitstream bitstream_t11;
    private Bitstream bitstream_t12;
    private Bitstream bitstream_t13;
    private Bitstream bitstream_t14;
    private Bitstream bitstream_t15;
    private Bitstream bitstream_t16;


    private Decoder mp3Decoder1;
    private Decoder mp3Decoder2;
    private Decoder mp3Decoder3;
    private Decoder mp3Decoder4;
    private Decoder mp3Decoder5;
    private Decoder mp3Decoder6;
    private Decoder mp3Decoder7;
    private Decoder mp3Decoder8;
    private Decoder mp3Decoder9;
    private Decoder mp3Decoder10;

    private Decoder mp3Decoder11;
    private Decoder mp3Decoder12;
    private Decoder mp3Decoder13;
    private Decoder mp3Decoder14;
    private Decoder mp3Decoder15;
    private Decoder mp3Decoder16;

    /**
     * This is static, so every instance shares one flag and updateisplaytestp on any instance
     * changes it for all.
     */
    private static Boolean isplaytestp=false;

    private AudioTrack audioTrack;

    /**
     * This is a '|'-separated list of entries, and the entry "9" is added or removed by
     * updateisplaytestp.
     */
    private String onlist;
    /**
     * This divides the summed samples in the mixer. 1.0 leaves the sum unscaled, and 2.0 halves
     * it. With 0 the float division yields infinity or NaN before the cast.
     */
    private float jpq_vol=1.0f;
    private SoundTouch soundTouch_main;
    private SoundTouch soundTouch_dr;
    private SoundTouch soundTouch_other;
    private SoundTouch soundTouch_mixmain;

    private MediaCodec mDecoder;
    private MediaCodec mDecoder2;
    private MediaCodec mDecoder3;
    private MediaCodec mDecoder4;
    private MediaCodec mDecoder5;
    private MediaCodec mDecoder6;
    private MediaCodec mDecoder7;
    private MediaCodec mDecoder9;
    private MediaCodec mDecoder10;
    private MediaCodec mDecoder11;
    private MediaCodec mDecoder12;
    private MediaCodec mDecoder13;
    private MediaCodec mDecoder14;
    private MediaCodec mDecoder15;
    private MediaCodec mDecoder16;

    private MediaExtractor mExtractor;
    private MediaExtractor mExtractor2;
    private MediaExtractor mExtractor3;
    private MediaExtractor mExtractor4;
    private MediaExtractor mExtractor5;
    private MediaExtractor mExtractor6;
    private MediaExtractor mExtractor7;
    private MediaExtractor mExtractor8;
    private MediaExtractor mExtractor9;
    private MediaExtractor mExtractor10;
    private MediaExtractor mExtractor11;
    private MediaExtractor mExtractor12;
    private MediaExtractor mExtractor13;
    private MediaExtractor mExtractor14;
    private MediaExtractor mExtractor15;
    private MediaExtractor mExtractor16;


    private MediaCodec mDecoder_end;

    private DynamicsProcessing dp ;
    private Equalizer equalizer;
    private LoudnessEnhancer loudnessEnhancer;




    /**
     * Tears down every decoder, extractor, track, effect, queue and bitstream. Each field is
     * nulled after release, so a second call skips what is already gone. Only the bitstream and
     * mp3 decoder part is inside the try. An IllegalStateException from a codec or AudioTrack
     * stop() ends the method early.
     */
    public void releaseAll() {
        // 释放MediaCodec解码器资源
        if (mDecoder != null) {
            // The codec is stopped before release, and all codecs go before the extractors that
            // fed them.
            mDecoder.stop();
            mDecoder.release();
            mDecoder = null;
        }
        if (mDecoder2 != null) {
            mDecoder2.stop();
            mDecoder2.release();
            mDecoder2 = null;
        }
        if (mDecoder3 != null) {
            mDecoder3.stop();
            mDecoder3.release();
            mDecoder3 = null;
        }
        if (mDecoder4 != null) {
            mDecoder4.stop();
            mDecoder4.release();
            mDecoder4 = null;
        }
        if (mDecoder5 != null) {
            mDecoder5.stop();
            mDecoder5.release();
            mDecoder5 = null;
        }
        if (mDecoder6 != null) {
            mDecoder6.stop();
            mDecoder6.release();
            mDecoder6 = null;
        }
        if (mDecoder7 != null) {
            mDecoder7.stop();
            mDecoder7.release();
            mDecoder7 = null;
        }

        if (mDecoder_end != null) {
            mDecoder_end.stop();
            mDecoder_end.release();
            mDecoder_end = null;
        }
        if (mDecoder9 != null) {
            mDecoder9.stop();
            mDecoder9.release();
            mDecoder9 = null;
        }
        if (mDecoder10 != null) {
            mDecoder10.stop();
            mDecoder10.release();
            mDecoder10 = null;
        }

        if (mDecoder11 != null) {
            mDecoder11.stop();
            mDecoder11.release();
            mDecoder11 = null;
        }
        if (mDecoder12 != null) {
            mDecoder12.stop();
            mDecoder12.release();
            mDecoder12 = null;
        }
        if (mDecoder13 != null) {
            mDecoder13.stop();
            mDecoder13.release();
            mDecoder13 = null;
        }
        if (mDecoder14 != null) {
            mDecoder14.stop();
            mDecoder14.release();
            mDecoder14 = null;
        }
        if (mDecoder15 != null) {
            mDecoder15.stop();
            mDecoder15.release();
            mDecoder15 = null;
        }
        if (mDecoder16 != null) {
            mDecoder16.stop();
            mDecoder16.release();
            mDecoder16 = null;
        }



        // 释放MediaExtractor提取器资源
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
        // 释放MediaExtractor提取器资源
        if (mExtractor2 != null) {
            mExtractor2.release();
            mExtractor2 = null;
        }
        // 释放MediaExtractor提取器资源
        if (mExtractor3 != null) {
            mExtractor3.release();
            mExtractor3 = null;
        }
        // 释放MediaExtractor提取器资源
        if (mExtractor4 != null) {
            mExtractor4.release();
            mExtractor4 = null;
        }
        // 释放MediaExtractor提取器资源
        if (mExtractor5 != null) {
            mExtractor5.release();
            mExtractor5 = null;
        }
        // 释放MediaExtractor提取器资源
        if (mExtractor6 != null) {
            mExtractor6.release();
            mExtractor6 = null;
        }
        // 释放MediaExtractor提取器资源
        if (mExtractor7 != null) {
            mExtractor7.release();
            mExtractor7 = null;
        }
        // 释放MediaExtractor提取器资源
        if (mExtractor8 != null) {
            mExtractor8.release();
            mExtractor8 = null;
        }
        // 释放MediaExtractor提取器资源
        if (mExtractor9 != null) {
            mExtractor9.release();
            mExtractor9 = null;
        }
        if (mExtractor10 != null) {
            mExtractor10.release();
            mExtractor10 = null;
        }

        if (mExtractor11 != null) {
            mExtractor11.release();
            mExtractor11 = null;
        }
        if (mExtractor12 != null) {
            mExtractor12.release();
            mExtractor12 = null;
        }
        if (mExtractor13 != null) {
            mExtractor13.release();
            mExtractor13 = null;
        }
        if (mExtractor14 != null) {
            mExtractor14.release();
            mExtractor14 = null;
        }
        if (mExtractor15 != null) {
            mExtractor15.release();
            mExtractor15 = null;
        }
        if (mExtractor16 != null) {
            mExtractor16.release();
            mExtractor16 = null;
        }




        // 释放AudioTrack播放器资源
        if (audioTrack != null) {
            // AudioTrack.stop() throws IllegalStateException on a track that was never
            // initialized, and that would end releaseAll here.
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        if (soundTouch_main != null) {
            soundTouch_main.clearBuffer();
            soundTouch_main.finish();
            // 释放SoundTouch资源
            soundTouch_main=null;
        }
        if (soundTouch_dr != null) {
            soundTouch_dr.clearBuffer();
            soundTouch_dr.finish();
            // 释放SoundTouch资源
            soundTouch_dr=null;
        }
        if (soundTouch_other != null) {
            soundTouch_other.clearBuffer();
            soundTouch_other.finish();
            // 释放SoundTouch资源
            soundTouch_other=null;
        }
        if (soundTouch_mixmain != null) {
            soundTouch_mixmain.clearBuffer();
            soundTouch_mixmain.finish();
            // 释放SoundTouch资源
            soundTouch_mixmain=null;
        }
        if (dp != null) {
            // Each effect is disabled before it is released.
            dp.setEnabled(false);
            dp.release();
            dp = null;
        }
        if (equalizer != null) {
            equalizer.setEnabled(false);
            equalizer.release();
            equalizer = null;
        }
        if (loudnessEnhancer != null) {
            loudnessEnhancer.setEnabled(false);
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }




        // After this the queues are null, so code that offers to or polls them after releaseAll
        // would throw NullPointerException.
        if (mixqueue != null) {
            mixqueue.clear();
            mixqueue = null;
        }
        if (mixqueue_dr != null) {
            mixqueue_dr.clear();
            mixqueue_dr = null;
        }



        // If any close() here throws, the exception is swallowed and the remaining bitstreams,
        // decoders and releaseSoundPool() are skipped for this call.
        try{
            if (bitstream_t1 != null) {
                bitstream_t1.close();
                bitstream_t1 = null;
            }
            if (bitstream_t2 != null) {
                bitstream_t2.close();
                bitstream_t2 = null;
            }
            if (bitstream_t3 != null) {
                bitstream_t3.close();
                bitstream_t3 = null;
            }
            if (bitstream_t4 != null) {
                bitstream_t4.close();
                bitstream_t4 = null;
            }
            if (bitstream_t5 != null) {
                bitstream_t5.close();
                bitstream_t5 = null;
            }
            if (bitstream_t6 != null) {
                bitstream_t6.close();
                bitstream_t6 = null;
            }
            if (bitstream_t7 != null) {
                bitstream_t7.close();
                bitstream_t7 = null;
            }
            if (bitstream_t8 != null) {
                bitstream_t8.close();
                bitstream_t8 = null;
            }
            if (bitstream_t9 != null) {
                bitstream_t9.close();
                bitstream_t9 = null;
            }
            if (bitstream_t10 != null) {
                bitstream_t10.close();
                bitstream_t10 = null;
            }
            if (bitstream_t11 != null) {
                bitstream_t11.close();
                bitstream_t11 = null;
            }
            if (bitstream_t12 != null) {
                bitstream_t12.close();
                bitstream_t12 = null;
            }
            if (bitstream_t13 != null) {
                bitstream_t13.close();
                bitstream_t13 = null;
            }
            if (bitstream_t14 != null) {
                bitstream_t14.close();
                bitstream_t14 = null;
            }
            if (bitstream_t15 != null) {
                bitstream_t15.close();
                bitstream_t15 = null;
            }
            if (bitstream_t16 != null) {
                bitstream_t16.close();
                bitstream_t16 = null;
            }


            // Decoder has no close method here, so dropping the reference is the only release
            // step.
            if ( mp3Decoder1!= null) {
                mp3Decoder1 = null;
            }

            if (mp3Decoder2!= null) {
                mp3Decoder2 = null;
            }

            if ( mp3Decoder3!= null) {
                mp3Decoder3 = null;
            }

            if ( mp3Decoder4!= null) {
                mp3Decoder4 = null;
            }

            if ( mp3Decoder5!= null) {
                mp3Decoder5 = null;
            }

            if ( mp3Decoder6!= null) {
                mp3Decoder6 = null;
            }

            if ( mp3Decoder7!= null) {
                mp3Decoder7 = null;
            }

            if ( mp3Decoder8!= null) {
                mp3Decoder8 = null;
            }

            if ( mp3Decoder9!= null) {
                mp3Decoder9= null;
            }

            if ( mp3Decoder10!= null) {
                mp3Decoder10 = null;
            }



            if (mp3Decoder11!= null) {
                mp3Decoder11 = null;
            }

            if ( mp3Decoder12!= null) {
                mp3Decoder12 = null;
            }

            if ( mp3Decoder13!= null) {
                mp3Decoder13 = null;
            }

            if ( mp3Decoder14!= null) {
                mp3Decoder14 = null;
            }

            if ( mp3Decoder15!= null) {
                mp3Decoder15 = null;
            }

            if ( mp3Decoder16!= null) {
                mp3Decoder16 = null;
            }


            releaseSoundPool();
        }catch (Exception e) {
        }



    }
    /**
     * "0" sets the shared flag and moves the "9" entry to the end of onlist, removing any
     * duplicates of "9" first. Any other value clears the flag and removes every "9". onlist must
     * be non-null. In the else branch it must also hold at least one entry other than "9".
     * Otherwise the joined string is empty and substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    public void updateisplaytestp(String str) {
        if("0".equals(str)){
            isplaytestp=true;
            String result="";  //最终的字符串结果
            String[] arr = onlist.split("\\|");
            for(int i=0;i<arr.length;i++){
                if(!"9".equals(arr[i]))
                {
                    result= result + arr[i]+"|";
                }
            }
            // For example, "9|1|2" becomes "1|2|9|" here and "1|2|9" after the trailing separator
            // is cut.
            result=result+"9"+"|";
            // This drops the final "|" added by the loop.
            String result2=result.substring(0,result.length()-1);
            onlist=result2;
        }else{
            isplaytestp=false;
            String result="";  //最终的字符串结果
            String[] arr = onlist.split("\\|");
            for(int i=0;i<arr.length;i++){
                if(!"9".equals(arr[i]))
                {
                    result= result + arr[i]+"|";
                }
            }
            // Here "1|9|2" becomes "1|2". This line also needs the loop to have appended at least
            // one entry.
            result=result.substring(0,result.length()-1);
            onlist=result;
            result="";
            for(int i = 0; i < onlist.split("\\|").length; i++) {
                result = result+ onlist.split("\\|")[i]+"|";
            }
            String result2=result.substring(0,result.length()-1);
            onlist=result2;
        }
    }

    /**
     * Mixes 16-bit little-endian PCM buffers sample by sample. The length comes from the first
     * buffer, so every other buffer must hold at least as many bytes or the read throws
     * ArrayIndexOutOfBoundsException. An odd trailing byte is ignored. Null or empty input, or a
     * null first buffer, returns null.
     */
    public  byte[] mixRawAudioBytes_all2(byte[][]  rawAudioBytes) {
        if (rawAudioBytes == null || rawAudioBytes.length == 0) {
            return null;
        }

        byte[] firstAudioBytes = rawAudioBytes[0];
        if (firstAudioBytes == null) {
            return null;
        }

        int numAudioTracks = rawAudioBytes.length;
        int audioLength = firstAudioBytes.length / 2;
        short[][] shortAudioBytes = new short[numAudioTracks][audioLength];

        // 将byte[]类型的音频数据转换为short[]类型，便于混合处理
        for (int i = 0; i < numAudioTracks; i++) {
            for (int j = 0; j < audioLength; j++) {
                // The & 0xFF on the low byte stops sign extension from filling the high bits. The
                // cast to short restores the sign. For example, bytes 0x34, 0x12 give 0x1234 =
                // 4660.
                shortAudioBytes[i][j] = (short) ((rawAudioBytes[i][j * 2] & 0xFF) | ((rawAudioBytes[i][j * 2 + 1] & 0xFF) << 8));
            }
        }

        // 对音频数据进行混合
        short[] mixedAudio = new short[audioLength];
        for (int i = 0; i < audioLength; i++) {
            int sum = 0;
            for (int j = 0; j < numAudioTracks; j++) {
                sum += shortAudioBytes[j][i];
            }
            // The sum is divided by jpq_vol, then narrowed to short, which keeps only the low 16
            // bits. So a result outside -32768..32767 wraps instead of clipping. For example,
            // 30000 + 10000 with jpq_vol 1.0 gives 40000, stored as -25536.
            mixedAudio[i] = (short) (sum/jpq_vol);
        }

        // 将short[]类型的混合音频数据转换为byte[]类型
        for (int i = 0; i < audioLength; i++) {
            // The mix is written back into rawAudioBytes[0] in place, so the caller's first buffer
            // is overwritten and the same array is returned.
            firstAudioBytes[i * 2] = (byte) (mixedAudio[i] & 0xFF);
            // mixedAudio[i] is widened to int with its sign, and the mask keeps only bits 8..15
            // before the shift. So -2 (0xFFFE) yields 0xFE, 0xFF.
            firstAudioBytes[i * 2 + 1] = (byte) ((mixedAudio[i] & 0xFF00) >> 8);
        }

        return firstAudioBytes;
    }


}
