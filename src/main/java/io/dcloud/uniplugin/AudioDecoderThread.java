package io.dcloud.uniplugin;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.SoundPool;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.widget.TextView;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import com.dordetro.uniplugin.SoundTouch;
import com.dordetro.uniplugin.SysTool;
import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;
import uni.dcloud.io.uniplugin_module.R;

/**
 * No Activity lifecycle method is overridden here. An instance is driven entirely through
 * startPlay, actionPlay, actionCurrtime, the seek, tempo, pitch and volume setters, and the
 * release methods, all of which work on the instance fields below.
 */
public class AudioDecoderThread extends Activity {

  private static final int EQ_MAX_VALUE = 0;
  private static final int HALF_EQ_MAX_VALUE = 0;
  private static final int PRIORITY = Integer.MAX_VALUE;
  /**
   * eosReceived belongs to each instance, so releasing one player stops its own threads only.
   * The next two fields are static, so every instance reads and writes the same copies.
   */
  private volatile boolean eosReceived;
  /**
   * Written only while startPlay scans track 9's formats, as the text form of each format it
   * examines up to the first audio one. getDurationUs returns it, and it stays null until some
   * instance opens a non-MP3 track 9.
   */
  private static String formatstr;
  /**
   * Set true by setMixVol("") and by updateisplaytestp("0"); set false by updateisplaytestp with
   * any other value.
   */
  private static Boolean isplaytestp = false;

  private static final int[] bandVal = new int[0];

  /**
   * bandVal has no elements, so this count is 0.
   */
  private static final int maxBandCount = bandVal.length;

  /**
   * Starts as "1". Both producers set it to "0" when track 16 runs out and they rewind to the
   * start. seekto_ sets it back to "1" only on seeks with playisend false. getisplayend exposes
   * it.
   */
  private String isplayend = "1";
  private DynamicsProcessing dp;
  /**
   * Set by seekto_ as the difference between two SysTool.getCurrentTimestamp readings, one taken
   * at its start and one after the sources are repositioned. The decode loops never write it.
   */
  private long decodetime = 0;// 解码所需的时间
  private String playflagmode = "0";// 播放的mode
  private boolean isvip = false;// 会员标识
  /**
   * AudioTrack buffer size in bytes; initAudioTrack sets it to getMinBufferSize times buffsizeint
   * (2).
   */
  private int playerbuffersize = 0;
  private int putoff = 0;// 用于播放结束的标识
  private int bufferindex = 0;// 索引
  /**
   * setPitchSemi passes the six tuning values below to the SoundTouch instances. The _UP trio is
   * used when pitch becomes positive from zero or below; the _DOWN trio when it becomes negative
   * from zero or above.
   */
  private int AAFILTERLENGTH_UP = 128;
  private int SETTINGSEQUENCEMS_UP = 0;
  private int SETTINGSEEKWINDOWMS_UP = 0;
  private int AAFILTERLENGTH_DOWN = 96;
  private int SETTINGSEQUENCEMS_DOWN = 60;
  private int SETTINGSEEKWINDOWMS_DOWN = 30;
  /**
   * Milliseconds of audio the AudioTrack buffer holds, computed by initAudioTrack from
   * playerbuffersize at 176400 bytes per second.
   */
  private double playdelaytimems = 0;// 播放延时时间
  private long playdelay = 0;// 播放延时
  private int bandoutcompress = 9;
  /**
   * Base of the reported time after a seek. currtimeThread copies atrackp_ into it on the first
   * poll after the delayed resume sets flagPlaybHPostime.
   */
  private double latelyPlaybHPostime = 0;// 最新的播放时间
  /**
   * Seek target in ms divided by tempo, set by seekto_. currtimeThread adds it back when it
   * computes the reported time.
   */
  private double latelyseektotime = 0;
  /**
   * Delayed-resume thread of the latest seek. seekto_ interrupts and joins it before starting a
   * new one, so at most one resume waits at a time.
   */
  private Thread seektoThread = null;
  private double CurrentPlaybHPostime = 0;// 当前的播放时间
  private boolean flagPlaybHPostime = false;

  /**
   * Raw playback-head time in ms from the latest currtimeThread poll, before any interpolation.
   */
  private double atrackp = 0;
  /**
   * Cleared by pause and set by resume. The delayed resume after a seek restarts output only while
   * this is true, so a seek made during a user pause leaves playback paused.
   */
  private boolean userisplaying = true;

  /**
   * Starts at 550. trackThread stores the duration of any output round that took longer than 550
   * ms, so the field holds the latest such duration, not the largest. seekto_ sleeps this long
   * before resuming output, and getplaydelay returns it.
   */
  private long wirtedelaytime = 550;// 写入延时

  /**
   * Interpolated playback time in ms that currtimeThread derives from the playback head; it keeps
   * advancing between head updates.
   */
  double atrackp_ = 0;// 原来音频的时间
  double atrackp_temp = 0;// 原来音频的时间

  /**
   * Incremented once for each chunk trackThread writes. seekto_ sets it to the seek target divided
   * by n_frame times tempo.
   */
  private Double f = 0.0;// 音量的
  private int minutetimeindex = 0;
  private int phplistindex = 0;// 索引
  private double phpdelaytime = 0;
  private boolean isfirstplay = true;// 是否是第一次播放
  private double getSampleTime_temp = 0;
  private int mixqueuenull = 0;
  long starttimestamp = 0L;
  /**
   * Multiplier applied to each summed sample in mixRawAudioBytes_track_all before clipping. 1
   * leaves the sum unchanged; 0.5 halves it.
   */
  private float audioscale = 1;
  /**
   * Sample rate of the first audio track found in each non-MP3 source. It stays 0 when the source
   * has no audio track. 0 is not in makeAACCodecSpecificData's table, so startPlay then releases
   * everything and returns.
   */
  private int mSampleRate = 0X0;
  private int mSampleRate2 = 0x0;
  private int mSampleRate3 = 0x0;
  private int mSampleRate4 = 0x0;
  private int mSampleRate5 = 0x0;
  private int mSampleRate6 = 0x0;
  private int mSampleRate7 = 0x0;
  private int mSampleRate8 = 0x0;
  private int mSampleRate9 = 0x0;
  private int mSampleRate10 = 0x0;
  private int mSampleRate11 = 0x0;
  private int mSampleRate12 = 0x0;
  private int mSampleRate13 = 0x0;
  private int mSampleRate14 = 0x0;
  private int mSampleRate15 = 0x0;
  private int mSampleRate16 = 0x0;
  /**
   * Carries mixed 16-bit stereo chunks from the producer thread to trackThread. Each producer
   * round offers at most one chunk here, and producers stop while it holds more than ybint - 2
   * (12), so it never holds more than 13. take() in trackThread blocks while the queue is empty.
   */
  private LinkedBlockingQueue<byte[]> mixqueue = new LinkedBlockingQueue<>();
  /**
   * Filled only by the MP3 producer, when pitch is shifted and the mix list holds both grouped and
   * other entries. In that case trackThread takes one chunk from here alongside one from mixqueue.
   */
  private LinkedBlockingQueue<byte[]> mixqueue_dr = new LinkedBlockingQueue<>();
  private boolean flag = true;
  private boolean totalEnable = true;
  private int sessionId = 0;

  /**
   * Whole MP3 file contents, one array per track, read by startPlay.
   */
  private byte[] Byte_track_1;
  private byte[] Byte_track_2;
  private byte[] Byte_track_3;
  private byte[] Byte_track_4;
  private byte[] Byte_track_5;
  private byte[] Byte_track_6;
  private byte[] Byte_track_7;
  private byte[] Byte_track_8;
  private byte[] Byte_track_9;
  private byte[] Byte_track_10;
  private byte[] Byte_track_11;
  private byte[] Byte_track_12;
  private byte[] Byte_track_13;
  private byte[] Byte_track_14;
  private byte[] Byte_track_15;
  private byte[] Byte_track_16;
  /**
   * Copies of the MP3 bytes that back each Bitstream; seekto_ rebuilds the bitstreams from these
   * arrays.
   */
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
  /**
   * Latest decoded PCM frame of each track, 16-bit little-endian. A field keeps its old value in
   * any round where its track produces nothing, so a track that has ended repeats its last frame
   * in the mix. chunk_99 belongs to track 9. Track 16 has no field and is mixed from a local
   * array.
   */
  private byte[] chunk11;
  private byte[] chunk22;
  private byte[] chunk33;
  private byte[] chunk44;
  private byte[] chunk55;
  private byte[] chunk66;
  private byte[] chunk77;
  private byte[] chunk88;
  private byte[] chunk_99;
  private byte[] chunk_10;
  private byte[] chunk_11;
  private byte[] chunk_12;
  private byte[] chunk_13;
  private byte[] chunk_14;
  private byte[] chunk_15;

  /**
   * AAC decoder for track 8. There is no mDecoder8; every per-track step uses this field in its
   * place.
   */
  private MediaCodec mDecoder_end;
  /**
   * JLayer decoders, one per track. Mp3DecoderAndPlay creates them, and seekto_ replaces a track's
   * decoder whenever it rebuilds that track's bitstream.
   */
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
   * AAC decoders for tracks 1 to 7 and 9 to 16, configured and started in startPlay and stopped
   * and released in releaseAll.
   */
  private MediaCodec mDecoder;// 音轨1
  private MediaCodec mDecoder2;// 音轨2
  private MediaCodec mDecoder3;// 音轨3
  private MediaCodec mDecoder4;// 音轨4
  private MediaCodec mDecoder5;// 音轨5
  private MediaCodec mDecoder6;// 音轨6
  private MediaCodec mDecoder7;// 音轨7
  private MediaCodec mDecoder9;// 音轨9
  private MediaCodec mDecoder10;// 音轨10
  private MediaCodec mDecoder11;// 音轨11
  private MediaCodec mDecoder12;// 音轨12
  private MediaCodec mDecoder13;// 音轨13
  private MediaCodec mDecoder14;// 音轨14
  private MediaCodec mDecoder15;// 音轨15
  private MediaCodec mDecoder16;// 音轨16
  private String mmid;
  /**
   * Extractors that feed the decoders one compressed sample at a time; on the AAC path seekto_
   * repositions them.
   */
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
  /**
   * Both timeouts are in microseconds, so each dequeue waits at most 10 ms. With all sixteen
   * decoders open, one AAC round can spend 16 input and 16 output dequeues, up to 320 ms, before
   * it mixes.
   */
  private int TIMEOUT_US = 10000;
  private int TIMEOUT_US_OUT = 10000;
  private String TAG = "SOUNDTOUCH";

  /**
   * Created by initAudioTrack on the producer thread. trackThread, currtimeThread and the volume
   * methods share it, and releaseAll sets it to null.
   */
  private AudioTrack audioTrack;
  private File mp3file_1;
  private File mp3file_2;
  private File mp3file_3;
  private File mp3file_4;
  private File mp3file_5;
  private File mp3file_6;
  private File mp3file_7;
  private File mp3file_8;
  private File mp3file_9;
  private File mp3file_10;
  private File mp3file_11;
  private File mp3file_12;
  private File mp3file_13;
  private File mp3file_14;
  private File mp3file_15;
  private File mp3file_16;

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
  /**
   * soundTouch_main handles tempo and single-route pitch on both paths. soundTouch_other,
   * soundTouch_dr and soundTouch_mixmain exist only when n_frame > 26; they carry trackThread's
   * split pitch route.
   */
  private SoundTouch soundTouch_mixmain;
  private SoundTouch soundTouch_main;
  private SoundTouch soundTouch_dr;
  private SoundTouch soundTouch_other;

  private HashMap<String, Integer> mSoundMap;
  private SoundPool mSoundPool;
  private TextView tvInputGain;

  /**
   * Queue limit: producers decode only while mixqueue holds at most ybint - 2 chunks, which is 12
   * with this value.
   */
  private int ybint = 14;
  /**
   * startPlay reads this as a channel count for the AAC decoder format. initAudioTrack overwrites
   * it with AudioFormat.CHANNEL_OUT_STEREO, which is a channel mask, not a count.
   */
  private int channel = 2;
  private int yancint = -390;
  /**
   * Multiplier that initAudioTrack applies to the AudioTrack minimum buffer size.
   */
  private int buffsizeint = 2;
  private String tempodangw = "0";
  private boolean istemped = false;
  private double pitchvalue_is = 0;
  private long openvolmms = 0L;
  private LoudnessEnhancer loudnessEnhancer;
  private int[] currentEqualizerValues = {};
  private Equalizer equalizer;
  private String intimesee_;
  private String onlist;
  private String isin;

  private long mtotaltime;
  private String track_volume = "";
  private String limdbjson_;
  private String tracktone_onff_;
  /**
   * Output gate. Each producer sets it true once the AudioTrack exists; syspause and pause clear
   * it; resume sets it again. trackThread writes and currtimeThread updates happen only while it
   * is true.
   */
  private volatile boolean rel;

  private String trackvol_json;
  private String pitchvalue;
  private int character_value = 180;
  private String character;
  /**
   * closetime from startPlay, in ms. Divided by n_frame it gives the mixed-frame index from which
   * both producers stop playing track 16, unless isusersetjpq is true.
   */
  private int start_closetime = 0;
  private boolean isusersetjpq = false;
  private double seektostamp = 0;
  /**
   * Producer gate: both producers decode only while it is true. seekto_ clears it while it
   * repositions the sources and sets it again before it returns.
   */
  private volatile boolean maintheadrel2;
  /**
   * Current position in ms as a decimal string. currtimeThread and seekto_ write it. setTempo,
   * setPitchSemi and setMixVol pass it back to seekto_ as the seek target, and getSampleTimenow
   * returns it.
   */
  private String getSampleTime = "0";
  private float jpq_vol = 1.0f;
  private Context context;

  /**
   * Used as milliseconds per mixed frame: a time in ms divided by it gives a frame index. It stays
   * 26.12245 unless track 16 is a non-MP3 file, in which case startPlay sets 23.22. Comparing it
   * with 26 therefore tells the MP3 path from the AAC path.
   */
  private double n_frame = 26.12245;

  private int intimesee__add = 100;

  private int sum_fream = 0;

  private double mp3file_bytesize;

  private double speekupv = 1;

  /**
   * Both producers add 1 for each mix they produce, and seekto_ sets it to the target frame. The
   * producers compare it with start_closetime / n_frame to decide how track 16 is handled.
   */
  private double curr_mix_fream = 0;// 当前混合的帧

  private int seektoinit_index = 0;

  /**
   * On the MP3 path, "1" plays track 16 at volume 0.99 before the start_closetime frame, and "0"
   * silences it there.
   */
  private String ybp_onoff = "1";
  private String isplayOver;
  /**
   * decimalFormat rounds the seek time to three decimals and decimalFormat_ rounds to a whole
   * number. Both use DecimalFormat's default half-even rounding, so 190.5 gives "190" and 191.5
   * gives "192".
   */
  private DecimalFormat decimalFormat = new DecimalFormat("#####0.000");
  private DecimalFormat decimalFormat_ = new DecimalFormat("#####0");
  private boolean Fengkongflag = true;
  /**
   * Clip bounds for amplifyPCMData and amplifyPCMData2, narrower than the full 16-bit range: 20000
   * times 2.0 is stored as 32512, not 32767.
   */
  short SHRt_MAX = 32512;
  short SHRt_MIN = -32512;

