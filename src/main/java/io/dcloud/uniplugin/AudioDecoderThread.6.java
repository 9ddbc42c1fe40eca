package io.dcloud.uniplugin;

import android.app.Activity;
import android.media.AudioTrack;
import android.media.MediaExtractor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.concurrent.LinkedBlockingQueue;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;

public class AudioDecoderThread extends Activity {
    // 创建队列，用于存储解码和转换Mp3之后的数据
    private LinkedBlockingQueue<byte[]>  mixqueue = new LinkedBlockingQueue<byte[]>();
    private LinkedBlockingQueue<byte[]>  mixqueue_dr = new LinkedBlockingQueue<byte[]>();

    private AudioTrack audioTrack;

    private SoundTouch soundTouch_dr;
    private SoundTouch soundTouch_main;
    private SoundTouch soundTouch_mixmain;
    private SoundTouch soundTouch_other;

    private static String formatstr;


    private static Boolean isplaytestp= false;


    //标记解码结束
    private static boolean eosReceived;

    public void setEosReceived(){
        eosReceived=true;
        releaseAll();

    }

    /**
     * Same as setEosReceived, but any exception from releaseAll is caught and printed instead of
     * being thrown.
     */
    public void stoprelease(){
        eosReceived=true;
        try {
            releaseAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private  boolean rel;
    public  void syspause(){
        rel=false;

    }
    /**
     * Unlike syspause, this also clears userisplaying, so a pending seek will not restart
     * playback.
     */
    public  void pause(){
        rel=false;
        userisplaying =false;

    }
    private  boolean maintheadrel2;
    public  void resume() {
        rel=true;
        userisplaying =true;
    }

    private byte[] arByte_JLayer_new_t1;
    private byte[] arByte_JLayer_new_t2;
    private byte[] arByte_JLayer_new_t3;
    private byte[] arByte_JLayer_new_t4;
    private byte[] arByte_JLayer_new_t5;
    private byte[] arByte_JLayer_new_t6;
    private byte[] arByte_JLayer_new_t7;
    private byte[] arByte_JLayer_new_t8;
    private byte[] arByte_JLayer_new_t9;
    private byte[] arByte_JLayer_new_t10;
    private byte[] arByte_JLayer_new_t11;
    private byte[] arByte_JLayer_new_t12;
    private byte[] arByte_JLayer_new_t13;
    private byte[] arByte_JLayer_new_t14;
    private byte[] arByte_JLayer_new_t15;
    private byte[] arByte_JLayer_new_t16;
    // mp3的声音抽取器
    private MediaExtractor mExtractor ;        //定义软解码对象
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

    private Bitstream bitstream_t1 ;
    private Bitstream bitstream_t2 ;
    private Bitstream bitstream_t3 ;
    private Bitstream bitstream_t4 ;
    private Bitstream bitstream_t5 ;
    private Bitstream bitstream_t6 ;
    private Bitstream bitstream_t7 ;
    private Bitstream bitstream_t8 ;
    private Bitstream bitstream_t9 ;
    private Bitstream bitstream_t10 ;
    private Bitstream bitstream_t11 ;
    private Bitstream bitstream_t12 ;
    private Bitstream bitstream_t13 ;
    private Bitstream bitstream_t14 ;
    private Bitstream bitstream_t15 ;
    private Bitstream bitstream_t16 ;
    // mp3们的解码器
    private Decoder mp3Decoder1 ;
    private Decoder mp3Decoder2 ;
    private Decoder mp3Decoder3 ;
    private Decoder mp3Decoder4 ;
    private Decoder mp3Decoder5 ;
    private Decoder mp3Decoder6 ;
    private Decoder mp3Decoder7 ;
    private Decoder mp3Decoder8 ;
    private Decoder mp3Decoder9 ;
    private Decoder mp3Decoder10 ;
    private Decoder mp3Decoder11 ;
    private Decoder mp3Decoder12 ;
    private Decoder mp3Decoder13 ;
    private Decoder mp3Decoder14 ;
    private Decoder mp3Decoder15 ;
    private Decoder mp3Decoder16 ;
    private double seektostamp = 0.0;
    private String intimesee_;
    private String getSampleTime="0";
    private double n_frame=26.12245  ;

    private String isplayend = "1";
    private Double f = 0.0;
    private DecimalFormat decimalFormat = new DecimalFormat("#####0.000");
    private DecimalFormat decimalFormat_ = new DecimalFormat("#####0");


    private double curr_mix_fream = 0;
    private long decodetime =0;
    private double latelyseektotime = 0.0;
    private boolean flagPlaybHPostime =false;
    private boolean userisplaying =true;
    private long wirtedelaytime = 550 ;
    /**
     * Seeks every track to getSampleTime. getSampleTime must parse as a double, and
     * soundTouch_main must already be set because its tempo is read without a null check. When
     * playisend is false, the SoundTouch buffers and both queues are also flushed so no audio from
     * before the seek is played.
     */
    public void seekto_(String getSampleTime, boolean playisend){

        this.getSampleTime = getSampleTime;

        if(playisend==false) {
            isplayend = "1";
        }

        // syspause only clears rel and leaves userisplaying alone, so the delayed thread below can
        // restart playback once the seek is done.
        syspause();

        // This is the target position scaled by playback speed. For example, "10" at tempo 2.0
        // gives 5.0.
        latelyseektotime =  Double.parseDouble(getSampleTime)*(1/soundTouch_main.getTempo());


        long starttime_ = SysTool.getCurrentTimestamp();
        intimesee_ = getSampleTime;
        // maintheadrel2 stays false while the extractors or bitstreams are being repositioned. It
        // is set back to true only after every track has been handled.
        maintheadrel2 = false;
        seektostamp = Double.parseDouble(getSampleTime);
        // The position is rounded to three decimals and then scaled by 1000. For example, "1.5"
        // becomes 1500.0, which is later formatted as "1500" and parsed to the long 1500.
        Double mseektostamp = Double.parseDouble(decimalFormat.format(seektostamp));
        Double inmtoststp = (mseektostamp * 1000);//毫妙


        if (playisend == false) {

            if (soundTouch_mixmain != null) {
                soundTouch_mixmain.clearBuffer();
            }
            if (soundTouch_main != null) {
                soundTouch_main.clearBuffer();
            }

            if (soundTouch_dr != null) {
                soundTouch_dr.clearBuffer();
            }
            if (soundTouch_other != null) {
                soundTouch_other.clearBuffer();
            }


            mixqueue.clear();
            if (mixqueue_dr != null) {
                mixqueue_dr.clear();
            }


            // f is the seek position divided by n_frame times the tempo. For example, 261.2245 at
            // tempo 1.0 gives 10.0.
            f = (seektostamp / (n_frame*soundTouch_main.getTempo()   ));


        }

        // This is the whole number of frames to skip, rounded by decimalFormat_. For example,
        // "2612.245" / 26.12245 gives 100. A value of 0 skips nothing.
        double thinteret= (Double.parseDouble(decimalFormat_.format((Double.parseDouble(getSampleTime) / n_frame))));

        curr_mix_fream= thinteret;


        // Only when n_frame is below 26 are the MediaExtractor tracks repositioned. Otherwise the
        // JLayer bitstreams are rebuilt from their byte arrays.
        if(n_frame <26) {
            long thtoststp = Long.parseLong(decimalFormat_.format(inmtoststp));
            if (mExtractor != null) {
                mExtractor.seekTo(thtoststp, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            if (mExtractor2 != null) {
                mExtractor2.seekTo(thtoststp, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            if (mExtractor3 != null) {
                mExtractor3.seekTo(thtoststp, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            if (mExtractor4 != null) {
                mExtractor4.seekTo(thtoststp, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            if (mExtractor5 != null) {
                mExtractor5.seekTo(thtoststp, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            if (mExtractor6 != null) {
                mExtractor6.seekTo(thtoststp, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            if (mExtractor7 != null) {
                mExtractor7.seekTo(thtoststp, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            if (mExtractor8 != null) {
                mExtractor8.seekTo(thtoststp, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            if (mExtractor9 != null) {
                mExtractor9.seekTo(thtoststp, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            if (mExtractor10 != null) {
                mExtractor10.seekTo(thtoststp, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            if (mExtractor11 != null) {
                mExtractor11.seekTo(thtoststp, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            if (mExtractor12 != null) {
                mExtractor12.seekTo(thtoststp, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            if (mExtractor13 != null) {
                mExtractor13.seekTo(thtoststp, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            if (mExtractor14 != null) {
                mExtractor14.seekTo(thtoststp, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            if (mExtractor15 != null) {
                mExtractor15.seekTo(thtoststp, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            if (mExtractor16 != null) {
                mExtractor16.seekTo(thtoststp, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
        }else{
            // 重建每路码流并跳过目标位置之前的帧
            try {


                // Index i of arByte_JLayer_new_t, bitstream_t and mp3Decoder belong to the same
                // track. Only tracks whose bitstream already exists are rebuilt. A fresh Decoder
                // is created so no state from earlier frames carries into the new position.
                if (bitstream_t1 != null) {

                    mp3Decoder1 = new Decoder();
                    InputStream inputstream = new ByteArrayInputStream(arByte_JLayer_new_t1);
                    bitstream_t1 = new Bitstream(inputstream);
                    // Closing a ByteArrayInputStream has no effect, so the new Bitstream can still
                    // read from it.
                    inputstream.close();

                    // Each readFrame must be followed by closeFrame before the next frame can be
                    // read.
                    for (double ii = 0; ii < thinteret; ii++) {
                        bitstream_t1.readFrame();
                        bitstream_t1.closeFrame();

                    }


                }


                if (bitstream_t2 != null) {


                    mp3Decoder2 = new Decoder();
                    InputStream inputstream = new ByteArrayInputStream(arByte_JLayer_new_t2);
                    bitstream_t2 = new Bitstream(inputstream);
                    inputstream.close();

                    for (double ii = 0; ii < thinteret; ii++) {
                        bitstream_t2.readFrame();
                        bitstream_t2.closeFrame();

                    }
                }

                if (bitstream_t3 != null) {
                    mp3Decoder3 = new Decoder();
                    InputStream inputstream = new ByteArrayInputStream(arByte_JLayer_new_t3);
                    bitstream_t3 = new Bitstream(inputstream);
                    inputstream.close();

                    for (double ii = 0; ii < thinteret; ii++) {
                        bitstream_t3.readFrame();
                        bitstream_t3.closeFrame();

                    }

                }


                if (bitstream_t4 != null) {
                    mp3Decoder4 = new Decoder();
                    InputStream inputstream = new ByteArrayInputStream(arByte_JLayer_new_t4);
                    bitstream_t4 = new Bitstream(inputstream);
                    inputstream.close();

                    for (double ii = 0; ii < thinteret; ii++) {
                        bitstream_t4.readFrame();
                        bitstream_t4.closeFrame();

                    }

                }


                if (bitstream_t5 != null) {
                    mp3Decoder5 = new Decoder();
                    InputStream inputstream = new ByteArrayInputStream(arByte_JLayer_new_t5);
                    bitstream_t5 = new Bitstream(inputstream);
                    inputstream.close();

                    for (double ii = 0; ii < thinteret; ii++) {
                        bitstream_t5.readFrame();
                        bitstream_t5.closeFrame();
                    }

                }

                if (bitstream_t6 != null) {
                    mp3Decoder6 = new Decoder();
                    InputStream inputstream = new ByteArrayInputStream(arByte_JLayer_new_t6);
                    bitstream_t6 = new Bitstream(inputstream);
                    inputstream.close();

                    for (double ii = 0; ii < thinteret; ii++) {
                        bitstream_t6.readFrame();
                        bitstream_t6.closeFrame();


                    }

                }


                if (bitstream_t7 != null) {
                    mp3Decoder7 = new Decoder();
                    InputStream inputstream = new ByteArrayInputStream(arByte_JLayer_new_t7);
                    bitstream_t7 = new Bitstream(inputstream);
                    inputstream.close();

                    for (double ii = 0; ii < thinteret; ii++) {
                        bitstream_t7.readFrame();
                        bitstream_t7.closeFrame();

                    }

                }


                if (bitstream_t8 != null) {


                    mp3Decoder8 = new Decoder();
                    InputStream inputstream = new ByteArrayInputStream(arByte_JLayer_new_t8);
                    bitstream_t8 = new Bitstream(inputstream);
                    inputstream.close();

                    for (double ii = 0; ii < thinteret; ii++) {
                        bitstream_t8.readFrame();
                        bitstream_t8.closeFrame();


                    }

                }


                if (bitstream_t9 != null) {
                    mp3Decoder9 = new Decoder();
                    InputStream inputstream = new ByteArrayInputStream(arByte_JLayer_new_t9);
                    bitstream_t9 = new Bitstream(inputstream);
                    inputstream.close();

                    for (double ii = 0; ii < thinteret; ii++) {
                        bitstream_t9.readFrame();
                        bitstream_t9.closeFrame();

                    }


                }

                if (bitstream_t10 != null) {
                    mp3Decoder10 = new Decoder();
                    InputStream inputstream = new ByteArrayInputStream(arByte_JLayer_new_t10);
                    bitstream_t10 = new Bitstream(inputstream);
                    inputstream.close();

                    for (double ii = 0; ii < thinteret; ii++) {
                        bitstream_t10.readFrame();
                        bitstream_t10.closeFrame();


                    }

                }

                if (bitstream_t11 != null) {
                    mp3Decoder11 = new Decoder();
                    InputStream inputstream = new ByteArrayInputStream(arByte_JLayer_new_t11);
                    bitstream_t11 = new Bitstream(inputstream);
                    inputstream.close();

                    for (double ii = 0; ii < thinteret; ii++) {
                        bitstream_t11.readFrame();
                        bitstream_t11.closeFrame();


                    }

                }


                if (bitstream_t12 != null) {
                    mp3Decoder12 = new Decoder();
                    InputStream inputstream = new ByteArrayInputStream(arByte_JLayer_new_t12);
                    bitstream_t12 = new Bitstream(inputstream);
                    inputstream.close();

                    for (double ii = 0; ii < thinteret; ii++) {
                        bitstream_t12.readFrame();
                        bitstream_t12.closeFrame();

                    }

                }


                if (bitstream_t13 != null) {


                    mp3Decoder13 = new Decoder();
                    InputStream inputstream = new ByteArrayInputStream(arByte_JLayer_new_t13);
                    bitstream_t13 = new Bitstream(inputstream);
                    inputstream.close();

                    for (double ii = 0; ii < thinteret; ii++) {
                        bitstream_t13.readFrame();
                        bitstream_t13.closeFrame();
                    }

                }


                if (bitstream_t14 != null) {
                    mp3Decoder14 = new Decoder();
                    InputStream inputstream = new ByteArrayInputStream(arByte_JLayer_new_t14);
                    bitstream_t14 = new Bitstream(inputstream);
                    inputstream.close();

                    for (double ii = 0; ii < thinteret; ii++) {
                        bitstream_t14.readFrame();
                        bitstream_t14.closeFrame();


                    }

                }

                if (bitstream_t15 != null) {
                    mp3Decoder15 = new Decoder();
                    InputStream inputstream = new ByteArrayInputStream(arByte_JLayer_new_t15);
                    bitstream_t15 = new Bitstream(inputstream);
                    inputstream.close();

                    for (double ii = 0; ii < thinteret; ii++) {
                        bitstream_t15.readFrame();
                        bitstream_t15.closeFrame();


                    }

                }


                if (bitstream_t16 != null) {
                    mp3Decoder16 = new Decoder();
                    InputStream inputstream = new ByteArrayInputStream(arByte_JLayer_new_t16);
                    bitstream_t16 = new Bitstream(inputstream);
                    inputstream.close();

                    for (double ii = 0; ii < thinteret; ii++) {
                        bitstream_t16.readFrame();
                        bitstream_t16.closeFrame();

                    }

                }


            } catch (Exception e) {
                e.printStackTrace();


            }
        }

        maintheadrel2 = true;


        long endtime = SysTool.getCurrentTimestamp();
        // decodetime covers the repositioning only, not the delayed resume below.
        decodetime = endtime-starttime_;


        // The previous delayed resume is interrupted and awaited, so only one is ever pending. Its
        // interrupted sleep throws, and that exception is caught without calling resume. This
        // blocks the caller until the old thread exits.
        if (seektoThread != null) {
            seektoThread.interrupt();
            try {
                seektoThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // 延迟后恢复播放
        seektoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Playback restarts wirtedelaytime (550 ms) after the seek. It resumes only if
                    // the user has not called pause() in the meantime, because pause() clears
                    // userisplaying.
                    Thread.sleep(wirtedelaytime);
                    flagPlaybHPostime=true;

                    if(userisplaying){
                        resume();
                    }
                } catch (Exception e) { }
            }
        });
        seektoThread.start();

    }


    public long getdecodetime(){
        return decodetime;
    }


    private Thread seektoThread = null;


    private String onlist;
    /**
     * Every mix list gets "|16_09" appended before the comparisons below.
     */
    public void setMixVol(String mixarray) {

         mixarray = mixarray+"|16_09";


        // Both branches re-seek to the current position whenever the pitch shift is non-zero,
        // whatever the tempo. This flushes SoundTouch and the queues so the new mix starts clean.
        if(soundTouch_main.getPitchSemi() != 0 && soundTouch_main.getTempo() != 1){
            seekto_(getSampleTime, false);
        }else  if(soundTouch_main.getPitchSemi() != 0) {

            seekto_(getSampleTime, false);
        }
        if("".equals(mixarray)){


            audioTrack.setVolume(0);
            isplaytestp=true;

        }

        else{

            if("16_09".equals(mixarray)){


                // With a non-zero pitch shift the volume is restored through openVol(300).
                // Otherwise it is set straight to 1.
                if(soundTouch_main.getPitchSemi() != 0){
                    openVol(300);
                }else{
                    audioTrack.setVolume(1);
                }

                onlist= mixarray;
            }else{

                onlist= mixarray;
                if(soundTouch_main.getPitchSemi() != 0){
                    openVol(300);


                }else{
                    audioTrack.setVolume(1);
                }

            }

        }
    }


    /**
     * 获取到解码的格式
     */
    public String getDurationUs() {

        return  formatstr;
    }
}
