package io.dcloud.uniplugin;

import android.app.Activity;
import android.media.AudioTrack;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Decodes up to sixteen MP3 streams frame by frame in lockstep, mixes the frames of the tracks
 * listed in onlist, and queues the mixed PCM. Stream fields left null are skipped. Track 16 paces
 * the mixing, so nothing is queued while bitstream_t16 is null.
 */
public class AudioDecoderThread extends Activity  {

    /**
     * Static, so one flag stops the decode loop of every instance. Mp3DecoderAndPlay returns only
     * after it becomes true.
     */
    private static boolean eosReceived;
    private AudioTrack audioTrack;

    private Bitstream bitstream_t1;
    private Bitstream bitstream_t10;
    private Bitstream bitstream_t11;
    private Bitstream bitstream_t12;
    private Bitstream bitstream_t13;
    private Bitstream bitstream_t14;
    private Bitstream bitstream_t15;
    private Bitstream bitstream_t16;
    private Bitstream bitstream_t2;
    private Bitstream bitstream_t3;
    private Bitstream bitstream_t4;
    private Bitstream bitstream_t5;
    private Bitstream bitstream_t6;
    private Bitstream bitstream_t7;
    private Bitstream bitstream_t8;
    private Bitstream bitstream_t9;

    /**
     * Each holds the little-endian PCM bytes of the latest frame decoded from its stream. They are
     * never cleared, so once a stream stops yielding frames its field keeps feeding its last frame
     * into later mixes. Before a stream has decoded at all, its field is null.
     */
    private byte[] chunk11;
    private byte[] chunk22;
    private byte[] chunk33;
    private byte[] chunk44;
    private byte[] chunk55;
    private byte[] chunk66;
    private byte[] chunk77;
    private byte[] chunk88;
    private byte[] chunk_10;
    private byte[] chunk_11;
    private byte[] chunk_12;
    private byte[] chunk_13;
    private byte[] chunk_14;
    private byte[] chunk_15;
    private byte[] chunk_99;

    private String isin;
    private boolean maintheadrel2;

    //解码控制器
    private Decoder mp3Decoder1;
    private Decoder mp3Decoder10;
    private Decoder mp3Decoder11;
    private Decoder mp3Decoder12;
    private Decoder mp3Decoder13;
    private Decoder mp3Decoder14;
    private Decoder mp3Decoder15;
    private Decoder mp3Decoder16;
    private Decoder mp3Decoder2;
    private Decoder mp3Decoder3;
    private Decoder mp3Decoder4;
    private Decoder mp3Decoder5;
    private Decoder mp3Decoder6;
    private Decoder mp3Decoder7;
    private Decoder mp3Decoder8;
    private Decoder mp3Decoder9;

    private String onlist;
    private boolean rel;
    private SoundTouch soundTouch_main;
    private String tracktone_onff_;

    /**
     * Unbounded queues, so offer never fails or blocks. mixqueue receives one mixed chunk per
     * track 16 frame. mixqueue_dr gets a chunk only on the split path inside the loop.
     */
    private LinkedBlockingQueue<byte[]> mixqueue = new LinkedBlockingQueue<byte[]>();
    private LinkedBlockingQueue<byte[]> mixqueue_dr = new LinkedBlockingQueue<byte[]>();
    /**
     * Decoding pauses once mixqueue holds more than ybint - 2 chunks. With 14 that means more than
     * 12.
     */
    private int ybint = 14;

    private int start_closetime = 0;
    private boolean isusersetjpq = false;
    /**
     * Divisor that turns start_closetime into the frame count at which track 16 changes volume;
     * see the loop.
     */
    private double n_frame = 26.12245;

    /**
     * Frames mixed so far, compared against that frame count.
     */
    private double curr_mix_fream = 0;
    private String ybp_onoff = "1";
    private String isplayend = "1";