  public String getisplayend() {
    return isplayend;
  }

  public String getStoMixMode() {
    return playflagmode;
  }

  public void setStoMixMode(String playflagmode) {
    this.playflagmode = playflagmode;
  }

  public void setVip(boolean isvip) {
    this.isvip = isvip;
  }

  public void setBandOutCompress(int bandoutcompress) {
    this.bandoutcompress = bandoutcompress;
  }

  /**
   * Returns wirtedelaytime, the resume delay seekto_ uses, not the playdelay field.
   */
  public long getplaydelay() {
    return wirtedelaytime;
  }

  /**
   * Float.parseFloat throws NumberFormatException on text that is not a number, and audioscale
   * then keeps its old value.
   */
  public void setAudiocompression(String s) {
    audioscale = Float.parseFloat(s);
  }

  public void setYbp_onoff(String ybp_onoff) {
    this.ybp_onoff = ybp_onoff;
  }

  /**
   * When true, the AAC producer keeps "16_09" in its mix list past the start_closetime frame. The
   * MP3 producer then stops calling setTrackVolume for track 16, so the track keeps its last
   * volume.
   */
  public void setByUser_jpq(boolean isusersetjpq) {
    this.isusersetjpq = isusersetjpq;
  }

  public boolean getByUser_jpq() {
    return isusersetjpq;
  }

  public String getSampleTimenow() {
    return getSampleTime;
  }

  public void setTracktone_onff(String tracktone_onff_) {
    this.tracktone_onff_ = tracktone_onff_;
  }

  /**
   * mixqueue is null after releaseAll, so this throws NullPointerException once the player has
   * been released.
   */
  public long getLinkedlistsize() {
    return mixqueue.size();
  }

  /**
   * Divisor that mixRawAudioBytes_all2 applies to each summed sample.
   */
  public void setJPQ_Vol(float jpq_vol) {
    this.jpq_vol = jpq_vol;
  }


