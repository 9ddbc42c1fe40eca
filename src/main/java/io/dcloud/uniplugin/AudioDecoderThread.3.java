package io.dcloud.uniplugin;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class AudioDecoderThread extends Activity {

    private boolean rel;

    private AudioTrack audioTrack;

    private String onlist;

    private int channel = 2;

    private int buffsizeint = 2;

    private LinkedBlockingQueue<byte[]> mixqueue = new LinkedBlockingQueue<byte[]>();
    private LinkedBlockingQueue<byte[]> mixqueue_dr = new LinkedBlockingQueue<byte[]>();

    private int sessionId = 0;

    /**
     * Static, so setting it stops the loops of every instance.
     */
    private static boolean eosReceived;

    private SoundTouch soundTouch_main;
    private SoundTouch soundTouch_mixmain;


    private SoundTouch soundTouch_other;
    private SoundTouch soundTouch_dr;

    private String getSampleTime = "0";

    private double n_frame = 26.12245;

    private int playerbuffersize = 0;

    private int bufferindex = 0;


    private double playdelaytimems = 0;

    private double latelyPlaybHPostime = 0;
    private double latelyseektotime = 0;

    private boolean flagPlaybHPostime = false;
    private double atrackp = 0;


    private String tracktone_onff_;

    public void actionPlay()
    {
        // Each call starts another writer thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    trackThread();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void actionCurrtime(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    currtimeThread();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void actionSta_metronome(long offset)
    {
        // the sample time is stored as a decimal string
        Double.parseDouble(getSampleTime);
    }

    private MediaFormat makeAACCodecSpecificData(int audioProfile, int sampleRate, int channelCount) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);

        int samplingFreq[] = {
                96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
                16000, 12000, 11025, 8000
        };

        int sampleIndex = -1;
        // The rates are distinct, so running on without a break still finds the only match.
        for (int i = 0; i < samplingFreq.length; ++i) {
            if (samplingFreq[i] == sampleRate) {
                sampleIndex = i;
            }
        }

        // Rates outside the table give null, so callers must handle a missing format.
        if (sampleIndex == -1) {
            return null;
        }

        // two-byte AudioSpecificConfig: profile, sampling index, channel config
        ByteBuffer csd = ByteBuffer.allocate(2);
        // First byte holds the 5-bit profile and the top 3 bits of the 4-bit sampling index. For
        // AAC-LC (profile 2) at 44100 Hz (index 4) it is (2<<3)|(4>>1) = 0x12.
        csd.put((byte) ((audioProfile << 3) | (sampleIndex >> 1)));

        csd.position(1);
        // Second byte holds the low bit of the index in bit 7 and the channel count in bits 6..3.
        // For index 4 and 2 channels it is 0x00|0x10 = 0x10, so csd-0 is 0x12 0x10.
        csd.put((byte) ((byte) ((sampleIndex << 7) & 0x80) | (channelCount << 3)));
        // Flip so the buffer reads from 0 with limit 2 when MediaFormat consumes it.
        csd.flip();
        format.setByteBuffer("csd-0", csd);

        return format;
    }

    public void currtimeThread(){
        while (!eosReceived) {
            if (rel) {
                try {
                    double playb_head_position;

                    // Frames to milliseconds; this assumes the 44100 Hz rate set in
                    // initAudioTrack.
                    playb_head_position = ((double) (audioTrack.getPlaybackHeadPosition()) / 44100 * 1000);
                    atrackp = playb_head_position;
                    if(playb_head_position==0){
                        atrackp_= 0;
                    }else{
                        // While the head position stays the same between 5 ms polls, the time is
                        // pushed forward by 5 ms scaled by tempo so the clock keeps moving.
                        if(atrackp_temp==playb_head_position){
                            atrackp_+=5*soundTouch_main.getTempo();
                        }else{
                            atrackp_ = playb_head_position;
                            atrackp_temp = playb_head_position;
                        }
                    }
                    // One-shot: captures the current position as the base that the next sample
                    // times are measured from.
                    if(flagPlaybHPostime){
                        latelyPlaybHPostime=atrackp_;
                        flagPlaybHPostime=false;
                        isfirstplay = false;
                    }
                    // Elapsed time since the base, shifted by the seek time and scaled by tempo.
                    getSampleTime = String.valueOf((atrackp_-(latelyPlaybHPostime-latelyseektotime))*soundTouch_main.getTempo());
                }catch (Exception e){
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {

            }
        }
    }

    public void startPlayback() {
        audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioTrack track) {
            }

            @Override
            public void onPeriodicNotification(AudioTrack track) {

            }
        });
        // 441000 frames is 10 seconds at 44100 Hz.
        long halfsecond = 441000;
        audioTrack.setNotificationMarkerPosition((int) halfsecond);
    }

    public void trackThread(){
        try {
        List<String> sbmixList = new ArrayList<String>();
        while(!eosReceived) {
            if(rel) {
                try {
                    String[] jlist_split = onlist.split("\\|");
                    List<String> mixList_temp = new ArrayList<String>(Arrays.asList(jlist_split));
                    List<String> mixList = mixList_temp;
                    if (mixqueue != null && audioTrack!=null) {
                        List<String> mixList_xzy = new ArrayList<String>();
                        int ng = 0;
                        for (int i = 0; i < mixList.size(); i++) {
                            String nt = mixList.get(i);
                            // Entries with these markers after position 0 are counted in ng and
                            // moved out of mixList, so mixList keeps only the other tracks.
                            if (nt.indexOf("_01") > 0 || nt.indexOf("_10") > 0 || nt.indexOf("_09") > 0) {
                                ng++;
                                mixList_xzy.add(nt);
                            }
                        }
                        for (int m = 0; m < mixList_xzy.size(); m++) {
                            mixList.remove(mixList_xzy.get(m));
                        }
                        // Runs while input is queued or SoundTouch still holds processed output to
                        // drain.
                        if (mixqueue.size() > 0 || soundTouch_main.getOutputBufferSize()>0) {

                            long l = System.nanoTime();
                            long millisecondts = System.currentTimeMillis();
                            if (soundTouch_main.getPitchSemi() != 0 && ng != 0 && !(n_frame < 26)) {
                                if (soundTouch_main.getPitchSemi() != 0 && ng > 0 && mixList.size() >= 1) {
                                    // Feed more input only while fewer than 46080 (3840*12) output
                                    // bytes are pending. take() blocks, and both queues must get
                                    // paired chunks or this waits on mixqueue_dr.
                                    if (soundTouch_mixmain.getOutputBufferSize()<3840*12) {
                                        byte[] temp = mixqueue.take();
                                        soundTouch_other.putBytes(temp);
                                        byte[] p = mixqueue_dr.take();
                                        soundTouch_dr.putBytes(p);
                                        // 4608 bytes is 1152 stereo 16-bit frames per read.
                                        byte[] sd = new byte[4608];
                                        int sv = soundTouch_other.getBytes(sd);
                                        byte[] sddr = new byte[4608];
                                        int svdr = soundTouch_dr.getBytes(sddr);
                                        // Nothing is mixed when neither stream gave output this
                                        // round.
                                        if (!(sv == 0 && svdr == 0)) {
                                            byte[] dr_dos = mixRawAudioBytes_DR(new byte[][]{sd,sddr},tracktone_onff_);
                                            soundTouch_mixmain.putBytes(dr_dos);
                                        }
                                    }
                                    byte[] sdm = new byte[4608];
                                    int svm = soundTouch_mixmain.getBytes(sdm);
                                    if(svm!=0) {
                                        f++;
                                        audioTrack.write(sdm, 0, svm);
                                    }
                                } else if ((ng > 0 && mixList.size() == 0)) {
                                    byte[] temp = mixqueue.take();
                                    f++;
                                    audioTrack.write(temp, 0, temp.length);
                                }
                            } else {
                                // With tempo 1 and no pitch shift, chunks skip SoundTouch and are
                                // written as they are.
                                if (soundTouch_main.getTempo() == 1.0f && soundTouch_main.getPitchSemi() == 0f) {
                                    byte[] temp = mixqueue.take();
                                    if (audioTrack != null && temp != null) {
                                        f++;
                                        audioTrack.write(temp, 0, temp.length);
                                    }
                                } else {
                                    if(audioTrack!=null) {
                                        if (soundTouch_main.getOutputBufferSize() < 3840 * 12) {
                                            byte[] temp = mixqueue.take();
                                            soundTouch_main.putBytes(temp);
                                        }
                                        byte[] sdo = new byte[4608];
                                        int svo = soundTouch_main.getBytes(sdo);
                                        if(svo!=0) {
                                            f++;
                                            audioTrack.write(sdo, 0, svo);
                                        }
                                    }
                                }
                            }

                            // Time of one write pass in ms. Only passes longer than 550 ms are
                            // recorded.
                            long widt_long = (System.nanoTime() - l) / 1000000;

                            if (widt_long > 550) {
                                wirtedelaytime = widt_long;
                            }

                        }
                        // Counts passes made before playback has started moving.
                        if (audioTrack.getPlaybackHeadPosition() == 0) {
                            bufferindex++;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long wirtedelaytime = 550;


    double atrackp_ = 0;
    double atrackp_temp = 0;

    public void initAudioTrack(){

        channel = AudioFormat.CHANNEL_OUT_STEREO;

        // Minimum size times buffsizeint (2) gives extra headroom against underruns.
        playerbuffersize = AudioTrack.getMinBufferSize(44100, channel, AudioFormat.ENCODING_PCM_16BIT)*buffsizeint;

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,44100, channel,AudioFormat.ENCODING_PCM_16BIT,
                playerbuffersize, AudioTrack.MODE_STREAM);
        // 44100 Hz * 2 channels * 2 bytes per sample
        playdelaytimems = (int) (((double) (playerbuffersize) / (44100 * 4)) * 1000);
        sessionId = audioTrack.getAudioSessionId();
        audioTrack.play();
    }

    private Double f=0.0;


    private boolean isfirstplay = true;


}