    /**
     * Runs on the calling thread and does not return until eosReceived is true. Creating the
     * decoders here gives every run fresh decoder state.
     */
    public void Mp3DecoderAndPlay() {

        initAudioTrack();
        // One Decoder per stream, because a Decoder carries state from one frame to the next;
        // sharing one between streams would blend that state.
        mp3Decoder1 = new Decoder();
        mp3Decoder2 = new Decoder();

        mp3Decoder3 = new Decoder();
        mp3Decoder4 = new Decoder();

        mp3Decoder5 = new Decoder();
        mp3Decoder6 = new Decoder();

        mp3Decoder7 = new Decoder();
        mp3Decoder8 = new Decoder();

        mp3Decoder9 = new Decoder();
        mp3Decoder10 = new Decoder();


        mp3Decoder11 = new Decoder();
        mp3Decoder12 = new Decoder();

        mp3Decoder13 = new Decoder();
        mp3Decoder14 = new Decoder();

        mp3Decoder15 = new Decoder();
        mp3Decoder16 = new Decoder();


        rel = true;
        // The loop decodes only while maintheadrel2 stays true. Clearing it pauses decoding
        // without ending the loop.
        maintheadrel2 = true;

        // Nothing in this loop sleeps or blocks. While the queue is full or audioTrack is null, it
        // keeps iterating without decoding.
        while (!eosReceived) {
            isin = "1";

            //播放控制管理
            if (maintheadrel2 == true && mixqueue.size() <=  (this.ybint - 2)) {
                // Only the size is checked here, and at most one chunk per pass is added to
                // mixqueue. The queue can therefore reach ybint - 1 entries (13 with the default)
                // before decoding stops.
                byte[] chunk = null;

                try {

                    if (audioTrack != null) {

                        //单音轨播放
                        if (bitstream_t1 != null) {
                            // readFrame gives null once the stream has no more frames. For tracks
                            // 1 to 15 that simply leaves the chunk field as it was. The same
                            // pattern repeats for every stream below.
                            Header frameHeader = bitstream_t1.readFrame();
                            if (frameHeader != null) {

                                SampleBuffer output = (SampleBuffer) mp3Decoder1.decodeFrame(frameHeader, bitstream_t1);
                                short[] pcm = output.getBuffer();

                                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream( 2048 );
                                // Every element of the returned array becomes two bytes, low byte
                                // first. A sample of -2 (0xFFFE) becomes FE FF, and 300 (0x012C)
                                // becomes 2C 01. N samples give 2N bytes. The 2048 capacity only
                                // presizes the stream, which grows as needed.
                                for ( short pcmChannelSample : pcm )
                                {
                                    int pcmSample = pcmChannelSample;
                                    byteBuffer.write(pcmSample & 0xff );
                                    // The mask keeps just the high byte of the shifted value, so
                                    // negative samples encode as their two's-complement bytes.
                                    byteBuffer.write(pcmSample >> 8 & 0xff );
                                }
                                chunk11 = byteBuffer.toByteArray();
                                byteBuffer.close();

                                output.clear_buffer();
                                output.close();
                                // closeFrame lets the next readFrame move on to the following
                                // frame. Without it the stream does not advance.
                                bitstream_t1.closeFrame();
                            }
                        }

                        if (bitstream_t2 != null) {
                            Header frameHeader = bitstream_t2.readFrame();
                            if (frameHeader != null) {

                                SampleBuffer output = (SampleBuffer) mp3Decoder2.decodeFrame(frameHeader, bitstream_t2);
                                short[] pcm = output.getBuffer();

                                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream( 2048 );
                                for ( short pcmChannelSample : pcm )
                                {
                                    int pcmSample = pcmChannelSample;
                                    byteBuffer.write(pcmSample & 0xff );
                                    byteBuffer.write(pcmSample >> 8 & 0xff );
                                }
                                chunk22 = byteBuffer.toByteArray();
                                byteBuffer.close();

                                output.clear_buffer();
                                output.close();
                                bitstream_t2.closeFrame();
                            }
                        }


                        if (bitstream_t3 != null) {
                            Header frameHeader = bitstream_t3.readFrame();
                            if (frameHeader != null) {

                                SampleBuffer output = (SampleBuffer) mp3Decoder3.decodeFrame(frameHeader, bitstream_t3);
                                short[] pcm = output.getBuffer();

                                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream( 2048 );
                                for ( short pcmChannelSample : pcm )
                                {
                                    int pcmSample = pcmChannelSample;
                                    byteBuffer.write(pcmSample & 0xff );
                                    byteBuffer.write(pcmSample >> 8 & 0xff );
                                }
                                chunk33 = byteBuffer.toByteArray();
                                byteBuffer.close();

                                output.clear_buffer();
                                output.close();
                                bitstream_t3.closeFrame();
                            }
                        }

                        if (bitstream_t4 != null) {
                            Header frameHeader = bitstream_t4.readFrame();
                            if (frameHeader != null) {

                                SampleBuffer output = (SampleBuffer) mp3Decoder4.decodeFrame(frameHeader, bitstream_t4);
                                short[] pcm = output.getBuffer();

                                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream( 2048 );
                                for ( short pcmChannelSample : pcm )
                                {
                                    int pcmSample = pcmChannelSample;
                                    byteBuffer.write(pcmSample & 0xff );
                                    byteBuffer.write(pcmSample >> 8 & 0xff );
                                }
                                chunk44 = byteBuffer.toByteArray();
                                byteBuffer.close();

                                output.clear_buffer();
                                output.close();
                                bitstream_t4.closeFrame();
                            }
                        }


                        if (bitstream_t5 != null) {
                            Header frameHeader = bitstream_t5.readFrame();
                            if (frameHeader != null) {

                                SampleBuffer output = (SampleBuffer) mp3Decoder5.decodeFrame(frameHeader, bitstream_t5);
                                short[] pcm = output.getBuffer();

                                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream( 2048 );
                                for ( short pcmChannelSample : pcm )
                                {
                                    int pcmSample = pcmChannelSample;
                                    byteBuffer.write(pcmSample & 0xff );
                                    byteBuffer.write(pcmSample >> 8 & 0xff );
                                }
                                chunk55 = byteBuffer.toByteArray();
                                byteBuffer.close();

                                output.clear_buffer();
                                output.close();
                                bitstream_t5.closeFrame();
                            }
                        }

                        if (bitstream_t6 != null) {
                            Header frameHeader = bitstream_t6.readFrame();
                            if (frameHeader != null) {

                                SampleBuffer output = (SampleBuffer) mp3Decoder6.decodeFrame(frameHeader, bitstream_t6);
                                short[] pcm = output.getBuffer();

                                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream( 2048 );
                                for ( short pcmChannelSample : pcm )
                                {
                                    int pcmSample = pcmChannelSample;
                                    byteBuffer.write(pcmSample & 0xff );
                                    byteBuffer.write(pcmSample >> 8 & 0xff );
                                }
                                chunk66 = byteBuffer.toByteArray();
                                byteBuffer.close();

                                output.clear_buffer();
                                output.close();
                                bitstream_t6.closeFrame();
                            }
                        }


                        if (bitstream_t7 != null) {
                            Header frameHeader = bitstream_t7.readFrame();
                            if (frameHeader != null) {

                                SampleBuffer output = (SampleBuffer) mp3Decoder7.decodeFrame(frameHeader, bitstream_t7);
                                short[] pcm = output.getBuffer();

                                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream( 2048 );
                                for ( short pcmChannelSample : pcm )
                                {
                                    int pcmSample = pcmChannelSample;
                                    byteBuffer.write(pcmSample & 0xff );
                                    byteBuffer.write(pcmSample >> 8 & 0xff );
                                }
                                chunk77 = byteBuffer.toByteArray();
                                byteBuffer.close();

                                output.clear_buffer();
                                output.close();
                                bitstream_t7.closeFrame();
                            }
                        }


                        if (bitstream_t8 != null) {
                            Header frameHeader = bitstream_t8.readFrame();
                            if (frameHeader != null) {

                                SampleBuffer output = (SampleBuffer) mp3Decoder8.decodeFrame(frameHeader, bitstream_t8);
                                short[] pcm = output.getBuffer();

                                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream( 2048 );
                                for ( short pcmChannelSample : pcm )
                                {
                                    int pcmSample = pcmChannelSample;
                                    byteBuffer.write(pcmSample & 0xff );
                                    byteBuffer.write(pcmSample >> 8 & 0xff );
                                }
                                chunk88 = byteBuffer.toByteArray();
                                byteBuffer.close();

                                output.clear_buffer();
                                output.close();
                                bitstream_t8.closeFrame();
                            }
                        }

                        if (bitstream_t10 != null) {
                            Header frameHeader = bitstream_t10.readFrame();
                            if (frameHeader != null) {

                                SampleBuffer output = (SampleBuffer) mp3Decoder10.decodeFrame(frameHeader, bitstream_t10);
                                short[] pcm = output.getBuffer();

                                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream( 2048 );
                                for ( short pcmChannelSample : pcm )
                                {
                                    int pcmSample = pcmChannelSample;
                                    byteBuffer.write(pcmSample & 0xff );
                                    byteBuffer.write(pcmSample >> 8 & 0xff );
                                }
                                chunk_10 = byteBuffer.toByteArray();
                                byteBuffer.close();

                                output.clear_buffer();
                                output.close();
                                bitstream_t10.closeFrame();
                            }
                        }


                        if (bitstream_t11 != null) {
                            Header frameHeader = bitstream_t11.readFrame();
                            if (frameHeader != null) {

                                SampleBuffer output = (SampleBuffer) mp3Decoder11.decodeFrame(frameHeader, bitstream_t11);
                                short[] pcm = output.getBuffer();

                                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream( 2048 );
                                for ( short pcmChannelSample : pcm )
                                {
                                    int pcmSample = pcmChannelSample;
                                    byteBuffer.write(pcmSample & 0xff );
                                    byteBuffer.write(pcmSample >> 8 & 0xff );
                                }
                                chunk_11 = byteBuffer.toByteArray();
                                byteBuffer.close();

                                output.clear_buffer();
                                output.close();
                                bitstream_t11.closeFrame();
                            }
                        }


                        if (bitstream_t12 != null) {
                            Header frameHeader = bitstream_t12.readFrame();
                            if (frameHeader != null) {

                                SampleBuffer output = (SampleBuffer) mp3Decoder12.decodeFrame(frameHeader, bitstream_t12);
                                short[] pcm = output.getBuffer();

                                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream( 2048 );
                                for ( short pcmChannelSample : pcm )
                                {
                                    int pcmSample = pcmChannelSample;
                                    byteBuffer.write(pcmSample & 0xff );
                                    byteBuffer.write(pcmSample >> 8 & 0xff );
                                }
                                chunk_12 = byteBuffer.toByteArray();
                                byteBuffer.close();

                                output.clear_buffer();
                                output.close();
                                bitstream_t12.closeFrame();
                            }
                        }



                        if (bitstream_t13 != null) {
                            Header frameHeader = bitstream_t13.readFrame();
                            if (frameHeader != null) {

                                SampleBuffer output = (SampleBuffer) mp3Decoder13.decodeFrame(frameHeader, bitstream_t13);
                                short[] pcm = output.getBuffer();

                                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream( 2048 );
                                for ( short pcmChannelSample : pcm )
                                {
                                    int pcmSample = pcmChannelSample;
                                    byteBuffer.write(pcmSample & 0xff );
                                    byteBuffer.write(pcmSample >> 8 & 0xff );
                                }
                                chunk_13 = byteBuffer.toByteArray();
                                byteBuffer.close();

                                output.clear_buffer();
                                output.close();
                                bitstream_t13.closeFrame();
                            }
                        }


                        if (bitstream_t14 != null) {
                            Header frameHeader = bitstream_t14.readFrame();
                            if (frameHeader != null) {

                                SampleBuffer output = (SampleBuffer) mp3Decoder14.decodeFrame(frameHeader, bitstream_t14);
                                short[] pcm = output.getBuffer();

                                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream( 2048 );
                                for ( short pcmChannelSample : pcm )
                                {
                                    int pcmSample = pcmChannelSample;
                                    byteBuffer.write(pcmSample & 0xff );
                                    byteBuffer.write(pcmSample >> 8 & 0xff );
                                }
                                chunk_14 = byteBuffer.toByteArray();
                                byteBuffer.close();

                                output.clear_buffer();
                                output.close();
                                bitstream_t14.closeFrame();
                            }
                        }


                        if (bitstream_t15 != null) {
                            Header frameHeader = bitstream_t15.readFrame();
                            if (frameHeader != null) {

                                SampleBuffer output = (SampleBuffer) mp3Decoder15.decodeFrame(frameHeader, bitstream_t15);
                                short[] pcm = output.getBuffer();

                                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream( 2048 );
                                for ( short pcmChannelSample : pcm )
                                {
                                    int pcmSample = pcmChannelSample;
                                    byteBuffer.write(pcmSample & 0xff );
                                    byteBuffer.write(pcmSample >> 8 & 0xff );
                                }
                                chunk_15 = byteBuffer.toByteArray();
                                byteBuffer.close();

                                output.clear_buffer();
                                output.close();
                                bitstream_t15.closeFrame();
                            }
                        }


                        // Track 9 is read after track 15 and before track 16. The order does not
                        // change the mix, because every field is filled before any mixing starts.
                        if (bitstream_t9 != null) {
                            Header frameHeader = bitstream_t9.readFrame();
                            if (frameHeader != null) {

                                SampleBuffer output = (SampleBuffer) mp3Decoder9.decodeFrame(frameHeader, bitstream_t9);
                                short[] pcm = output.getBuffer();

                                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream( 2048 );
                                for ( short pcmChannelSample : pcm )
                                {
                                    int pcmSample = pcmChannelSample;
                                    byteBuffer.write(pcmSample & 0xff );
                                    byteBuffer.write(pcmSample >> 8 & 0xff );
                                }
                                chunk_99 = byteBuffer.toByteArray();
                                byteBuffer.close();

                                output.clear_buffer();
                                output.close();
                                bitstream_t9.closeFrame();
                            }
                        }


                        // Set only when track 16 yields a frame.
                        String midkey=null;

                        if (bitstream_t16 != null) {

                            Header frameHeader = bitstream_t16.readFrame();
                            // The end of track 16 ends the cycle. isplayend becomes "0", playback
                            // is sought to "0", and the pass ends without mixing or advancing
                            // curr_mix_fream. Tracks 1 to 15 have already been read one frame
                            // further in this pass.
                            if (frameHeader == null) {
                                // 16 轨读完，回到开头
                                isplayend = "0";
                                seekto_("0", true);
                                continue;
                            }

                            SampleBuffer output = (SampleBuffer) mp3Decoder16.decodeFrame(frameHeader, bitstream_t16);
                            short[] pcm = output.getBuffer();

                            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream( 2048 );
                            for ( short pcmChannelSample : pcm )
                            {
                                int pcmSample = pcmChannelSample;
                                byteBuffer.write(pcmSample & 0xff );
                                byteBuffer.write(pcmSample >> 8 & 0xff );
                            }
                            // Local, unlike the other chunks, so track 16 contributes only the
                            // frame decoded in this same pass.
                            byte[] chunk_16 = byteBuffer.toByteArray();
                            byteBuffer.close();

                            output.clear_buffer();
                            output.close();
                            bitstream_t16.closeFrame();

                            // After the replace, a single leading '|' is dropped so the split
                            // below does not start with an empty entry. An empty result skips the
                            // substring call. A null onlist throws here and the pass ends in the
                            // catch below.
                            midkey = (onlist).replace("||","");
                            if (!midkey.equals("") && midkey.substring(0, 1).equals("|")) {
                                midkey =midkey.substring(1, midkey.length());
                            }

                            //处理16轨音量，
                            double sett = ((double )(start_closetime) / (double )(n_frame));

                            // sett is the frame index at which track 16 switches volume. Example:
                            // a start_closetime of 2612 gives 2612 / 26.12245 ≈ 99.99, so frames 0
                            // to 99 count as before and frame 100 onward as after. The default of
                            // 0 makes every frame count as after. When isusersetjpq is true, no
                            // branch runs and track 16 keeps its last volume. Before sett, a
                            // ybp_onoff other than "1" or "0" also leaves the volume unchanged.
                            if (curr_mix_fream < sett && isusersetjpq == false && ybp_onoff.equals("1")) {
                                //起拍前
                                setTrackVolume("16", "0.99");
                            } else if (curr_mix_fream >= sett && isusersetjpq == false) {
                                //起拍后
                                setTrackVolume("16", "0");
                            } else if (curr_mix_fream < sett && isusersetjpq == false && ybp_onoff.equals("0")) {
                                //起拍前
                                setTrackVolume("16", "0");
                            }


                            // split takes a regular expression, so the pipe must be escaped.
                            // Trailing empty entries are dropped. An empty midkey still yields one
                            // empty entry, which matches no track.
                            String[] array = midkey.split("\\|");
                            List<String> list = new ArrayList<String>(Arrays.asList(array));

                            List<String> list_01 = new ArrayList<String>();


                            int qq10 = 0;
                            //截取移除
                            for (int yy = 0; yy < list.size(); yy++) {

                                // An entry counts as marked when "_01", "_10" or "_09" appears
                                // after its first character, as in "3_10" (index 1). A marker at
                                // index 0 does not count. qq10 is the number of marked entries,
                                // duplicates included.
                                if (list.get(yy).indexOf("_01") > 0
                                        || list.get(yy).indexOf("_10") > 0
                                        || list.get(yy).indexOf("_09") > 0) {
                                    qq10 += 1;
                                    list_01.add(list.get(yy));
                                }

                            }

                            // remove(Object) drops the first equal element on each call. Every
                            // marked entry, duplicates included, is in list_01, so list ends up
                            // holding only unmarked entries.
                            for (int yy = 0; yy < list_01.size(); yy++) {
                                //截取移除
                                list.remove(list_01.get(yy));
                            }

                            // The condition reduces to getPitchSemi() being nonzero and at least
                            // one entry being marked. In every other case, all entries of array go
                            // into one mix below.
                            if (soundTouch_main.getPitchSemi() != 0 &&
                                    (soundTouch_main.getPitchSemi() == 0 || qq10 != 0)) {

                                // Every entry is marked, so one mix of all of them goes to
                                // mixqueue with tracktone_onff_. mixqueue_dr gets nothing for this
                                // frame.
                                if (qq10 > 0 && list.size() == 0) {

                                    byte[][] yy1_track_all = new byte[qq10][];

                                    HashMap<String, byte[]> tracks = new HashMap<>();

                                    for (int yy = 0; yy < list_01.size(); yy++) {
                                        String s_ = list_01.get(yy);
                                        // The text before the first '_' picks the track, so
                                        // "12_01" selects chunk_12. Unknown numbers are ignored. A
                                        // number listed twice occupies one map key, so each track
                                        // enters a mix at most once.
                                        String n_ = (s_.split("_"))[0];

                                        if (n_.equals("1")) {
                                            tracks.put("1", chunk11);
                                        } else if (n_.equals("2")) {
                                            tracks.put("2", chunk22);
                                        } else if (n_.equals("3")) {
                                            tracks.put("3", chunk33);
                                        } else if (n_.equals("4")) {
                                            tracks.put("4", chunk44);
                                        } else if (n_.equals("5")) {
                                            tracks.put("5", chunk55);
                                        } else if (n_.equals("6")) {
                                            tracks.put("6", chunk66);
                                        } else if (n_.equals("7")) {
                                            tracks.put("7", chunk77);
                                        } else if (n_.equals("8")) {
                                            tracks.put("8", chunk88);
                                        } else if (n_.equals("10")) {
                                            tracks.put("10", chunk_10);
                                        } else if (n_.equals("11")) {
                                            tracks.put("11", chunk_11);
                                        } else if (n_.equals("12")) {
                                            tracks.put("12", chunk_12);
                                        } else if (n_.equals("13")) {
                                            tracks.put("13", chunk_13);
                                        } else if (n_.equals("14")) {
                                            tracks.put("14", chunk_14);
                                        } else if (n_.equals("15")) {
                                            tracks.put("15", chunk_15);
                                        } else if (n_.equals("16")) {
                                            tracks.put("16", chunk_16);
                                        } else if (n_.equals("9")) {
                                            tracks.put("9", chunk_99);
                                        }

                                    }
                                    // Keys are track numbers. A listed track whose stream is null,
                                    // or has not decoded yet, maps to a null value.
                                    chunk = mixRawAudioBytes_track_all(tracks, tracktone_onff_);
                                    mixqueue.offer(chunk);

                                } else {

                                    byte[][] yy1_track_all = new byte[list.size()][];

                                    HashMap<String, byte[]> tracks = new HashMap<>();

                                    for (int yy = 0; yy < list.size(); yy++) {

                                        String s_ = list.get(yy);
                                        String n_ = (s_.split("_"))[0];
                                        if (n_.equals("1")) {
                                            tracks.put("1", chunk11);
                                        } else if (n_.equals("2")) {
                                            tracks.put("2", chunk22);
                                        } else if (n_.equals("3")) {
                                            tracks.put("3", chunk33);
                                        } else if (n_.equals("4")) {
                                            tracks.put("4", chunk44);
                                        } else if (n_.equals("5")) {
                                            tracks.put("5", chunk55);
                                        } else if (n_.equals("6")) {
                                            tracks.put("6", chunk66);
                                        } else if (n_.equals("7")) {
                                            tracks.put("7", chunk77);
                                        } else if (n_.equals("8")) {
                                            tracks.put("8", chunk88);
                                        } else if (n_.equals("10")) {
                                            tracks.put("10", chunk_10);
                                        } else if (n_.equals("11")) {
                                            tracks.put("11", chunk_11);
                                        } else if (n_.equals("12")) {
                                            tracks.put("12", chunk_12);
                                        } else if (n_.equals("13")) {
                                            tracks.put("13", chunk_13);
                                        } else if (n_.equals("14")) {
                                            tracks.put("14", chunk_14);
                                        } else if (n_.equals("15")) {
                                            tracks.put("15", chunk_15);
                                        } else if (n_.equals("16")) {
                                            tracks.put("16", chunk_16);
                                        } else if (n_.equals("9")) {
                                            tracks.put("9", chunk_99);
                                        }

                                    }
                                    // Unmarked tracks are mixed with tracktone_onff_ into
                                    // mixqueue, and marked tracks are mixed separately into
                                    // mixqueue_dr. In this branch each frame adds exactly one
                                    // chunk to each queue.
                                    chunk = mixRawAudioBytes_track_all(tracks, tracktone_onff_);
                                    mixqueue.offer(chunk);


                                    byte[][] yy1_track_dr = new byte[list_01.size()][];

                                    HashMap<String, byte[]> tracks_dr = new HashMap<>();

                                    for (int yy = 0; yy < list_01.size(); yy++) {
                                        String s_ = list_01.get(yy);
                                        String n_ = (s_.split("_"))[0];

                                        if (n_.equals("1")) {
                                            tracks_dr.put("1", chunk11);
                                        } else if (n_.equals("2")) {
                                            tracks_dr.put("2", chunk22);
                                        } else if (n_.equals("3")) {
                                            tracks_dr.put("3", chunk33);
                                        } else if (n_.equals("4")) {
                                            tracks_dr.put("4", chunk44);
                                        } else if (n_.equals("5")) {
                                            tracks_dr.put("5", chunk55);
                                        } else if (n_.equals("6")) {
                                            tracks_dr.put("6", chunk66);
                                        } else if (n_.equals("7")) {
                                            tracks_dr.put("7", chunk77);
                                        } else if (n_.equals("8")) {
                                            tracks_dr.put("8", chunk88);
                                        } else if (n_.equals("10")) {
                                            tracks_dr.put("10", chunk_10);
                                        } else if (n_.equals("11")) {
                                            tracks_dr.put("11", chunk_11);
                                        } else if (n_.equals("12")) {
                                            tracks_dr.put("12", chunk_12);
                                        } else if (n_.equals("13")) {
                                            tracks_dr.put("13", chunk_13);
                                        } else if (n_.equals("14")) {
                                            tracks_dr.put("14", chunk_14);
                                        } else if (n_.equals("15")) {
                                            tracks_dr.put("15", chunk_15);
                                        } else if (n_.equals("16")) {
                                            tracks_dr.put("16", chunk_16);
                                        } else if (n_.equals("9")) {
                                            tracks_dr.put("9", chunk_99);
                                        }

                                    }
                                    // The setting is always "1" here, regardless of
                                    // tracktone_onff_.
                                    chunk = mixRawAudioBytes_track_all(tracks_dr, "1");
                                    mixqueue_dr.offer(chunk);
                                }

                            } else {

                                // Single mix of every listed entry, marked or not. This path runs
                                // when getPitchSemi() is 0 or nothing is marked.
                                byte[][] yy1_track_all = new byte[array.length][];
                                HashMap<String, byte[]> tracks = new HashMap<>();

                                for (int yy = 0; yy < array.length; yy++) {

                                    String s_ = array[yy];
                                    String n_ = (s_.split("_"))[0];
                                    if (n_.equals("1")) {
                                        tracks.put("1", chunk11);
                                    } else if (n_.equals("2")) {
                                        tracks.put("2", chunk22);
                                    } else if (n_.equals("3")) {
                                        tracks.put("3", chunk33);
                                    } else if (n_.equals("4")) {
                                        tracks.put("4", chunk44);
                                    } else if (n_.equals("5")) {
                                        tracks.put("5", chunk55);
                                    } else if (n_.equals("6")) {
                                        tracks.put("6", chunk66);
                                    } else if (n_.equals("7")) {
                                        tracks.put("7", chunk77);
                                    } else if (n_.equals("8")) {
                                        tracks.put("8", chunk88);
                                    } else if (n_.equals("10")) {
                                        tracks.put("10", chunk_10);
                                    } else if (n_.equals("11")) {
                                        tracks.put("11", chunk_11);
                                    } else if (n_.equals("12")) {
                                        tracks.put("12", chunk_12);
                                    } else if (n_.equals("13")) {
                                        tracks.put("13", chunk_13);
                                    } else if (n_.equals("14")) {
                                        tracks.put("14", chunk_14);
                                    } else if (n_.equals("15")) {
                                        tracks.put("15", chunk_15);
                                    } else if (n_.equals("16")) {
                                        tracks.put("16", chunk_16);
                                    } else if (n_.equals("9")) {
                                        tracks.put("9", chunk_99);
                                    }

                                }
                                chunk = mixRawAudioBytes_track_all(tracks, tracktone_onff_);
                                mixqueue.offer(chunk);
                            }

                            // Counts only frames that reached a mix. sett is therefore compared
                            // against queued track 16 frames, not against loop passes.
                            curr_mix_fream += 1;
                        }

                    }

                } catch (Exception e) {
                    // Any exception, including a null onlist or a decode failure, is printed and
                    // the loop carries on with the next pass. Streams read earlier in the failing
                    // pass stay advanced.
                    e.printStackTrace();
                }

            }
        }
    }

}