	/**
	 * Stores the settings, opens each non-empty source from track 1 to track 16, and starts one
	 * producer thread. actionPlay and actionCurrtime must also be called, for sound output and
	 * time reporting. A path ending in ".mp3", in any letter case, is read into memory for JLayer;
	 * any other path goes through a MediaExtractor and an AAC MediaCodec.
	 */
	public void startPlay(String url, String url2, String url3, String url4, String url5, String url6,
						  String url7, String url8, String url9, String url10, String url11, String url12,
						  String url13, String url14, String url15, String url16, String listId,
						  Context context_srt,
						  String mmid_,String limdbjson,String tempo_dangw,String pitch_value,String totaltime,String character_value,int closetime,String tracktone_onff,String tracktone_volume,String flagmode) {
		// Long.parseLong runs before the try block, so a non-numeric totaltime throws to the
		// caller before any source is opened.
		mtotaltime=Long.parseLong(totaltime);
		isplayOver="0";
		isin="0";
		context=context_srt;
		mmid=mmid_;
		tracktone_onff_=tracktone_onff;
		playflagmode=flagmode;
		// Track 16 always joins the mix list with the "_09" tag. That tag puts it among the
		// grouped entries, which both producers and trackThread handle apart from the rest.
		onlist=listId+"|16_09";
		track_volume=tracktone_volume;
		// Each instance has its own flag, so this reset leaves an earlier, released player stopped.
		eosReceived = false;
		// The path is chosen from this call's track 16 only.
		mp3file_16 = null;
		limdbjson_=limdbjson;
		tempodangw=tempo_dangw;
		pitchvalue=pitch_value;
		character=character_value;
		start_closetime=closetime;
		// initSound loads its sounds through context, so context must be assigned above before
		// this call.
		initSound();
		try {

				// Each url must be non-null. A null one throws NullPointerException inside the
				// try; the catch prints it and releases what was already opened.
				if(!url.equals("")) {
					// toLowerCase makes the test case-insensitive: "Song.MP3" takes the JLayer
					// branch and "song.m4a" the MediaCodec branch.
					if(!url.toLowerCase().endsWith(".mp3")) {
						mExtractor = new MediaExtractor();
						// Read the stream's file fragment
						mExtractor.setDataSource(url);
						// Selects the first track whose MIME type starts with "audio/". If there
						// is none, mSampleRate stays 0 and the format below comes back null.
						for (int i = 0; i < mExtractor.getTrackCount(); i++) {
							MediaFormat format = mExtractor.getTrackFormat(i);
							String mine = format.getString(MediaFormat.KEY_MIME);
							if (mine.startsWith("audio/")) {
								// Find the audio track index and select it
								mExtractor.selectTrack(i);
								// Get the audio sampling rate
								mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
								break;
							}
						}
						// The decoder format is rebuilt from the sample rate and channel instead
						// of being taken from the extractor. Every non-MP3 source is therefore
						// decoded as AAC-LC at this rate, and an unlisted rate makes the result
						// null.
						MediaFormat format = makeAACCodecSpecificData(MediaCodecInfo.CodecProfileLevel.AACObjectLC,
								mSampleRate, channel);
						// Returning here leaves startPlay entirely. Decoders already started for
						// earlier tracks are released first, later tracks are never opened, and no
						// playback thread is created. The same holds for each track below.
						if (format == null) {
							stoprelease();
							return;
						}
						// createDecoderByType throws IOException when no decoder can be created;
						// the catch at the end prints it and releases everything.
						mDecoder = MediaCodec.createDecoderByType("audio/mp4a-latm");
						mDecoder.configure(format, null, null, 0);
						if (mDecoder == null) {
							return;
						}
						// start decoding
						mDecoder.start();
					}else {
						// MP3 sources are read whole, so a seek can rebuild the bitstream from
						// memory instead of reopening the file.
						mp3file_1=new File(url);
						Byte_track_1=new byte[(int)mp3file_1.length()];
						//获得文件输入流
						FileInputStream inputStream = new FileInputStream(mp3file_1);
						inputStream.read(Byte_track_1);
						inputStream.close();
						// copyOfRange makes a separate array. seekto_ reads this copy, not
						// Byte_track_1.
						arByte_JLayer_new_t1= Arrays.copyOfRange(Byte_track_1, 0, Byte_track_1.length);
						InputStream inputStream_new = new ByteArrayInputStream(arByte_JLayer_new_t1);
						bitstream_t1 = new Bitstream(inputStream_new);
						// Closing a ByteArrayInputStream has no effect, so bitstream_t1 can still
						// read from it.
						inputStream_new.close();
					}
				}
				// Tracks 2 to 16 repeat track 1's steps with their own fields. The differences
				// are: track 8 stores its decoder in mDecoder_end, track 9 records formatstr, and
				// track 16 changes n_frame.
				if(!url2.equals("")) {
					if(!url2.toLowerCase().endsWith(".mp3")) {
						// evoke extractor
						mExtractor2 = new MediaExtractor();
						// Read the stream's file fragment
						mExtractor2.setDataSource(url2);
						for (int i = 0; i < mExtractor2.getTrackCount(); i++) {
							MediaFormat format = mExtractor2.getTrackFormat(i);
							String mine = format.getString(MediaFormat.KEY_MIME);
							if (mine.startsWith("audio/")) {
								// Find the audio track index and select it
								mExtractor2.selectTrack(i);
								// Get the audio sampling rate
								mSampleRate2 = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
								break;
							}
						}
						MediaFormat format = makeAACCodecSpecificData(MediaCodecInfo.CodecProfileLevel.AACObjectLC,
								mSampleRate2, channel);
						if (format == null) {
							stoprelease();
							return;
						}
						mDecoder2 = MediaCodec.createDecoderByType("audio/mp4a-latm");
						mDecoder2.configure(format, null, null, 0);
						if (mDecoder2 == null) {
							return;
						}
						// start decoding
						mDecoder2.start();
					}else {
						mp3file_2=new File(url2);
						Byte_track_2=new byte[(int)mp3file_2.length()];
						//获得文件输入流
						FileInputStream inputStream = new FileInputStream(mp3file_2);
						inputStream.read(Byte_track_2);
						inputStream.close();
						arByte_JLayer_new_t2= Arrays.copyOfRange(Byte_track_2, 0, Byte_track_2.length);
						InputStream inputStream_new = new ByteArrayInputStream(arByte_JLayer_new_t2);
						bitstream_t2 = new Bitstream(inputStream_new);
						inputStream_new.close();
					}
				}
				if(!url3.equals("")) {
					if(!url3.toLowerCase().endsWith(".mp3")) {
						// evoke extractor
						mExtractor3 = new MediaExtractor();
						// Read the stream's file fragment
						mExtractor3.setDataSource(url3);
						for (int i = 0; i < mExtractor3.getTrackCount(); i++) {
							MediaFormat format = mExtractor3.getTrackFormat(i);
							String mine = format.getString(MediaFormat.KEY_MIME);
							if (mine.startsWith("audio/")) {
								// Find the audio track index and select it
								mExtractor3.selectTrack(i);
								// Get the audio sampling rate
								mSampleRate3 = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
								break;
							}
						}
						MediaFormat format = makeAACCodecSpecificData(MediaCodecInfo.CodecProfileLevel.AACObjectLC,
								mSampleRate3, channel);
						if (format == null) {
							stoprelease();
							return;
						}
						mDecoder3= MediaCodec.createDecoderByType("audio/mp4a-latm");
						mDecoder3.configure(format, null, null, 0);
						if (mDecoder3 == null) {
							return;
						}
						// start decoding
						mDecoder3.start();
					}else {
						mp3file_3=new File(url3);
						Byte_track_3=new byte[(int)mp3file_3.length()];
						//获得文件输入流
						FileInputStream inputStream = new FileInputStream(mp3file_3);
						inputStream.read(Byte_track_3);
						inputStream.close();
						arByte_JLayer_new_t3= Arrays.copyOfRange(Byte_track_3, 0, Byte_track_3.length);
						InputStream	inputStream_new = new ByteArrayInputStream(arByte_JLayer_new_t3);
						bitstream_t3 = new Bitstream(inputStream_new);
						inputStream_new.close();
					}
				}
				if(!url4.equals("")) {
					if(!url4.toLowerCase().endsWith(".mp3")) {
						// evoke extractor
						mExtractor4= new MediaExtractor();
						// Read the stream's file fragment
						mExtractor4.setDataSource(url4);
						for (int i = 0; i < mExtractor4.getTrackCount(); i++) {
							MediaFormat format = mExtractor4.getTrackFormat(i);
							String mine = format.getString(MediaFormat.KEY_MIME);
							if (mine.startsWith("audio/")) {
								// Find the audio track index and select it
								mExtractor4.selectTrack(i);
								// Get the audio sampling rate
								mSampleRate4 = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
								break;
							}
						}
						MediaFormat format = makeAACCodecSpecificData(MediaCodecInfo.CodecProfileLevel.AACObjectLC,
								mSampleRate4, channel);
						if (format == null) {
							stoprelease();
							return;
						}
						mDecoder4= MediaCodec.createDecoderByType("audio/mp4a-latm");
						mDecoder4.configure(format, null, null, 0);
						if (mDecoder4 == null) {
							return;
						}
						// start decoding
						mDecoder4.start();
					}else {
						mp3file_4=new File(url4);
						Byte_track_4=new byte[(int)mp3file_4.length()];
						//获得文件输入流
						FileInputStream inputStream =  new FileInputStream(mp3file_4);
						inputStream.read(Byte_track_4);
						inputStream.close();
						arByte_JLayer_new_t4= Arrays.copyOfRange(Byte_track_4, 0, Byte_track_4.length);
						InputStream inputStream_new = new ByteArrayInputStream(arByte_JLayer_new_t4);
						bitstream_t4 = new Bitstream(inputStream_new);
						inputStream_new.close();
					}
				}
				if(!url5.equals("")) {
					if(!url5.toLowerCase().endsWith(".mp3")) {
						// evoke extractor
						mExtractor5 = new MediaExtractor();
						// Read the stream's file fragment
						mExtractor5.setDataSource(url5);
						for (int i = 0; i < mExtractor5.getTrackCount(); i++) {
							MediaFormat format = mExtractor5.getTrackFormat(i);
							String mine = format.getString(MediaFormat.KEY_MIME);
							if (mine.startsWith("audio/")) {
								// Find the audio track index and select it
								mExtractor5.selectTrack(i);
								// Get the audio sampling rate
								mSampleRate5 = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
								break;
							}
						}
						MediaFormat format = makeAACCodecSpecificData(MediaCodecInfo.CodecProfileLevel.AACObjectLC,
								mSampleRate5, channel);
						if (format == null) {
							stoprelease();
							return;
						}
						mDecoder5 = MediaCodec.createDecoderByType("audio/mp4a-latm");
						mDecoder5.configure(format, null, null, 0);
						if (mDecoder5 == null) {
							return;
						}
						// start decoding
						mDecoder5.start();
					}else {
						mp3file_5=new File(url5);
						Byte_track_5=new byte[(int)mp3file_5.length()];
						//获得文件输入流
						FileInputStream inputStream =  new FileInputStream(mp3file_5);
						inputStream.read(Byte_track_5);
						inputStream.close();
						arByte_JLayer_new_t5= Arrays.copyOfRange(Byte_track_5, 0, Byte_track_5.length);
						InputStream inputStream_new = new ByteArrayInputStream(arByte_JLayer_new_t5);
						bitstream_t5 = new Bitstream(inputStream_new);
						inputStream_new.close();
					}
				}
				if(!url6.equals("")) {
					if(!url6.toLowerCase().endsWith(".mp3")) {
						// evoke extractor
						mExtractor6 = new MediaExtractor();
						// Read the stream's file fragment
						mExtractor6.setDataSource(url6);
						for (int i = 0; i < mExtractor6.getTrackCount(); i++) {
							MediaFormat format = mExtractor6.getTrackFormat(i);
							String mine = format.getString(MediaFormat.KEY_MIME);
							if (mine.startsWith("audio/")) {
								// Find the audio track index and select it
								mExtractor6.selectTrack(i);
								// Get the audio sampling rate
								mSampleRate6 = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
								break;
							}
						}
						MediaFormat format = makeAACCodecSpecificData(MediaCodecInfo.CodecProfileLevel.AACObjectLC,
								mSampleRate6, channel);
						if (format == null) {
							stoprelease();
							return;
						}
						mDecoder6 = MediaCodec.createDecoderByType("audio/mp4a-latm");
						mDecoder6.configure(format, null, null, 0);
						if (mDecoder6 == null) {
							return;
						}
						// start decoding
						mDecoder6.start();
					}else {
						mp3file_6=new File(url6);
						Byte_track_6=new byte[(int)mp3file_6.length()];
						//获得文件输入流
						FileInputStream inputStream =  new FileInputStream(mp3file_6);
						inputStream.read(Byte_track_6);
						inputStream.close();
						arByte_JLayer_new_t6= Arrays.copyOfRange(Byte_track_6, 0, Byte_track_6.length);
						InputStream inputStream_new = new ByteArrayInputStream(arByte_JLayer_new_t6);
						bitstream_t6 = new Bitstream(inputStream_new);
						inputStream_new.close();
					}
				}
				if(!url7.equals("")) {
					if(!url7.toLowerCase().endsWith(".mp3")) {
						// evoke extractor
						mExtractor7 = new MediaExtractor();
						// Read the stream's file fragment
						mExtractor7.setDataSource(url7);
						for (int i = 0; i < mExtractor7.getTrackCount(); i++) {
							MediaFormat format = mExtractor7.getTrackFormat(i);
							String mine = format.getString(MediaFormat.KEY_MIME);
							if (mine.startsWith("audio/")) {
								// Find the audio track index and select it
								mExtractor7.selectTrack(i);
								// Get the audio sampling rate
								mSampleRate7 = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
								break;
							}
						}
						MediaFormat format = makeAACCodecSpecificData(MediaCodecInfo.CodecProfileLevel.AACObjectLC,
								mSampleRate7, channel);
						if (format == null) {
							stoprelease();
							return;
						}
						mDecoder7 = MediaCodec.createDecoderByType("audio/mp4a-latm");
						mDecoder7.configure(format, null, null, 0);
						if (mDecoder7 == null) {
							return;
						}
						// start decoding
						mDecoder7.start();
					}else {
						mp3file_7=new File(url7);
						Byte_track_7=new byte[(int)mp3file_7.length()];
						//获得文件输入流
						FileInputStream inputStream =  new FileInputStream(mp3file_7);
						inputStream.read(Byte_track_7);
						inputStream.close();
						arByte_JLayer_new_t7= Arrays.copyOfRange(Byte_track_7, 0, Byte_track_7.length);
						InputStream inputStream_new = new ByteArrayInputStream(arByte_JLayer_new_t7);
						bitstream_t7 = new Bitstream(inputStream_new);
						inputStream_new.close();
					}
				}
				if(!url8.equals("")) {
					if(!url8.toLowerCase().endsWith(".mp3")) {
						// evoke extractor
						mExtractor8 = new MediaExtractor();
						// Read the stream's file fragment
						mExtractor8.setDataSource(url8);
						for (int i = 0; i < mExtractor8.getTrackCount(); i++) {
							MediaFormat format = mExtractor8.getTrackFormat(i);
							String mine = format.getString(MediaFormat.KEY_MIME);
							if (mine.startsWith("audio/")) {
								// Find the audio track index and select it
								mExtractor8.selectTrack(i);
								// Get the audio sampling rate
								mSampleRate8 = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
								break;
							}
						}
						MediaFormat format = makeAACCodecSpecificData(MediaCodecInfo.CodecProfileLevel.AACObjectLC,
								mSampleRate8, channel);
						if (format == null) {
							stoprelease();
							return;
						}
						// Track 8's decoder goes into mDecoder_end, the field every later
						// per-track step uses for track 8.
						mDecoder_end = MediaCodec.createDecoderByType("audio/mp4a-latm");
						mDecoder_end.configure(format, null, null, 0);
						if (mDecoder_end == null) {
							return;
						}
						// start decoding
						mDecoder_end.start();
					}else{
						mp3file_8=new File(url8);
						Byte_track_8=new byte[(int)mp3file_8.length()];
						//获得文件输入流
						FileInputStream inputStream =  new FileInputStream(mp3file_8);
						inputStream.read(Byte_track_8);
						inputStream.close();
						arByte_JLayer_new_t8= Arrays.copyOfRange(Byte_track_8, 0, Byte_track_8.length);
						InputStream inputStream_new = new ByteArrayInputStream(arByte_JLayer_new_t8);
						bitstream_t8 = new Bitstream(inputStream_new);
						inputStream_new.close();
					}
				}

				if(!url9.equals("")) {
					if(!url9.toLowerCase().endsWith(".mp3")) {
						// evoke extractor
						mExtractor9 = new MediaExtractor();
						// Read the stream's file fragment
						mExtractor9.setDataSource(url9);
						for (int i = 0; i < mExtractor9.getTrackCount(); i++) {
							MediaFormat format = mExtractor9.getTrackFormat(i);
							String mine = format.getString(MediaFormat.KEY_MIME);
							// formatstr is overwritten for each format examined. It ends on the
							// first audio format or, if there is none, on the last format of track
							// 9.
							formatstr=""+format;
							if (mine.startsWith("audio/")) {
								// Find the audio track index and select it
								mExtractor9.selectTrack(i);
								// Get the audio sampling rate
								mSampleRate9 = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
								break;
							} 
						}
						MediaFormat format = makeAACCodecSpecificData(MediaCodecInfo.CodecProfileLevel.AACObjectLC,
								mSampleRate9, channel);
						if (format == null) {
							stoprelease();
							return;
						}
						mDecoder9= MediaCodec.createDecoderByType("audio/mp4a-latm");
						mDecoder9.configure(format, null, null, 0);
						if (mDecoder9 == null) {
							return;
						}
						// start decoding
						mDecoder9.start();
					}else{
						mp3file_9=new File(url9);
						Byte_track_9=new byte[(int)mp3file_9.length()];
						//获得文件输入流
						FileInputStream inputStream =  new FileInputStream(mp3file_9);
						inputStream.read(Byte_track_9);
						inputStream.close();
						arByte_JLayer_new_t9= Arrays.copyOfRange(Byte_track_9, 0, Byte_track_9.length);
						InputStream inputStream_new = new ByteArrayInputStream(arByte_JLayer_new_t9);
						bitstream_t9= new Bitstream(inputStream_new);
						inputStream_new.close();
					}
				}
				if(!url10.equals("")) {
					if(!url10.toLowerCase().endsWith(".mp3")) {
						// evoke extractor
						mExtractor10 = new MediaExtractor();
						// Read the stream's file fragment
						mExtractor10.setDataSource(url10);
						for (int i = 0; i < mExtractor10.getTrackCount(); i++) {
							MediaFormat format = mExtractor10.getTrackFormat(i);
							String mine = format.getString(MediaFormat.KEY_MIME);
							if (mine.startsWith("audio/")) {
								// Find the audio track index and select it
								mExtractor10.selectTrack(i);
								// Get the audio sampling rate
								mSampleRate10 = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
								break;
							}
						}
						MediaFormat format = makeAACCodecSpecificData(MediaCodecInfo.CodecProfileLevel.AACObjectLC,
								mSampleRate10, channel);
						if (format == null) {
							stoprelease();
							return;
						}
						mDecoder10= MediaCodec.createDecoderByType("audio/mp4a-latm");
						mDecoder10.configure(format, null, null, 0);
						if (mDecoder10 == null) {
							return;
						}
						// Decoding begins
						mDecoder10.start();
					}else{
						mp3file_10=new File(url10);
						Byte_track_10=new byte[(int)mp3file_10.length()];
						//获得文件输入流
						FileInputStream inputStream =  new FileInputStream(mp3file_10);
						inputStream.read(Byte_track_10);
						inputStream.close();
						arByte_JLayer_new_t10= Arrays.copyOfRange(Byte_track_10, 0, Byte_track_10.length);
						InputStream inputStream_new = new ByteArrayInputStream(arByte_JLayer_new_t10);
						bitstream_t10 = new Bitstream(inputStream_new);
						inputStream_new.close();
					}
				}
				if(!url11.equals("")) {
					if(!url11.toLowerCase().endsWith(".mp3")) {
						// evoke extractor
						mExtractor11 =  new MediaExtractor();
						// Read the stream's file fragment
						mExtractor11.setDataSource(url11);
						for (int i = 0; i < mExtractor11.getTrackCount(); i++) {
							MediaFormat format = mExtractor11.getTrackFormat(i);
							String mine = format.getString(MediaFormat.KEY_MIME);
							if (mine.startsWith("audio/")) {
								// Find the audio track index and select it
								mExtractor11.selectTrack(i);
								// Get the audio sampling rate
								mSampleRate11 = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
								break;
							}
						}
						MediaFormat format = makeAACCodecSpecificData(MediaCodecInfo.CodecProfileLevel.AACObjectLC,
								mSampleRate11, channel);
						if (format == null) {
							stoprelease();
							return;
						}
						mDecoder11= MediaCodec.createDecoderByType("audio/mp4a-latm");
						mDecoder11.configure(format, null, null, 0);
						if (mDecoder11 == null) {
							return;
						}
						// Decoding begins
						mDecoder11.start();
					}else{
						mp3file_11=new File(url11);
						Byte_track_11=new byte[(int)mp3file_11.length()];
						//获得文件输入流
						FileInputStream inputStream =  new FileInputStream(mp3file_11);
						inputStream.read(Byte_track_11);
						inputStream.close();
						arByte_JLayer_new_t11= Arrays.copyOfRange(Byte_track_11, 0, Byte_track_11.length);
						InputStream inputStream_new = new ByteArrayInputStream(arByte_JLayer_new_t11);
						bitstream_t11 = new Bitstream(inputStream_new);
						inputStream_new.close();
					}
				}
				if(!url12.equals("")) {
					if(!url12.toLowerCase().endsWith(".mp3")) {
						// evoke extractor
						mExtractor12 =  new MediaExtractor();
						// Read the stream's file fragment
						mExtractor12.setDataSource(url12);
						for (int i = 0; i < mExtractor12.getTrackCount(); i++) {
							MediaFormat format = mExtractor12.getTrackFormat(i);
							String mine = format.getString(MediaFormat.KEY_MIME);
							if (mine.startsWith("audio/")) {
								// Find the audio track index and select it
								mExtractor12.selectTrack(i);
								// Get the audio sampling rate
								mSampleRate12 = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
								break;
							}
						}
						MediaFormat format = makeAACCodecSpecificData(MediaCodecInfo.CodecProfileLevel.AACObjectLC,
								mSampleRate12, channel);
						if (format == null) {
							stoprelease();
							return;
						}
						mDecoder12= MediaCodec.createDecoderByType("audio/mp4a-latm");
						mDecoder12.configure(format, null, null, 0);
						if (mDecoder12== null) {
							return;
						}
						// Decoding begins
						mDecoder12.start();
					}else{
						mp3file_12=new File(url12);
						Byte_track_12=new byte[(int)mp3file_12.length()];
						//获得文件输入流
						FileInputStream inputStream =  new FileInputStream(mp3file_12);
						inputStream.read(Byte_track_12);
						inputStream.close();
						arByte_JLayer_new_t12= Arrays.copyOfRange(Byte_track_12, 0, Byte_track_12.length);
						InputStream inputStream_new = new ByteArrayInputStream(arByte_JLayer_new_t12);
						bitstream_t12 = new Bitstream(inputStream_new);
						inputStream_new.close();
					}
				}
				if(!url13.equals("")) {
					if(!url13.toLowerCase().endsWith(".mp3")) {
						// evoke extractor
						mExtractor13 =  new MediaExtractor();
						// Read the stream's file fragment
						mExtractor13.setDataSource(url13);
						for (int i = 0; i < mExtractor13.getTrackCount(); i++) {
							MediaFormat format = mExtractor13.getTrackFormat(i);
							String mine = format.getString(MediaFormat.KEY_MIME);
							if (mine.startsWith("audio/")) {
								// Find the audio track index and select it
								mExtractor13.selectTrack(i);
								// Get the audio sampling rate
								mSampleRate13 = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
								break;
							}
						}
						MediaFormat format = makeAACCodecSpecificData(MediaCodecInfo.CodecProfileLevel.AACObjectLC,
								mSampleRate13, channel);
						if (format == null) {
							stoprelease();
							return;
						}
						mDecoder13= MediaCodec.createDecoderByType("audio/mp4a-latm");
						mDecoder13.configure(format, null, null, 0);
						if (mDecoder13== null) {
							return;
						}
						// Decoding begins
						mDecoder13.start();
					}else{
						mp3file_13=new File(url13);
						Byte_track_13=new byte[(int)mp3file_13.length()];
						//获得文件输入流
						FileInputStream inputStream =  new FileInputStream(mp3file_13);
						inputStream.read(Byte_track_13);
						inputStream.close();
						arByte_JLayer_new_t13= Arrays.copyOfRange(Byte_track_13, 0, Byte_track_13.length);
						InputStream inputStream_new = new ByteArrayInputStream(arByte_JLayer_new_t13);
						bitstream_t13= new Bitstream(inputStream_new);
						inputStream_new.close();
					}
				}
				if(!url14.equals("")) {
					if(!url14.toLowerCase().endsWith(".mp3")) {
						// evoke extractor
						mExtractor14 =  new MediaExtractor();
						// Read the stream's file fragment
						mExtractor14.setDataSource(url14);
						for (int i = 0; i < mExtractor14.getTrackCount(); i++) {
							MediaFormat format = mExtractor14.getTrackFormat(i);
							String mine = format.getString(MediaFormat.KEY_MIME);
							if (mine.startsWith("audio/")) {
								// Find the audio track index and select it
								mExtractor14.selectTrack(i);
								// Get the audio sampling rate
								mSampleRate14 = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
								break;
							}
						}
						MediaFormat format = makeAACCodecSpecificData(MediaCodecInfo.CodecProfileLevel.AACObjectLC,
								mSampleRate14, channel);
						if (format == null) {
							stoprelease();
							return;
						}
						mDecoder14 = MediaCodec.createDecoderByType("audio/mp4a-latm");
						mDecoder14.configure(format, null, null, 0);
						if (mDecoder14 == null) {
							return;
						}
						// Decoding begins
						mDecoder14.start();
					}else{
						mp3file_14=new File(url14);
						Byte_track_14=new byte[(int)mp3file_14.length()];
						//获得文件输入流
						FileInputStream inputStream =  new FileInputStream(mp3file_14);
						inputStream.read(Byte_track_14);
						inputStream.close();
						arByte_JLayer_new_t14= Arrays.copyOfRange(Byte_track_14, 0, Byte_track_14.length);
						InputStream inputStream_new = new ByteArrayInputStream(arByte_JLayer_new_t14);
						bitstream_t14= new Bitstream(inputStream_new);
						inputStream_new.close();
					}
				}
				if(!url15.equals("")) {
					if(!url15.toLowerCase().endsWith(".mp3")) {
						// evoke extractor
						mExtractor15 =  new MediaExtractor();
						// Read the stream's file fragment
						mExtractor15.setDataSource(url15);
						for (int i = 0; i < mExtractor15.getTrackCount(); i++) {
							MediaFormat format = mExtractor15.getTrackFormat(i);
							String mine = format.getString(MediaFormat.KEY_MIME);
							if (mine.startsWith("audio/")) {
								// Find the audio track index and select it
								mExtractor15.selectTrack(i);
								// Get the audio sampling rate
								mSampleRate15 = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
								break;
							}
						}
						MediaFormat format = makeAACCodecSpecificData(MediaCodecInfo.CodecProfileLevel.AACObjectLC,
								mSampleRate15, channel);
						if (format == null) {
							stoprelease();
							return;
						}
						mDecoder15 = MediaCodec.createDecoderByType("audio/mp4a-latm");
						mDecoder15.configure(format, null, null, 0);
						if (mDecoder15 == null) {
							return;
						}
						// Decoding begins
						mDecoder15.start();
					}else{
						mp3file_15=new File(url15);
						Byte_track_15=new byte[(int)mp3file_15.length()];
						//获得文件输入流
						FileInputStream inputStream =  new FileInputStream(mp3file_15);
						inputStream.read(Byte_track_15);
						inputStream.close();
						arByte_JLayer_new_t15= Arrays.copyOfRange(Byte_track_15, 0, Byte_track_15.length);
						InputStream inputStream_new = new ByteArrayInputStream(arByte_JLayer_new_t15);
						bitstream_t15 = new Bitstream(inputStream_new);
						inputStream_new.close();
					}
				}
				if(!url16.equals("")) {
					if(!url16.toLowerCase().endsWith(".mp3")) {
						// Only a non-MP3 track 16 changes n_frame, so only this track switches the
						// frame length, the seek method and the SoundTouch setup for the whole
						// player.
						n_frame=23.22;
						// evoke extractor
						mExtractor16 =  new MediaExtractor();
						// Read the stream's file fragment
						mExtractor16.setDataSource(url16);
						for (int i = 0; i < mExtractor16.getTrackCount(); i++) {
							MediaFormat format = mExtractor16.getTrackFormat(i);
							String mine = format.getString(MediaFormat.KEY_MIME);
							if (mine.startsWith("audio/")) {
								// Find the audio track index and select it
								mExtractor16.selectTrack(i);
								// Get the audio sampling rate
								mSampleRate16 = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
								break;
							}
						}
						MediaFormat format = makeAACCodecSpecificData(MediaCodecInfo.CodecProfileLevel.AACObjectLC,
								mSampleRate16, channel);
						if (format == null) {
							stoprelease();
							return;
						}
						mDecoder16 = MediaCodec.createDecoderByType("audio/mp4a-latm");
						mDecoder16.configure(format, null, null, 0);
						if (mDecoder16 == null) {
							return;
						}
						// Decoding begins
						mDecoder16.start();
					}else{
						mp3file_16=new File(url16);
						Byte_track_16=new byte[(int)mp3file_16.length()];
						//获得文件输入流
						FileInputStream inputStream =  new FileInputStream(mp3file_16);
						inputStream.read(Byte_track_16);
						inputStream.close();
						arByte_JLayer_new_t16= Arrays.copyOfRange(Byte_track_16, 0, Byte_track_16.length);
						InputStream inputStream_new = new ByteArrayInputStream(arByte_JLayer_new_t16);
						bitstream_t16 = new Bitstream(inputStream_new);
						inputStream_new.close();
					}
				}
			MusicFileExist.delAllFile2();

			// soundTouch_main exists on both paths. trackThread, seekto_, setTempo and
			// setPitchSemi call it without null checks.
			soundTouch_main = new SoundTouch(0,44100, 2, 2, 1.0f, 0);
			// n_frame is above 26 unless track 16 is a non-MP3 file. On that AAC path these three
			// instances stay null, trackThread never takes its split branch, and seekto_ checks
			// each of them for null.
			if(n_frame>26) {
				soundTouch_dr= new SoundTouch(1,44100, 2, 2, 1.0f, 0);
				soundTouch_other= new SoundTouch(2,44100, 2, 2, 1.0f, 0);
				soundTouch_mixmain= new SoundTouch(3,44100, 2, 2, 1.0f, 0);
			}

			// The last track decides the decoding path: JLayer for MP3, MediaCodec otherwise
			if(mp3file_16!=null) {
				// mp3file_16 is non-null when this call's url16 ended in ".mp3". Exceptions thrown
				// in the thread are only printed, and the caller is not told.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Mp3DecoderAndPlay();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}else{
				// This branch also runs when url16 is empty, even if other tracks are MP3.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							AACDecoderAndPlay();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 已启动的解码器和提取器一并释放
			stoprelease();
		}
	}

    /**
     * Runs trackThread on a new thread. That loop does no work until rel is true and audioTrack
     * exists, so this may be called before the producer has initialised.
     */
    public void actionPlay()
    {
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

    /**
     * Runs currtimeThread on a new thread. It updates getSampleTime only while rel is true.
     */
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

    /**
     * Builds an AAC MediaFormat whose csd-0 is a two-byte AudioSpecificConfig: five bits of
     * profile, four bits of sampling-frequency index, then four bits of channel count. Returns
     * null when sampleRate is not one of the twelve listed rates, for example 0 or 37800.
     */
    private MediaFormat makeAACCodecSpecificData(int audioProfile, int sampleRate, int channelCount) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);

        // The position in this array is the index written into csd-0: 44100 is at 4, 22050 at 7.
        int samplingFreq[] = {
                96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
                16000, 12000, 11025, 8000
        };

        // The loop has no break, but each rate appears only once, so at most one position matches.
        int sampleIndex = -1;
        for (int i = 0; i < samplingFreq.length; ++i) {
            if (samplingFreq[i] == sampleRate) {
                sampleIndex = i;
            }
        }

        if (sampleIndex == -1) {
            return null;
        }

        // two-byte AudioSpecificConfig: profile, sampling index, channel config
        ByteBuffer csd = ByteBuffer.allocate(2);
        // For AACObjectLC (2), 44100 Hz (index 4) and 2 channels: (2 << 3) | (4 >> 1) = 16 | 2 =
        // 0x12.
        csd.put((byte) ((audioProfile << 3) | (sampleIndex >> 1)));

        csd.position(1);
        // The low bit of the index goes into the top bit, then channels << 3 is added. 44100 gives
        // 0 | 16 = 0x10. 22050 (index 7) gives 0x80 | 0x10 = 0x90, after a first byte of 0x13.
        csd.put((byte) ((byte) ((sampleIndex << 7) & 0x80) | (channelCount << 3)));
        // flip sets limit 2 and position 0, so the codec reads both bytes.
        csd.flip();
        format.setByteBuffer("csd-0", csd);

        return format;
    }

    /**
     * Polls every 5 ms until eosReceived, turning the AudioTrack playback head into getSampleTime
     * while rel is true. Exceptions, such as a null audioTrack during release, are dropped and
     * polling continues.
     */
    public void currtimeThread(){
        while (!eosReceived) {
            if (rel) {
                try {
                    double playb_head_position;

                    // The playback head is counted in frames at 44100 Hz, so 88200 frames give
                    // 2000 ms.
                    playb_head_position = ((double) (audioTrack.getPlaybackHeadPosition()) / 44100 * 1000);
                    atrackp = playb_head_position;
                    // A head position of zero, as right after the AudioTrack starts, resets the
                    // interpolated time.
                    if(playb_head_position==0){
                        atrackp_= 0;
                    }else{
                        // The head position advances in steps. While it has not moved since the
                        // last poll, atrackp_ gains 5 times soundTouch_main.getTempo(), matching
                        // the 5 ms sleep, so the reported time keeps moving between steps.
                        if(atrackp_temp==playb_head_position){
                            atrackp_+=5*soundTouch_main.getTempo();
                        }else{
                            atrackp_ = playb_head_position;
                            atrackp_temp = playb_head_position;
                        }
                    }
                    // Set by the delayed resume after a seek. The first poll afterwards records
                    // the current interpolated time as the new base and clears isfirstplay.
                    if(flagPlaybHPostime){
                        latelyPlaybHPostime=atrackp_;
                        flagPlaybHPostime=false;
                        isfirstplay = false;
                    }
                    // Time since the base, plus the seek target, scaled by tempo. Example: a seek
                    // to 6000 ms at tempo 1.5 stores latelyseektotime 4000; with base 10000 and
                    // atrackp_ 12000, the result is (12000 - (10000 - 4000)) * 1.5 = 9000.
                    getSampleTime = String.valueOf((atrackp_-(latelyPlaybHPostime-latelyseektotime))*soundTouch_main.getTempo());
                }catch (Exception e){
                }
            }
            // The sleep also runs while rel is false, so a paused player keeps polling without
            // updating anything.
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {

            }
        }
    }

    /**
     * Registers a listener whose callbacks do nothing, and sets a marker at 441000 frames, which
     * is ten seconds at 44100 Hz.
     */
    public void startPlayback() {
        audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioTrack track) {
            }

            @Override
            public void onPeriodicNotification(AudioTrack track) {

            }
        });
        long halfsecond = 441000;
        audioTrack.setNotificationMarkerPosition((int) halfsecond);
    }

    /**
     * Consumer loop for mixqueue. In each round while rel is true, it picks a route from pitch,
     * tempo and the tags in onlist, then writes PCM to audioTrack. take() blocks until a producer
     * offers a chunk, and an exception ends only the current round.
     */
    public void trackThread(){
        try {
        List<String> sbmixList = new ArrayList<String>();
        while(!eosReceived) {
            if(rel) {
                try {
                    // onlist is re-read every round, so a setMixVol change applies from the next
                    // chunk.
                    String[] jlist_split = onlist.split("\\|");
                    List<String> mixList_temp = new ArrayList<String>(Arrays.asList(jlist_split));
                    List<String> mixList = mixList_temp;
                    if (mixqueue != null && audioTrack!=null) {
                        List<String> mixList_xzy = new ArrayList<String>();
                        int ng = 0;
                        for (int i = 0; i < mixList.size(); i++) {
                            String nt = mixList.get(i);
                            // An entry whose "_01", "_10" or "_09" tag appears after its first
                            // character joins the grouped set. For onlist "3_01|5|16_09", ng is 2
                            // and mixList keeps only "5".
                            if (nt.indexOf("_01") > 0 || nt.indexOf("_10") > 0 || nt.indexOf("_09") > 0) {
                                ng++;
                                mixList_xzy.add(nt);
                            }
                        }
                        for (int m = 0; m < mixList_xzy.size(); m++) {
                            mixList.remove(mixList_xzy.get(m));
                        }
                        // Works while chunks are queued or while soundTouch_main still holds
                        // processed output.
                        if (mixqueue.size() > 0 || soundTouch_main.availableOutputSize()>0) {

                            long l = System.nanoTime();
                            long millisecondts = System.currentTimeMillis();
                            // Split route. It needs a shifted pitch, at least one grouped entry,
                            // and n_frame of at least 26; on this path that means the three extra
                            // SoundTouch instances exist.
                            if (soundTouch_main.getPitch() != 0 && ng != 0 && !(n_frame < 26)) {
                                if (soundTouch_main.getPitch() != 0 && ng > 0 && mixList.size() >= 1) {
                                    // 3840 * 12 = 46080. New input is added only while mixmain
                                    // reports less output than this, so its backlog stays bounded
                                    // while the reads below continue.
                                    if (soundTouch_mixmain.availableOutputSize()<3840*12) {
                                        // The MP3 producer fills both queues in the same round
                                        // under the matching condition, so these two takes pair
                                        // chunks from one round.
                                        byte[] temp = mixqueue.take();
                                        soundTouch_other.putSamples(temp);
                                        byte[] p = mixqueue_dr.take();
                                        soundTouch_dr.putSamples(p);
                                        // The receive buffers are a fixed 4608 bytes. Bytes beyond
                                        // the count that receive returns stay zero and are mixed
                                        // as silence.
                                        byte[] sd = new byte[4608];
                                        int sv = soundTouch_other.receive(sd);
                                        byte[] sddr = new byte[4608];
                                        int svdr = soundTouch_dr.receive(sddr);
                                        // The mix is skipped only when neither pipeline returned
                                        // any samples.
                                        if (!(sv == 0 && svdr == 0)) {
                                            byte[] dr_dos = mixRawAudioBytes_DR(new byte[][]{sd,sddr},tracktone_onff_);
                                            soundTouch_mixmain.putSamples(dr_dos);
                                        }
                                    }
                                    // mixmain's output is read even in rounds that added no input,
                                    // so its backlog keeps draining.
                                    byte[] sdm = new byte[4608];
                                    int svm = soundTouch_mixmain.receive(sdm);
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
                                // Tempo 1 and no pitch shift: chunks go straight to the AudioTrack
                                // and bypass SoundTouch.
                                if (soundTouch_main.getTempo() == 1.0f && soundTouch_main.getPitch() == 0f) {
                                    byte[] temp = mixqueue.take();
                                    if (audioTrack != null && temp != null) {
                                        f++;
                                        audioTrack.write(temp, 0, temp.length);
                                    }
                                } else {
                                    // Tempo or pitch has changed, so chunks pass through
                                    // soundTouch_main, with the same 46080 input limit as the
                                    // split route.
                                    if(audioTrack!=null) {
                                        if (soundTouch_main.availableOutputSize() < 3840 * 12) {
                                            byte[] temp = mixqueue.take();
                                            soundTouch_main.putSamples(temp);
                                        }
                                        byte[] sdo = new byte[4608];
                                        int svo = soundTouch_main.receive(sdo);
                                        if(svo!=0) {
                                            f++;
                                            audioTrack.write(sdo, 0, svo);
                                        }
                                    }
                                }
                            }

                            // Round duration in ms, including any blocking take and AudioTrack
                            // write. A 700 ms round sets wirtedelaytime to 700; a 300 ms round
                            // leaves it unchanged.
                            long widt_long = (System.nanoTime() - l) / 1000000;

                            if (widt_long > 550) {
                                wirtedelaytime = widt_long;
                            }

                        }
                        // bufferindex counts rounds that ran while the AudioTrack had not yet
                        // moved past frame 0.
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

    /**
     * Creates and starts a 44100 Hz stereo 16-bit streaming AudioTrack. Each producer calls it
     * before setting rel, so the consumer threads find audioTrack ready once rel is true.
     */
    public void initAudioTrack(){

        // From here on, channel holds the stereo mask, not a count.
        channel = AudioFormat.CHANNEL_OUT_STEREO;

        // If getMinBufferSize returns 7056 bytes, the buffer is 14112 bytes and playdelaytimems
        // becomes 14112 / 176400 * 1000 = 80 ms.
        playerbuffersize = AudioTrack.getMinBufferSize(44100, channel, AudioFormat.ENCODING_PCM_16BIT)*buffsizeint;

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,44100, channel,AudioFormat.ENCODING_PCM_16BIT,
                playerbuffersize, AudioTrack.MODE_STREAM);
        // 44100 Hz * 2 channels * 2 bytes per sample
        playdelaytimems = (int) (((double) (playerbuffersize) / (44100 * 4)) * 1000);
        sessionId = audioTrack.getAudioSessionId();
        // play is called before any data is written, so trackThread's writes go straight to
        // output.
        audioTrack.play();
    }


    /**
     * Producer for the MP3 path. Each round decodes one frame from every open bitstream. When
     * track 16 yields a frame, the chunks named in onlist are mixed into mixqueue, and also into
     * mixqueue_dr on the split pitch route. Runs on the thread that startPlay started, until
     * eosReceived.
     */
    public void Mp3DecoderAndPlay() {

        // initAudioTrack runs on this thread, so audioTrack is null until the producer reaches
        // this point.
        initAudioTrack();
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


        // Opens the output gate for both consumer threads and the producer gate for this loop.
        rel = true;
        maintheadrel2 = true;

        while (!eosReceived) {
            // The decoding below is held while seekto_ runs (maintheadrel2 false) or while
            // mixqueue holds more than 12 chunks; the loop then repeats without sleeping.
            isin = "1";

            //播放控制管理
            if (maintheadrel2 == true && mixqueue.size() <=  (this.ybint - 2)) {
                byte[] chunk = null;

                try {

                    // audioTrack is null after releaseAll, which stops decoding even before the
                    // loop sees eosReceived.
                    if (audioTrack != null) {

                        //单音轨播放
                        if (bitstream_t1 != null) {
                            // readFrame returns null at the end of this stream. The track is then
                            // skipped, and chunk11 keeps its last frame.
                            Header frameHeader = bitstream_t1.readFrame();
                            if (frameHeader != null) {

                                SampleBuffer output = (SampleBuffer) mp3Decoder1.decodeFrame(frameHeader, bitstream_t1);
                                short[] pcm = output.getBuffer();

                                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream( 2048 );
                                // Each 16-bit sample is stored low byte first, the order the
                                // mixing methods read back.
                                for ( short pcmChannelSample : pcm )
                                {
                                    int pcmSample = pcmChannelSample;
                                    byteBuffer.write(pcmSample & 0xff );
                                    byteBuffer.write(pcmSample >> 8 & 0xff );
                                }
                                chunk11 = byteBuffer.toByteArray();
                                byteBuffer.close();

                                output.clear_buffer();
                                output.close();
                                // closeFrame releases this frame so the next readFrame starts
                                // after it; seekto_ uses the same pair to skip frames.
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


                        // Track 9 is decoded last of tracks 1 to 15. The order does not matter,
                        // because mixing waits for track 16 below.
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


                        String midkey=null;

                        // Track 16 sets the pace: a mix is produced only in rounds where it yields
                        // a frame. Tracks longer than track 16 are cut off at its end, and shorter
                        // ones repeat their last frame.
                        if (bitstream_t16 != null) {

                            Header frameHeader = bitstream_t16.readFrame();
                            if (frameHeader == null) {
                                // 16 轨读完，回到开头
                                isplayend = "0";
                                // Rewinds every track with playisend true. Queued chunks stay,
                                // isplayend stays "0", and output pauses until the delayed resume.
                                // The frames other tracks decoded in this round are never mixed.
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
                            byte[] chunk_16 = byteBuffer.toByteArray();
                            byteBuffer.close();

                            output.clear_buffer();
                            output.close();
                            bitstream_t16.closeFrame();

                            // Builds this round's list from onlist: "||" is removed and one
                            // leading "|" is stripped, so "|1|3|16_09" becomes "1|3|16_09".
                            midkey = (onlist).replace("||","");
                            if (!midkey.equals("") && midkey.substring(0, 1).equals("|")) {
                                midkey =midkey.substring(1, midkey.length());
                            }

                            //处理16轨音量，
                            double sett = (double) start_closetime / n_frame;

                            // With start_closetime 3000 and n_frame 26.12245 the threshold is
                            // about 114.84. Frames 0 to 114 play track 16 at 0.99 when ybp_onoff
                            // is "1", and from frame 115 it is set to 0. None of these branches
                            // run once isusersetjpq is true.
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


                            String[] array = midkey.split("\\|");
                            List<String> list = new ArrayList<String>(Arrays.asList(array));

                            List<String> list_01 = new ArrayList<String>();


                            int qq10 = 0;
                            //截取移除
                            for (int yy = 0; yy < list.size(); yy++) {

                                // Same grouping as in trackThread: entries tagged "_01", "_10" or
                                // "_09" go to list_01 and are removed from list.
                                if (list.get(yy).indexOf("_01") > 0
                                        || list.get(yy).indexOf("_10") > 0
                                        || list.get(yy).indexOf("_09") > 0) {
                                    qq10 += 1;
                                    list_01.add(list.get(yy));
                                }

                            }

                            for (int yy = 0; yy < list_01.size(); yy++) {
                                //截取移除
                                list.remove(list_01.get(yy));
                            }

                            // The condition reduces to a shifted pitch with at least one grouped
                            // entry. Otherwise every entry is mixed together in the last branch.
                            if (soundTouch_main.getPitch() != 0 &&
                                    (soundTouch_main.getPitch() == 0 || qq10 != 0)) {

                                // Only grouped entries: one mix goes to mixqueue, and trackThread
                                // writes it without SoundTouch.
                                if (qq10 > 0 && list.size() == 0) {

                                    byte[][] yy1_track_all = new byte[qq10][];

                                    HashMap<String, byte[]> tracks = new HashMap<>();

                                    for (int yy = 0; yy < list_01.size(); yy++) {
                                        String s_ = list_01.get(yy);
                                        // The key is the text before the first "_": "3_01" gives
                                        // "3" and a bare "9" gives "9". Names outside 1 to 16 add
                                        // nothing to the map.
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
                                    // mixRawAudioBytes_track_all returns null for an empty map,
                                    // and offering null to a LinkedBlockingQueue throws
                                    // NullPointerException. The catch below prints it, nothing is
                                    // queued, and curr_mix_fream is not advanced.
                                    chunk = mixRawAudioBytes_track_all(tracks, tracktone_onff_);
                                    mixqueue.offer(chunk);

                                } else {

                                    // Mixed route: the non-grouped entries go to mixqueue and the
                                    // grouped ones to mixqueue_dr, one chunk each, so trackThread
                                    // can pitch-shift them through separate SoundTouch instances.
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
                                    // The grouped mix goes to mixqueue_dr, and trackThread takes
                                    // it in the same round as the chunk above.
                                    chunk = mixRawAudioBytes_track_all(tracks_dr, "1");
                                    mixqueue_dr.offer(chunk);
                                }

                            } else {

                                // No split: every entry, grouped or not, is mixed into one chunk.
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

                            // Advances only after a mix has been queued.
                            curr_mix_fream += 1;
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

  /**
   * Producer for the AAC path. Each round takes an input buffer from track 16 first, feeds one
   * compressed sample to every decoder that has a free buffer, collects at most one output per
   * decoder, and mixes when track 16 yields output. Runs until eosReceived on the thread that
   * startPlay started.
   */
  public void AACDecoderAndPlay() {
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo2 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo3 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo4 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo5 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo6 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo7 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo8 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo9 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo10 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo11 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo12 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo13 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo14 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo15 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo16 = new MediaCodec.BufferInfo();
    // Creates the AudioTrack on this thread before rel is set.
    initAudioTrack();
    rel = true;
    maintheadrel2 = true;
    // Set once track 16's end of input is queued; the rounds then go on without input until its
    // output ends.
    boolean inputEnded16 = false;
    while (!eosReceived) {
      isin = "1";
      // 混音队列已满时跳过本轮解码
      if (this.mixqueue.size() > (ybint - 2)) {
        // With ybint 14, the round is skipped while more than 12 chunks wait. The loop repeats
        // without sleeping until trackThread takes one.
        continue;
      }
      try {
            // seekto_ clears maintheadrel2 while the extractors are being moved.
            if (!maintheadrel2) {
              continue;
            }
            int inputIndex = -1;
            int inputIndex2 = -1;
            int inputIndex3 = -1;
            int inputIndex4 = -1;
            int inputIndex5 = -1;
            int inputIndex6 = -1;
            int inputIndex7 = -1;
            int inputIndex8 = -1;
            int inputIndex9 = -1;
            int inputIndex10 = -1;
            int inputIndex11 = -1;
            int inputIndex12 = -1;
            int inputIndex13 = -1;
            int inputIndex14 = -1;
            int inputIndex15 = -1;
            int inputIndex16 = -1;
            ByteBuffer inputBuffer = null;
            ByteBuffer inputBuffer2 = null;
            ByteBuffer inputBuffer3 = null;
            ByteBuffer inputBuffer4 = null;
            ByteBuffer inputBuffer5 = null;
            ByteBuffer inputBuffer6 = null;
            ByteBuffer inputBuffer7 = null;
            ByteBuffer inputBuffer8 = null;
            ByteBuffer inputBuffer9 = null;
            ByteBuffer inputBuffer10 = null;
            ByteBuffer inputBuffer11 = null;
            ByteBuffer inputBuffer12 = null;
            ByteBuffer inputBuffer13 = null;
            ByteBuffer inputBuffer14 = null;
            ByteBuffer inputBuffer15 = null;
            ByteBuffer inputBuffer16 = null;

            if (mDecoder16 != null) {
              inputIndex16 = mDecoder16.dequeueInputBuffer(TIMEOUT_US_OUT);
            }
            // Only track 16's input index gates the round, and it is taken first. If mDecoder16 has
            // no free input buffer within TIMEOUT_US_OUT, the whole round restarts before any other
            // decoder's buffer is taken. With mDecoder16 null, inputIndex16 stays -1 and no round
            // ever gets past here. Together with mixing only on track-16 output, this makes track
            // 16 set the pace for every other track. After its end of input no gate applies, so
            // the last frames are drained.
            if (inputIndex16 < 0 && !inputEnded16) {
              continue;
            }
            // The other decoders are asked for input buffers only after track 16 has one, or after
            // its input has ended. Each request waits up to TIMEOUT_US_OUT.
            if (mDecoder != null) {
              inputIndex = mDecoder.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder2 != null) {
              inputIndex2 = mDecoder2.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder3 != null) {
              inputIndex3 = mDecoder3.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder4 != null) {
              inputIndex4 = mDecoder4.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder5 != null) {
              inputIndex5 = mDecoder5.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder6 != null) {
              inputIndex6 = mDecoder6.dequeueInputBuffer(TIMEOUT_US_OUT);
            }


            if (mDecoder7 != null) {
              inputIndex7 = mDecoder7.dequeueInputBuffer(TIMEOUT_US_OUT);
            }
            if (mDecoder_end != null) {
              inputIndex8 = mDecoder_end.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder9 != null) {
              inputIndex9 = mDecoder9.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder10 != null) {
              inputIndex10 = mDecoder10.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder11 != null) {
              inputIndex11 = mDecoder11.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder12 != null) {
              inputIndex12 = mDecoder12.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder13 != null) {
              inputIndex13 = mDecoder13.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder14 != null) {
              inputIndex14 = mDecoder14.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder15 != null) {
              inputIndex15 = mDecoder15.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            //=-=============上面是取索引
            if (mDecoder != null && inputIndex >= 0) {
              // getInputBuffer returns the codec's cleared, writable buffer for this index.
              inputBuffer = mDecoder.getInputBuffer(inputIndex);
            }

            if (mDecoder2 != null && inputIndex2 >= 0) {
              inputBuffer2 = mDecoder2.getInputBuffer(inputIndex2);
            }
            if (mDecoder3 != null && inputIndex3 >= 0) {
              inputBuffer3 = mDecoder3.getInputBuffer(inputIndex3);
            }
            if (mDecoder4 != null && inputIndex4 >= 0) {
              inputBuffer4 = mDecoder4.getInputBuffer(inputIndex4);
            }
            if (mDecoder5 != null && inputIndex5 >= 0) {
              inputBuffer5 = mDecoder5.getInputBuffer(inputIndex5);
            }
            if (mDecoder6 != null && inputIndex6 >= 0) {
              inputBuffer6 = mDecoder6.getInputBuffer(inputIndex6);
            }
            if (mDecoder7 != null && inputIndex7 >= 0) {
              inputBuffer7 = mDecoder7.getInputBuffer(inputIndex7);
            }
            if (mDecoder_end != null && inputIndex8 >= 0) {
              inputBuffer8 = mDecoder_end.getInputBuffer(inputIndex8);
            }
            if (mDecoder9 != null && inputIndex9 >= 0) {
              inputBuffer9 = mDecoder9.getInputBuffer(inputIndex9);
            }
            if (mDecoder10 != null && inputIndex10 >= 0) {
              inputBuffer10 = mDecoder10.getInputBuffer(inputIndex10);
            }
            if (mDecoder11 != null && inputIndex11 >= 0) {
              inputBuffer11 = mDecoder11.getInputBuffer(inputIndex11);
            }
            if (mDecoder12 != null && inputIndex12 >= 0) {
              inputBuffer12 = mDecoder12.getInputBuffer(inputIndex12);
            }
            if (mDecoder13 != null && inputIndex13 >= 0) {
              inputBuffer13 = mDecoder13.getInputBuffer(inputIndex13);
            }
            if (mDecoder14 != null && inputIndex14 >= 0) {
              inputBuffer14 = mDecoder14.getInputBuffer(inputIndex14);
            }
            if (mDecoder15 != null && inputIndex15 >= 0) {
              inputBuffer15 = mDecoder15.getInputBuffer(inputIndex15);
            }
            if (mDecoder16 != null && inputIndex16 >= 0) {
              inputBuffer16 = mDecoder16.getInputBuffer(inputIndex16);
            }

            // -1 means no sample this round; readSampleData also returns -1 once its track has
            // ended.
            int sampleSize = -1;
            int sampleSize2 = -1;
            int sampleSize3 = -1;
            int sampleSize4 = -1;
            int sampleSize5 = -1;
            int sampleSize6 = -1;
            int sampleSize7 = -1;
            int sampleSize8 = -1;
            int sampleSize9 = -1;
            int sampleSize10 = -1;
            int sampleSize11 = -1;
            int sampleSize12 = -1;
            int sampleSize13 = -1;
            int sampleSize14 = -1;
            int sampleSize15 = -1;
            int sampleSize16 = -1;

            if (mExtractor != null && inputIndex >= 0) {
              sampleSize = mExtractor.readSampleData(inputBuffer, 0);
            }

            if (mExtractor2 != null && inputIndex2 >= 0) {
              sampleSize2 = mExtractor2.readSampleData(inputBuffer2, 0);
            }
            if (mExtractor3 != null && inputIndex3 >= 0) {
              sampleSize3 = mExtractor3.readSampleData(inputBuffer3, 0);
            }
            if (mExtractor4 != null && inputIndex4 >= 0) {
              sampleSize4 = mExtractor4.readSampleData(inputBuffer4, 0);
            }
            if (mExtractor5 != null && inputIndex5 >= 0) {
              sampleSize5 = mExtractor5.readSampleData(inputBuffer5, 0);
            }
            if (mExtractor6 != null && inputIndex6 >= 0) {
              sampleSize6 = mExtractor6.readSampleData(inputBuffer6, 0);
            }
            if (mExtractor7 != null && inputIndex7 >= 0) {
              sampleSize7 = mExtractor7.readSampleData(inputBuffer7, 0);
            }
            if (mExtractor8 != null && inputIndex8 >= 0) {
              sampleSize8 = mExtractor8.readSampleData(inputBuffer8, 0);
            }
            if (mExtractor9 != null && inputIndex9 >= 0) {
              sampleSize9 = mExtractor9.readSampleData(inputBuffer9, 0);
            }
            if (mExtractor10 != null && inputIndex10 >= 0) {
              sampleSize10 = mExtractor10.readSampleData(inputBuffer10, 0);
            }
            if (mExtractor11 != null && inputIndex11 >= 0) {
              sampleSize11 = mExtractor11.readSampleData(inputBuffer11, 0);
            }
            if (mExtractor12 != null && inputIndex12 >= 0) {
              sampleSize12 = mExtractor12.readSampleData(inputBuffer12, 0);
            }
            if (mExtractor13 != null && inputIndex13 >= 0) {
              sampleSize13 = mExtractor13.readSampleData(inputBuffer13, 0);
            }
            if (mExtractor14 != null && inputIndex14 >= 0) {
              sampleSize14 = mExtractor14.readSampleData(inputBuffer14, 0);
            }
            if (mExtractor15 != null && inputIndex15 >= 0) {
              sampleSize15 = mExtractor15.readSampleData(inputBuffer15, 0);
            }
            if (mExtractor16 != null && inputIndex16 >= 0) {
              sampleSize16 = mExtractor16.readSampleData(inputBuffer16, 0);
            }
            // End of input is judged from track 16 alone. Every decoder holding an input buffer
            // then gets an empty one with timestamp 0. Tracks 1 to 7 and mDecoder_end are flagged
            // BUFFER_FLAG_KEY_FRAME, while tracks 9 to 16 are flagged BUFFER_FLAG_END_OF_STREAM.
            // A shorter track that has ended is not fed and keeps its last frame, as on the MP3
            // path.
            if (sampleSize16 < 0) {
              inputEnded16 = true;
              if (mDecoder != null && inputIndex >= 0) {
                mDecoder.queueInputBuffer(inputIndex, 0, 0, 0l, MediaCodec.BUFFER_FLAG_KEY_FRAME);
              }
              if (mDecoder2 != null && inputIndex2 >= 0) {
                mDecoder2.queueInputBuffer(inputIndex2, 0, 0, 0l, MediaCodec.BUFFER_FLAG_KEY_FRAME);
              }
              if (mDecoder3 != null && inputIndex3 >= 0) {
                mDecoder3.queueInputBuffer(inputIndex3, 0, 0, 0l, MediaCodec.BUFFER_FLAG_KEY_FRAME);
              }
              if (mDecoder4 != null && inputIndex4 >= 0) {
                mDecoder4.queueInputBuffer(inputIndex4, 0, 0, 0l, MediaCodec.BUFFER_FLAG_KEY_FRAME);
              }
              if (mDecoder5 != null && inputIndex5 >= 0) {
                mDecoder5.queueInputBuffer(inputIndex5, 0, 0, 0l, MediaCodec.BUFFER_FLAG_KEY_FRAME);
              }

              if (mDecoder6 != null && inputIndex6 >= 0) {
                mDecoder6.queueInputBuffer(inputIndex6, 0, 0, 0l, MediaCodec.BUFFER_FLAG_KEY_FRAME);
              }
              if (mDecoder7 != null && inputIndex7 >= 0) {
                mDecoder7.queueInputBuffer(inputIndex7, 0, 0, 0l, MediaCodec.BUFFER_FLAG_KEY_FRAME);
              }
              if (mDecoder_end != null && inputIndex8 >= 0) {
                mDecoder_end.queueInputBuffer(inputIndex8, 0, 0, 0l, MediaCodec.BUFFER_FLAG_KEY_FRAME);
              }
              if (mDecoder9 != null && inputIndex9 >= 0) {
                mDecoder9.queueInputBuffer(inputIndex9, 0, 0, 0l, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              }
              if (mDecoder10 != null && inputIndex10 >= 0) {
                mDecoder10.queueInputBuffer(inputIndex10, 0, 0, 0l, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              }
              if (mDecoder11 != null && inputIndex11 >= 0) {
                mDecoder11.queueInputBuffer(inputIndex11, 0, 0, 0l, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              }
              if (mDecoder12 != null && inputIndex12 >= 0) {
                mDecoder12.queueInputBuffer(inputIndex12, 0, 0, 0l, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              }

              if (mDecoder13 != null && inputIndex13 >= 0) {
                mDecoder13.queueInputBuffer(inputIndex13, 0, 0, 0l, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              }
              if (mDecoder14 != null && inputIndex14 >= 0) {
                mDecoder14.queueInputBuffer(inputIndex14, 0, 0, 0l, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              }
              if (mDecoder15 != null && inputIndex15 >= 0) {
                mDecoder15.queueInputBuffer(inputIndex15, 0, 0, 0l, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              }

              if (mDecoder16 != null && inputIndex16 >= 0) {
                mDecoder16.queueInputBuffer(inputIndex16, 0, 0, 0l, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              }
            } else {
              //mExtractor是MediaExtractor，MediaExtractor简单点说是读取器，默认情况下，它读取帧是解复用段的。
              // 所以这里mDecoder就是从这个读取器取得帧数据，然后再发送过去
              if (mDecoder != null && inputIndex >= 0 && sampleSize >= 0) {
                //queueInputBuffer()函数表示mDecoder把输入数据inputBuffer塞到输入队列中;
                // getSampleTime是取当前帧的pts，advance()移到下一帧
                mDecoder.queueInputBuffer(inputIndex, 0, sampleSize, mExtractor.getSampleTime(), 0);
                mExtractor.advance();
              }
              if (mDecoder2 != null && inputIndex2 >= 0 && sampleSize2 >= 0) {
                mDecoder2.queueInputBuffer(inputIndex2, 0, sampleSize2, mExtractor2.getSampleTime(), 0);
                mExtractor2.advance();
              }
              if (mDecoder3 != null && inputIndex3 >= 0 && sampleSize3 >= 0) {
                mDecoder3.queueInputBuffer(inputIndex3, 0, sampleSize3, mExtractor3.getSampleTime(), 0);
                mExtractor3.advance();
              }
              if (mDecoder4 != null && inputIndex4 >= 0 && sampleSize4 >= 0) {
                mDecoder4.queueInputBuffer(inputIndex4, 0, sampleSize4, mExtractor4.getSampleTime(), 0);
                mExtractor4.advance();
              }
              if (mDecoder5 != null && inputIndex5 >= 0 && sampleSize5 >= 0) {
                mDecoder5.queueInputBuffer(inputIndex5, 0, sampleSize5, mExtractor5.getSampleTime(), 0);
                mExtractor5.advance();
              }

              if (mDecoder6 != null && inputIndex6 >= 0 && sampleSize6 >= 0) {
                mDecoder6.queueInputBuffer(inputIndex6, 0, sampleSize6, mExtractor6.getSampleTime(), 0);
                mExtractor6.advance();
              }
              if (mDecoder7 != null && inputIndex7 >= 0 && sampleSize7 >= 0) {
                mDecoder7.queueInputBuffer(inputIndex7, 0, sampleSize7, mExtractor7.getSampleTime(), 0);
                mExtractor7.advance();
              }
              if (mDecoder_end != null && inputIndex8 >= 0 && sampleSize8 >= 0) {
                mDecoder_end.queueInputBuffer(inputIndex8, 0, sampleSize8, mExtractor8.getSampleTime(), 0);
                mExtractor8.advance();
              }
              if (mDecoder9 != null && inputIndex9 >= 0 && sampleSize9 >= 0) {
                mDecoder9.queueInputBuffer(inputIndex9, 0, sampleSize9, mExtractor9.getSampleTime(), 0);
                mExtractor9.advance();
              }
              if (mDecoder10 != null && inputIndex10 >= 0 && sampleSize10 >= 0) {
                mDecoder10.queueInputBuffer(inputIndex10, 0, sampleSize10, mExtractor10.getSampleTime(), 0);
                mExtractor10.advance();
              }
              if (mDecoder11 != null && inputIndex11 >= 0 && sampleSize11 >= 0) {
                mDecoder11.queueInputBuffer(inputIndex11, 0, sampleSize11, mExtractor11.getSampleTime(), 0);
                mExtractor11.advance();
              }
              if (mDecoder12 != null && inputIndex12 >= 0 && sampleSize12 >= 0) {
                mDecoder12.queueInputBuffer(inputIndex12, 0, sampleSize12, mExtractor12.getSampleTime(), 0);
                mExtractor12.advance();
              }
              if (mDecoder13 != null && inputIndex13 >= 0 && sampleSize13 >= 0) {
                mDecoder13.queueInputBuffer(inputIndex13, 0, sampleSize13, mExtractor13.getSampleTime(), 0);
                mExtractor13.advance();
              }
              if (mDecoder14 != null && inputIndex14 >= 0 && sampleSize14 >= 0) {
                mDecoder14.queueInputBuffer(inputIndex14, 0, sampleSize14, mExtractor14.getSampleTime(), 0);
                mExtractor14.advance();
              }
              if (mDecoder15 != null && inputIndex15 >= 0 && sampleSize15 >= 0) {
                mDecoder15.queueInputBuffer(inputIndex15, 0, sampleSize15, mExtractor15.getSampleTime(), 0);
                mExtractor15.advance();
              }
              // Reached only when sampleSize16 is 0 or more, which requires a valid inputIndex16,
              // so the index needs no check here.
              if (mDecoder16 != null) {
                mDecoder16.queueInputBuffer(inputIndex16, 0, sampleSize16, mExtractor16.getSampleTime(), 0);
                mExtractor16.advance();
              }
            }

            // ===============上面是把音频数据塞到输入缓冲区里
            // ===============下面是解码

            if (mDecoder2 != null) {
              // Output side: each decoder is polled once per round, waiting up to TIMEOUT_US. A
              // real buffer index replaces that track's chunk with a fresh copy.
              int outIndex = mDecoder2.dequeueOutputBuffer(bufferInfo2, TIMEOUT_US);
              switch (outIndex) {
                // Status codes carry no data and leave chunk22 unchanged.
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder2.getOutputBuffer(outIndex);
                  // Copies bufferInfo2.size bytes, starting at the buffer's current position.
                  byte[] outData = new byte[bufferInfo2.size];
                  buffer.get(outData);
                  chunk22 = outData;
                  buffer.clear();

                  try {
                    // The buffer goes back to the codec only after its bytes have been copied.
                    // render is false, since the codec was configured without a surface.
                    mDecoder2.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder3 != null) {
              int outIndex = mDecoder3.dequeueOutputBuffer(bufferInfo3, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder3.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo3.size];
                  buffer.get(outData);
                  chunk33 = outData;
                  buffer.clear();

                  try {
                    mDecoder3.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder4 != null) {
              int outIndex = mDecoder4.dequeueOutputBuffer(bufferInfo4, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder4.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo4.size];
                  buffer.get(outData);
                  chunk44 = outData;
                  buffer.clear();

                  try {
                    mDecoder4.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder5 != null) {
              int outIndex = mDecoder5.dequeueOutputBuffer(bufferInfo5, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder5.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo5.size];
                  buffer.get(outData);
                  chunk55 = outData;
                  buffer.clear();

                  try {
                    mDecoder5.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder6 != null) {
              int outIndex = mDecoder6.dequeueOutputBuffer(bufferInfo6, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder6.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo6.size];
                  buffer.get(outData);
                  chunk66 = outData;
                  buffer.clear();

                  try {
                    mDecoder6.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder7 != null) {
              int outIndex = mDecoder7.dequeueOutputBuffer(bufferInfo7, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder7.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo7.size];
                  buffer.get(outData);
                  chunk77 = outData;

                  buffer.clear();
                  try {
                    mDecoder7.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }
            if (mDecoder != null) {
              int outIndex = mDecoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  // 10000μs = 10ms没有取到数据
                  break;

                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;

                default:
                  //dequeueOutputBuffer 获取解码好的数据,
                  ByteBuffer buffer = mDecoder.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo.size];
                  buffer.get(outData);
                  chunk11 = outData;

                  buffer.clear();

                  try {
                    mDecoder.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder_end != null) {
              int outIndex = mDecoder_end.dequeueOutputBuffer(bufferInfo8, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder_end.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo8.size];
                  buffer.get(outData);
                  chunk88 = outData;

                  buffer.clear();
                  try {
                    mDecoder_end.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder10 != null) {
              int outIndex = mDecoder10.dequeueOutputBuffer(bufferInfo10, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder10.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo10.size];
                  buffer.get(outData);
                  chunk_10 = outData;

                  buffer.clear();
                  try {
                    mDecoder10.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder11 != null) {
              int outIndex = mDecoder11.dequeueOutputBuffer(bufferInfo11, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder11.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo11.size];
                  buffer.get(outData);
                  chunk_11 = outData;

                  buffer.clear();

                  try {
                    mDecoder11.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder12 != null) {
              int outIndex = mDecoder12.dequeueOutputBuffer(bufferInfo12, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder12.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo12.size];
                  buffer.get(outData);
                  chunk_12 = outData;

                  buffer.clear();

                  try {
                    mDecoder12.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder13 != null) {
              int outIndex = mDecoder13.dequeueOutputBuffer(bufferInfo13, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder13.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo13.size];
                  buffer.get(outData);
                  chunk_13 = outData;

                  buffer.clear();

                  try {
                    mDecoder13.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder14 != null) {
              int outIndex = mDecoder14.dequeueOutputBuffer(bufferInfo14, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder14.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo14.size];
                  buffer.get(outData);
                  chunk_14 = outData;

                  buffer.clear();
                  try {
                    mDecoder14.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder15 != null) {
              int outIndex = mDecoder15.dequeueOutputBuffer(bufferInfo15, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder15.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo15.size];
                  buffer.get(outData);
                  chunk_15 = outData;

                  buffer.clear();

                  try {
                    mDecoder15.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder9 != null) {
              int outIndex = mDecoder9.dequeueOutputBuffer(bufferInfo9, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder9.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo9.size];
                  buffer.get(outData);
                  chunk_99 = outData;

                  buffer.clear();

                  try {
                    mDecoder9.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            // Track 16 is polled last, and only its output triggers a mix, so every other track
            // contributes its latest chunk.
            if (mDecoder16 != null) {
              int outIndex = mDecoder16.dequeueOutputBuffer(bufferInfo16, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder16.getOutputBuffer(outIndex);
                  // outData stays local and is passed straight into the mix as track 16.
                  byte[] outData = new byte[bufferInfo16.size];
                  buffer.get(outData);
                  buffer.clear();

                  try {
                    if (mDecoder16 != null) {
                      mDecoder16.releaseOutputBuffer(outIndex, false);
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  // 16 轨读完，回到开头: as on the MP3 path, isplayend becomes "0" and playback is
                  // sought to "0". The decoders are flushed so that they take input again.
                  if ((bufferInfo16.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // flush drops every pending input and output buffer of each decoder, including
                    // input buffers dequeued in earlier rounds and never queued.
                    for (MediaCodec codec : new MediaCodec[]{mDecoder, mDecoder2, mDecoder3, mDecoder4, mDecoder5, mDecoder6, mDecoder7, mDecoder_end,
                        mDecoder9, mDecoder10, mDecoder11, mDecoder12, mDecoder13, mDecoder14, mDecoder15, mDecoder16}) {
                      if (codec != null) {
                        codec.flush();
                      }
                    }
                    // Re-enables the track 16 input gate for the new pass.
                    inputEnded16 = false;
                    isplayend = "0";
                    seekto_("0", true);
                    // Leaves the switch without mixing the end-of-stream buffer.
                    break;
                  }

                  // Works on a copy of onlist. onlist itself is changed only by startPlay,
                  // setMixVol and updateisplaytestp.
                  String onlist_ = onlist.replace("2222", "|").replace("||", "");
                  if (!onlist_.equals("")) {
                    if (onlist_.substring(0, 1).equals("|")) {
                      onlist_ = onlist_.substring(1, onlist_.length());
                    }
                  }

                  // 混音帧数未到 start_closetime 对应的帧数前加入 16_09，之后除非 getByUser_jpq() 为真否则去掉
                  if (curr_mix_fream < start_closetime / n_frame) {
                    // With start_closetime 2322 and n_frame 23.22 the threshold is 100, so mixes 0
                    // to 99 include track 16 even if the list had dropped it.
                    if (!onlist_.contains("16_09")) {
                      onlist_ = onlist_ + "|16_09";
                    }
                  } else if (!getByUser_jpq()) {
                    // getByUser_jpq() is false in this branch, so the test keeps "16_09" only when
                    // it is the entire list; track 16 alone then stays audible.
                    if (!onlist_.equals("16_09") || getByUser_jpq()) {
                      // "1|16_09|3" becomes "1|3".
                      onlist_ = onlist_.replaceAll("\\|16_09", "").replaceAll("16_09\\|", "");
                    }
                  }

                  String[] cc = onlist_.split("\\|");
                  HashMap<String, byte[]> haps8 = new HashMap<String, byte[]>();
                  for (int i = 0; i < cc.length; i++) {
                    String rep = cc[i].split("\\|")[0];
                    String re1 = rep.split("_")[0];
                    if (re1.equals("1")) {
                      haps8.put("1", chunk11);
                    } else if (re1.equals("2")) {
                      haps8.put("2", chunk22);
                    } else if (re1.equals("3")) {
                      haps8.put("3", chunk33);
                    } else if (re1.equals("4")) {
                      haps8.put("4", chunk44);
                    } else if (re1.equals("5")) {
                      haps8.put("5", chunk55);
                    } else if (re1.equals("6")) {
                      haps8.put("6", chunk66);
                    } else if (re1.equals("7")) {
                      haps8.put("7", chunk77);
                    } else if (re1.equals("8")) {
                      haps8.put("8", chunk88);
                    } else if (re1.equals("10")) {
                      haps8.put("10", chunk_10);
                    } else if (re1.equals("11")) {
                      haps8.put("11", chunk_11);
                    } else if (re1.equals("12")) {
                      haps8.put("12", chunk_12);
                    } else if (re1.equals("13")) {
                      haps8.put("13", chunk_13);
                    } else if (re1.equals("14")) {
                      haps8.put("14", chunk_14);
                    } else if (re1.equals("15")) {
                      haps8.put("15", chunk_15);
                    } else if (re1.equals("16")) {
                      // Track 16 comes from this round's outData, not from a field.
                      haps8.put("16", outData);
                    } else if (re1.equals("9")) {
                      haps8.put("9", chunk_99);
                    }

                  }
                  byte[] mixRawAudioBytes = mixRawAudioBytes_track_all(haps8, tracktone_onff_);

                  // A null mix result makes offer throw NullPointerException, which the outer
                  // catch prints. That round then adds nothing, and curr_mix_fream stays where it
                  // was.
                  this.mixqueue.offer(mixRawAudioBytes);
                  curr_mix_fream += 1;

                  break;
              }
            }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

    /**
     * Signals every loop to stop and frees all resources at once. Unlike stoprelease, it lets an
     * exception from releaseAll reach the caller.
     */
    public void setEosReceived(){
        eosReceived=true;
        releaseAll();

    }

    /**
     * Same as setEosReceived, but prints exceptions from releaseAll instead of throwing them.
     * startPlay uses it when opening a source fails.
     */
    public void stoprelease(){
        eosReceived=true;
        try {
            releaseAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Stops output only. userisplaying keeps its value, so a pending delayed resume from seekto_
     * restarts playback.
     */
    public  void syspause(){
        rel=false;

    }
    /**
     * User pause: besides stopping output, it clears userisplaying, so no delayed resume restarts
     * playback.
     */
    public  void pause(){
        rel=false;
        userisplaying =false;

    }
    public  void resume() {
        rel=true;
        userisplaying =true;
    }
    /**
     * Moves every track to getSampleTime, given in ms. It holds output and the producers, clears
     * the SoundTouch buffers and queues unless playisend is true, then repositions the extractors
     * or rebuilds the bitstreams. Finally it releases the producers and starts a thread that
     * resumes output after wirtedelaytime. The producers call it with "0" and true when track 16
     * ends; setTempo, setPitchSemi and setMixVol call it with the current time and false.
     */
    public void seekto_(String getSampleTime, boolean playisend){

        // The reported time jumps to the target at once. currtimeThread overwrites it again once
        // rel is true.
        this.getSampleTime = getSampleTime;

        // With playisend true, isplayend is left at "0", so getisplayend still reports "0" after
        // the rewind.
        if(playisend==false) {
            isplayend = "1";
        }

        syspause();

        // A seek to 6000 ms at tempo 1.5 stores 4000.
        latelyseektotime =  Double.parseDouble(getSampleTime)*(1/soundTouch_main.getTempo());


        long starttime_ = SysTool.getCurrentTimestamp();
        intimesee_ = getSampleTime;
        // Producers start no new decode round until this flag is set again below.
        maintheadrel2 = false;
        seektostamp = Double.parseDouble(getSampleTime);
        Double mseektostamp = Double.parseDouble(decimalFormat.format(seektostamp));
        // Three-decimal rounding, then ms to µs for MediaExtractor: "5000" becomes 5000.000 and
        // then 5000000.
        Double inmtoststp = (mseektostamp * 1000);//毫妙


        if (playisend == false) {

            if (soundTouch_mixmain != null) {
                soundTouch_mixmain.clear();
            }
            if (soundTouch_main != null) {
                soundTouch_main.clear();
            }

            if (soundTouch_dr != null) {
                soundTouch_dr.clear();
            }
            if (soundTouch_other != null) {
                soundTouch_other.clear();
            }


            // Discards mixes made for the old position, so trackThread resumes from the target.
            mixqueue.clear();
            if (mixqueue_dr != null) {
                mixqueue_dr.clear();
            }


            // The target in frames at the current tempo: 5000 / (26.12245 * 1) is about 191.41.
            f = (seektostamp / (n_frame*soundTouch_main.getTempo()   ));


        }

        // Target frame index, rounded half-even: 5000 / 26.12245, about 191.41, gives 191.
        double thinteret= (Double.parseDouble(decimalFormat_.format((Double.parseDouble(getSampleTime) / n_frame))));

        curr_mix_fream= thinteret;


        // n_frame is below 26 only on the AAC path, where the extractors seek; otherwise the MP3
        // bitstreams are rebuilt.
        if(n_frame <26) {
            // seekTo takes microseconds. With SEEK_TO_CLOSEST_SYNC the extractor lands on the sync
            // sample nearest the target.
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


                // Each MP3 track is rewound by building a new Bitstream over its in-memory copy
                // and a new Decoder. thinteret frames are then read and closed without decoding,
                // so the next readFrame returns the target frame. The cost grows with the target:
                // 191 frame reads per track for 5000 ms.
                if (bitstream_t1 != null) {

                    mp3Decoder1 = new Decoder();
                    InputStream inputstream = new ByteArrayInputStream(arByte_JLayer_new_t1);
                    bitstream_t1 = new Bitstream(inputstream);
                    inputstream.close();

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

        // Producers may refill the queue right away; output stays paused until the delayed thread
        // below runs.
        maintheadrel2 = true;


        long endtime = SysTool.getCurrentTimestamp();
        decodetime = endtime-starttime_;


        // An earlier pending resume is interrupted while it sleeps, and its empty catch swallows
        // the interruption. Only the newest seek therefore resumes output.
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
                    // During this wait (550 ms or more) the producers, already released above, can
                    // refill mixqueue before output restarts.
                    Thread.sleep(wirtedelaytime);
                    // Tells currtimeThread to take a new time base on its next poll.
                    flagPlaybHPostime=true;

                    // If the user paused during the wait, output stays stopped.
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
    /**
     * Every non-empty mix list gets "|16_09" appended before the comparisons below; an empty one
     * mutes playback.
     */
    public void setMixVol(String mixarray) {

         if (!"".equals(mixarray)) {
             mixarray = mixarray+"|16_09";
         }


        // Both branches apply whenever pitch is shifted, whatever the tempo. The current time is
        // sought again with playisend false, which clears the SoundTouch buffers and both queues.
        if(soundTouch_main.getPitch() != 0 && soundTouch_main.getTempo() != 1){
            seekto_(getSampleTime, false);
        }else  if(soundTouch_main.getPitch() != 0) {

            seekto_(getSampleTime, false);
        }
        if("".equals(mixarray)){


            // An empty list mutes output and leaves onlist unchanged, so the producers keep mixing
            // the previous list silently.
            audioTrack.setVolume(0);
            isplaytestp=true;

        }

        else{

            if("16_09".equals(mixarray)){


                if(soundTouch_main.getPitch() != 0){
                    openVol(300);
                }else{
                    audioTrack.setVolume(1);
                }

                onlist= mixarray;
            }else{

                onlist= mixarray;
                // With pitch shifted, openVol mutes for 300 ms and then restores full volume;
                // otherwise the volume goes to 1 at once.
                if(soundTouch_main.getPitch() != 0){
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

        // Returns formatstr, the text of a track-9 format, not a duration. It is null until some
        // instance's startPlay scans a non-MP3 track 9.
        return  formatstr;
    }




    /**
     * Stops and frees every codec, extractor, the AudioTrack, the audio effects and the SoundPool,
     * clears both queues, and nulls each field. Only the bitstream, JLayer decoder and SoundPool
     * steps are inside the try, so an exception from an earlier step reaches the caller.
     */
    public void releaseAll() {
        // 释放MediaCodec解码器资源
        if (mDecoder != null) {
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
            // Extractors are released only after all decoders have been stopped and released.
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
            // After this, audioTrack is null. openVol and adudiovolof swallow the resulting
            // exception, while setMixVol and setMute would throw it.
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        // Each SoundTouch is cleared and flushed before its reference is dropped.
        if (soundTouch_main != null) {
            soundTouch_main.clear();
            soundTouch_main.flush();
            // 释放SoundTouch资源
            soundTouch_main=null;
        }
        if (soundTouch_dr != null) {
            soundTouch_dr.clear();
            soundTouch_dr.flush();
            // 释放SoundTouch资源
            soundTouch_dr=null;
        }
        if (soundTouch_other != null) {
            soundTouch_other.clear();
            soundTouch_other.flush();
            // 释放SoundTouch资源
            soundTouch_other=null;
        }
        if (soundTouch_mixmain != null) {
            soundTouch_mixmain.clear();
            soundTouch_mixmain.flush();
            // 释放SoundTouch资源
            soundTouch_mixmain=null;
        }
        if (dp != null) {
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




        // mixqueue becomes null. trackThread checks for null before using it, while
        // getLinkedlistsize would throw.
        if (mixqueue != null) {
            mixqueue.clear();
            mixqueue = null;
        }
        if (mixqueue_dr != null) {
            mixqueue_dr.clear();
            mixqueue_dr = null;
        }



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


            // releaseSoundPool frees the pool but leaves mSoundPool pointing at it.
            releaseSoundPool();
        }catch (Exception e) {
        }



    }
    /**
     * "0" sets the shared flag and moves the "9" entry to the end of onlist, removing any
     * duplicates of "9" first. Any other value clears the flag and removes every "9". onlist must
     * be non-null; a list holding nothing but "9" becomes "".
     */
    public void updateisplaytestp(String str) {
        if("0".equals(str)){
            isplaytestp=true;
            String result="";  //最终的字符串结果
            String[] arr = onlist.split("\\|");
            for(int i=0;i<arr.length;i++){
                // Only an entry that is exactly "9" matches; "9_01" stays where it is.
                if(!"9".equals(arr[i]))
                {
                    result= result + arr[i]+"|";
                }
            }
            // "1|9|2" becomes "1|2|9", and an empty onlist becomes "|9".
            result=result+"9"+"|";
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
            // Here "1|9|2" becomes "1|2". A list of "9" alone, or an empty one, becomes "".
            if (result.length() > 0) {
                result=result.substring(0,result.length()-1);
            }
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
     * Mixes equal-length PCM arrays by summing samples, dividing by jpq_vol and clipping. The
     * result is written over the first array, which is returned. Returns null when there are no
     * arrays or the first one is null.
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
        // The sample count comes from the first array; any other array shorter than it throws
        // ArrayIndexOutOfBoundsException.
        int audioLength = firstAudioBytes.length / 2;
        short[][] shortAudioBytes = new short[numAudioTracks][audioLength];

        // 将byte[]类型的音频数据转换为short[]类型，便于混合处理
        for (int i = 0; i < numAudioTracks; i++) {
            for (int j = 0; j < audioLength; j++) {
                // Low byte first. Masking both bytes and casting to short restores the sign: bytes
                // 0x18, 0xFC give -1000.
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
            // The sum is divided by jpq_vol and clipped to -32768..32767 before it is narrowed to
            // short. For example, 30000 + 10000 with jpq_vol 1.0 gives 40000, stored as 32767.
            mixedAudio[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum/jpq_vol));
        }

        // 将short[]类型的混合音频数据转换为byte[]类型
        for (int i = 0; i < audioLength; i++) {
            firstAudioBytes[i * 2] = (byte) (mixedAudio[i] & 0xFF);
            firstAudioBytes[i * 2 + 1] = (byte) ((mixedAudio[i] & 0xFF00) >> 8);
        }

        return firstAudioBytes;
    }
    /**
     * The high byte is not masked, so its sign carries into the result: bytes 0x00, 0xFF give
     * -256, the same value that masking and casting give.
     */
    private short getShort(byte[] data, int off) {
        return (short) ((data[off] & 0xff) | (data[off + 1] << 8));
    }
    /**
     * Scales 16-bit little-endian samples in place by volume percent: 1000 at 50 becomes 500. data
     * must have an even length.
     */
    public static void adjustPcmVolume(byte[] data, int volume) {
        for (int i = 0; i < data.length; i += 2) {
            // 首先把16位小端模式的字节对转化为样本值（有符号）
            int s = (short) ((data[i] & 0xFF) | ((data[i + 1] & 0xFF) << 8));
            if (s > Short.MAX_VALUE) {
                s = Short.MAX_VALUE;
            } else if (s < Short.MIN_VALUE) {
                s = Short.MIN_VALUE;
            }
            // 然后调整音量（volume 为百分比）
            int adjusted = s * volume / 100;
            // 最后把数据分解转化为16位小端模式的字节对
            data[i] = (byte) (adjusted & 0xFF);         // 低八位
            // A volume above 100 can push adjusted past the short range, and only its low 16 bits
            // are stored: 20000 at 200 gives 40000, stored as -25536.
            data[i + 1] = (byte) ((adjusted & 0xFF00) >> 8);   // 高八位
        }
    }

    //Vol的 1~100
    public static void adjustVolume(byte[] audioSamples, int volume) {
        // Works on single bytes, not on 16-bit samples. It finds the largest byte magnitude and
        // limits every byte to volume percent of it. With bytes 100, -80, 20 and volume 50, the
        // limit is 50 and the result is 50, -50, 20.
        byte[] array = audioSamples;
        int max = 0;
        for (int i = 0; i < array.length; i++) {
            if (Math.abs(array[i]) > max)
                max = Math.abs(array[i]);
        }

        int current_vol = (max * volume) / 100;


        for (int i = 0; i < array.length; i++) {

            if(Math.abs(array[i])> current_vol)
                array[i] = (byte) (current_vol*Math.signum(array[i]));

        }
    }


    /**
     * volumedB is used as a plain multiplier. 8-bit data is clipped to -128..127 and 16-bit data
     * to ±32512; other widths leave bOutBuffer untouched. The method always returns 0.
     */
    public int amplifyPCMData2(byte[] bData, int bDataSize, byte[] bOutBuffer,
                              int bitsPerSample, float volumedB) {
        byte b = 0;
        if (bitsPerSample == 8) {
            b = 127;
            for (int i = 0; i < bDataSize; i++) {
                float fVal = bData[i] * volumedB;
                if (fVal > b) {
                    fVal = b;
                } else if (fVal < -128f) {
                    fVal = -128f;
                }
                // With volumedB 2.0, a byte of 100 gives 200 and is stored as 127.
                bOutBuffer[i] = (byte) ((long) fVal);
            }
        } else if (bitsPerSample == 16) {
            for (int i = 0; i < bDataSize; i += 2) {
                float fVal = getShort(bData, i) * volumedB;
                if (fVal > SHRt_MAX) {
                    fVal = SHRt_MAX;
                } else if (fVal < SHRt_MIN) {
                    fVal = SHRt_MIN;
                }
                bOutBuffer[i] = (byte) (((long) fVal) & 255);
                bOutBuffer[i + 1] = (byte) ((((long) fVal) >> 8) & 255);
            }
        }
        return 0;
    }

    /**
     * Multiplies each 16-bit sample by gain, clips it to ±32512 and writes it into bOutBuffer.
     * Only bitsPerSample 16 writes anything, and the result is always 0. 12000 at gain 0.5 gives
     * 6000, 20000 at gain 2.0 gives 32512, and gain 0 gives silence.
     */
    public  int amplifyPCMData(byte[] bData, int bDataSize, byte[] bOutBuffer,
                                         int bitsPerSample, float gain) {
        short bVal;
        if (16 == bitsPerSample) {
            for (int i = 0; i < bDataSize; i = i + 2) {
                bVal = getShort(bData, i);
                float fVal = bVal * gain;
                if (fVal < SHRt_MIN) {
                    fVal = SHRt_MIN;
                } else if (fVal > SHRt_MAX) {
                    fVal = SHRt_MAX;
                }
                // The int cast truncates toward zero: 1000 at gain 0.99 gives 990, and -1001 at
                // 0.5 gives -500.
                bOutBuffer[i] = (byte)  (((int) fVal) & 0xFF);
                bOutBuffer[i + 1] = (byte)  ((((int) fVal) >> 8) & 0xFF);
            }
        }
        return 0;
    }


    // 混音：bMulRoadAudioes 为需要混音的所有轨道，divide 为混音后的除数
    public byte[] mixRawAudioBytes_trackvol(byte[][] bMulRoadAudioes,double divide) {
        // Sums the samples of every array, divides by divide, and writes the result over the first
        // array. There is no clipping: three tracks of 20000 with divide 1 give 60000, stored as
        // -5536.
        if (bMulRoadAudioes == null || bMulRoadAudioes.length == 0) {
            return null;
        }

        byte[] realMixAudio = bMulRoadAudioes[0];

        if (realMixAudio == null) {
            return null;
        }

        final int row = bMulRoadAudioes.length;
        // The sample count comes from the first array; each other array must be at least as long.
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

    /**
     * Sums the arrays sample by sample, clips each sum to the 16-bit range, and writes the result
     * over the first array; trackThread passes it the two SoundTouch outputs. A single array with
     * flagmode "1" is returned untouched.
     */
    public byte[] mixRawAudioBytes_DR(byte[][] bMulRoadAudioes,String flagmode) {
        if (bMulRoadAudioes == null || bMulRoadAudioes.length == 0) {
            return null;
        }

        byte[] realMixAudio = bMulRoadAudioes[0];

        if (realMixAudio == null) {
            return null;
        }

        int row = bMulRoadAudioes.length;
        // flagmode is tested only for a single array. Every other case runs the mix, which for one
        // array just clips its samples.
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
                // 20000 + 20000 = 40000 is stored as 32767.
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

    /**
     * Updates the "track_volume|track_volume" list. Starting from empty, any volume other than "1"
     * begins it as "track_volume". Otherwise only the volume of an existing entry is replaced, and
     * a track not yet listed is not added.
     */
    public synchronized void setTrackVolume(String str,String vol){
        if(this.track_volume.equals("")){
            if(!vol.equals("1")){
                this.track_volume = str+"_"+vol;
            }
        }else{
            HashMap<String, Double> ve = new HashMap<String, Double>();
            String[] sourceStrArray  = this.track_volume.split("\\|");// 格式: 轨道_音量|轨道_音量
            String tmpstr="";
            for (int i = 0; i < sourceStrArray.length; i++) {
                String a_track_info = sourceStrArray[i];
                String[] track_info_array = a_track_info.split("_");
                // "3_0.5|16_0" with ("16", "0.99") becomes "3_0.5|16_0.99"; in a non-empty list a
                // null vol keeps the old volume.
                if(track_info_array[0].equals(str) && vol != null){
                    tmpstr+=track_info_array[0]+"_"+vol+"|";
                }else{
                    // An entry without "_" throws ArrayIndexOutOfBoundsException here.
                    tmpstr+=track_info_array[0]+"_"+track_info_array[1]+"|";
                }
            }
            this.track_volume = tmpstr.substring(0,tmpstr.length()-1);

        }
    }

    // 按各轨道的音量混音
    public byte[] mixRawAudioBytes_track_all(HashMap<String, byte[]> bMulRoadAudioes,String fileclass) {
        // Mixes the named tracks with their track_volume gains. Each array is folded by
        // mixToStereo when playflagmode is "1", scaled by its volume, and summed; the sum is
        // multiplied by audioscale and clipped. Returns null for a null or empty map.
        if (bMulRoadAudioes == null || bMulRoadAudioes.size() == 0) {
            return null;
        }

        // HashMap order decides which entry comes first, and that entry supplies the sample count
        // and the output array.
        Iterator<Map.Entry<String, byte[]>> it = bMulRoadAudioes.entrySet().iterator();
        byte[][] mix_bMulRoadAudioes = new byte[bMulRoadAudioes.size()][];
        byte[] realMixAudio = new byte[ 0 ];
        String track_nm="";
        HashMap<String, Double> ve;
        ve = new HashMap<String, Double>();

        // Volumes are parsed fresh on every call, so a setTrackVolume change applies to the next
        // mix.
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
            // In mode "1", track 16 is folded onto the left channel only.
            if(track_nm.equals("16")){
                oneonly=true;
            }else{
                oneonly=false;
            }
            byte[] track_ary = null;
            // Only modes "0" and "1" are handled. In mode "0" the arrays are the producers' chunk
            // arrays themselves.
            if(this.playflagmode.equals("0")){
                track_ary=entry.getValue();
            }else if(this.playflagmode.equals("1")){
                track_ary=mixToStereo(entry.getValue(),oneonly);
            }

            if(i == 0){
                // The output array is the first entry's array, so in mode "0" the mix is written
                // into that track's chunk.
                realMixAudio = track_ary;
            }
            if(ve.get(track_nm)!=null){
                double tmp_vol = ve.get(track_nm);
                // A volume of exactly 1 skips amplification. Any other value, 0 included, goes
                // through amplifyPCMData, so 0 silences the track and loud samples clip at ±32512.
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

        // Every other array must be at least this long.
        final int column = realMixAudio.length / 2;

        short[][] sourceAudioBytes = new short[row][column];
        for (int i1 = 0; i1 < row; i1++) {
            for (int j = 0; j < column; j++) {
                sourceAudioBytes[i1][j] = (short) ((mix_bMulRoadAudioes[i1][j * 2] & 0xff) | (mix_bMulRoadAudioes[i1][j * 2 + 1] & 0xff) << 8);
            }
        }

        short[] mixAudioBytes = new short[column];
        for (int i1 = 0; i1 < column; i1++) {
            int mixVal = 0;
            for (int j = 0; j < row; j++) {
                mixVal += sourceAudioBytes[j][i1];
            }
            // With audioscale 0.5, a sum of 30000 + 20000 becomes 25000; with 1, the sum 50000
            // clips to 32767.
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
    /**
     * Same as setEosReceived.
     */
    public void seektoplay(){
        this.eosReceived = true;
        releaseAll();
    }

    /**
     * Moves the pitch to num. It seeks to the current time, twice when the pitch crosses to or
     * from 0, with a 300 ms mute in that case. It then picks the SoundTouch tuning set by
     * direction and sets the pitch on soundTouch_main and soundTouch_other.
     */
    public void setPitchSemi(float num){
        if(soundTouch_main.getPitch()==0 && num != 0){
            openVol(300);
            seekto_(this.getSampleTime,false);
        }else if(soundTouch_main.getPitch()!=0 && num == 0){
            openVol(300);
            seekto_(this.getSampleTime,false);
        }
        // Runs on every call, after the zero-crossing seek above.
        seekto_(this.getSampleTime,false);

        //升调
        if(num>0 && (soundTouch_main.getPitch()==0 || soundTouch_main.getPitch()<0)){
            // The up set applies only when going positive from zero or below; staying positive
            // keeps the current tuning.
            soundTouch_main.setAaFilterLength(this.AAFILTERLENGTH_UP);
            soundTouch_main.setSequenceMs(this.SETTINGSEQUENCEMS_UP);
            soundTouch_main.setSeekWindowMs(this.SETTINGSEEKWINDOWMS_UP);

            if(soundTouch_dr!=null) {
                soundTouch_dr.setAaFilterLength(this.AAFILTERLENGTH_UP);
                soundTouch_dr.setSequenceMs(this.SETTINGSEQUENCEMS_UP);
                soundTouch_dr.setSeekWindowMs(this.SETTINGSEEKWINDOWMS_UP);
            }

            if(soundTouch_other!=null) {
                soundTouch_other.setAaFilterLength(this.AAFILTERLENGTH_UP);
                soundTouch_other.setSequenceMs(this.SETTINGSEQUENCEMS_UP);
                soundTouch_other.setSeekWindowMs(this.SETTINGSEEKWINDOWMS_UP);
            }

        }else if(num<0 && (soundTouch_main.getPitch()==0 || soundTouch_main.getPitch()>0)){

            // The down set applies only when going negative from zero or above.
            soundTouch_main.setAaFilterLength(this.AAFILTERLENGTH_DOWN);
            soundTouch_main.setSequenceMs(this.SETTINGSEQUENCEMS_DOWN);
            soundTouch_main.setSeekWindowMs(this.SETTINGSEEKWINDOWMS_DOWN);

            if(soundTouch_dr!=null) {
                soundTouch_dr.setAaFilterLength(this.AAFILTERLENGTH_DOWN);
                soundTouch_dr.setSequenceMs(this.SETTINGSEQUENCEMS_DOWN);
                soundTouch_dr.setSeekWindowMs(this.SETTINGSEEKWINDOWMS_DOWN);
            }

            if(soundTouch_other!=null) {
                soundTouch_other.setAaFilterLength(this.AAFILTERLENGTH_DOWN);
                soundTouch_other.setSequenceMs(this.SETTINGSEQUENCEMS_DOWN);
                soundTouch_other.setSeekWindowMs(this.SETTINGSEEKWINDOWMS_DOWN);
            }

        }

        // soundTouch_dr receives the tuning but not the pitch.
        soundTouch_main.setPitch(num);

        if(soundTouch_other!=null) {
            soundTouch_other.setPitch(num);
        }

    }

    /**
     * Mutes the AudioTrack, waits sleepTime ms on a new thread, then restores volume 1.0.
     * Overlapping calls each restore full volume when their own wait ends. Exceptions, such as a
     * null audioTrack, are swallowed.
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





    /**
     * true mutes and false restores full volume, on a new thread; exceptions are swallowed.
     */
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
        // Float.parseFloat throws on non-numeric text before anything changes. Only
        // soundTouch_main and soundTouch_mixmain receive the new tempo.
        soundTouch_main.setTempo2(Float.parseFloat(str));
        if(soundTouch_mixmain!=null){
            soundTouch_mixmain.setTempo2(Float.parseFloat(str));
        }
            // A 300 ms mute and a seek to the current time clear the buffers filled at the old
            // tempo.
            openVol(300);
            seekto_(this.getSampleTime,false);
    }

    /**
     * DynamicsProcessing needs API level 28 (Android P), so older devices skip the call; a null dp
     * also skips it.
     */
    private void setInputGain(float inputGain) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (dp != null) {
                dp.setInputGainAllChannelsTo(inputGain);
            }
        }
    }

    //flagrestore = false 是馬上離開mix , true是回來
    public void setMute(boolean flagrestore,boolean flagmix) {
        // flagmix true with flagrestore true: setMixVol("") seeks if pitch is shifted and mutes,
        // then the volume is set back to 1, and onlist is left as it was. flagmix true with
        // flagrestore false: mute only. flagmix false: full volume.
        if(flagmix==true){
            if(flagrestore==true){
                //返回
                setMixVol("");
                audioTrack.setVolume(1.0f);
            }else{
                audioTrack.setVolume(0.0f);
            }
        }else{
            audioTrack.setVolume(1.0f);
        }
    }

    //10 eq
    private void addTenEqCount() {
        this.currentEqualizerValues = new int[ 10 ];
        for (int i = 0; i < currentEqualizerValues.length; i++) {
            currentEqualizerValues[i] = 0;
            currentEqualizerValues[i] =0;
        }
    }

    //initSound
    public void initSound(){
        // Builds a SoundPool of at most two streams and loads R.raw.c1 and R.raw.c2 under the
        // names "1" and "2". SoundPool loads asynchronously, so a playSound call right after may
        // find a sound not ready yet.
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
    /**
     * Loads the resource into mSoundPool with priority 1 and maps name to the returned sound ID.
     * mSoundPool must already exist.
     */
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

    /**
     * An unknown name makes mSoundMap.get return null, and unboxing it throws
     * NullPointerException, which is printed.
     */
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
        // The pool is released, but the field keeps its reference.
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

        // bits 16 gives max 32767 and min -32767; bits 12 gives 2047 and -2047.
        int max = (int) (Math.pow(2, bits - 1) - 1);
        int min = -max;


        for (int i = bufferOffset; i < (bufferOffset + length); i += 2) {
            // The high byte is not masked, so its sign carries into val.
            short val = (short) ((buffer[i + 1] << 8) | (buffer[i] & 0xFF));

            // With bits 16 only -32768 changes, becoming -32767.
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
     * Folds each stereo frame into one value, (left * 5 + right * 5) / bandoutcompress, clipped to
     * 16 bits. The value goes to both channels, or for oneonchannel to the left only with the
     * right zeroed. Left and right of 9000 with bandoutcompress 9 give 10000. Returns a new array
     * of data's length.
     */
    public byte[] mixToStereo(byte[] data,boolean oneonchannel) {
        byte[] stereoData;
        stereoData = new byte[data.length];
        // Frames are 4 bytes; any 1 to 3 trailing bytes stay zero in the output.
        for (int i = 0; i < data.length / 4; i++) {
        // 取出左右声道的16位样本
        int index = i * 4;
        short leftSample = (short) ((data[index + 1] << 8) | (data[index] & 0xFF));
        short rightSample = (short) ((data[index + 3] << 8) | (data[index + 2] & 0xFF));

        // 混合左声道和右声道的样本
        int mixedSample = (leftSample * 5 + rightSample * 5) / bandoutcompress;
        // 限制在16位short范围内
        int mixedShort =  Math.min(Math.max(mixedSample, -32768), 32767);
        // A bandoutcompress of 0 throws ArithmeticException in the integer division above.
        short leftOut = (short) mixedShort;
        short rightOut = (short) mixedShort;

        // For track 16 in mode "1" this puts the folded value in the left channel and silence in
        // the right.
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
