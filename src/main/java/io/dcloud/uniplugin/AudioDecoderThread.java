package io.dcloud.uniplugin;

import android.app.Activity;
import android.content.Context;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.SoundPool;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.widget.TextView;
import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;

public class AudioDecoderThread extends Activity {

  /**
   * Both EQ limits are 0, so any scaling by them or by half of them yields 0.
   */
  private static final int EQ_MAX_VALUE = 0;
  private static final int HALF_EQ_MAX_VALUE = 0;
  /**
   * Integer.MAX_VALUE is the largest int, so no other int priority can rank above it.
   */
  private static final int PRIORITY = Integer.MAX_VALUE;
  /**
   * These three fields are static, so every instance reads and writes the same copies.
   */
  private static boolean eosReceived;
  private static String formatstr;
  /**
   * Boxed Boolean that starts at false, so unboxing it is only at risk if null is assigned later.
   */
  private static Boolean isplaytestp = false;

  /**
   * This array is empty and final, so maxBandCount below is always 0 and any loop bounded by it
   * runs zero times.
   */
  private static final int[] bandVal = new int[0];

  private static final int maxBandCount = bandVal.length;

  /**
   * Starts as "1", which getisplayend returns until this field is reassigned.
   */
  private String isplayend = "1";
  private DynamicsProcessing dp;
  private long decodetime = 0;// 解码所需的时间
  private String playflagmode = "0";// 播放的mode
  private int playerbuffersize = 0;
  private int putoff = 0;// 用于播放结束的标识
  private int bufferindex = 0;// 索引
  private int AAFILTERLENGTH_UP = 128;
  private int TINGSEQUENCEMS_UP = 0;
  private int TINGSEEKWINDOWMS_UP = 0;
  private int AAFILTERLENGTH_DOWN = 96;
  private int TINGSEQUENCEMS_DOWN = 60;
  private int TINGSEEKWINDOWMS_DOWN = 30;
  private double playdelaytimems = 0;// 播放延时时间
  private long playdelay = 0;// 播放延时
  private int bandoutcompress = 9;
  private double latelyPlaybHPostime = 0;// 最新的播放时间
  private double latelyseektotime = 0;
  private Thread seektoThread = null;
  private double CurrentPlaybHPostime = 0;// 当前的播放时间
  private boolean flagPlaybHPostime = false;

  private double atrackp = 0;
  private boolean userisplaying = true;

  private long wirtedelaytime = 550;// 写入延时

  double atrackp_ = 0;// 原来音频的时间
  double atrackp_temp = 0;// 原来音频的时间

  /**
   * Boxed Double that starts at 0.0, so unboxing only fails if null is assigned later.
   */
  private Double f = 0.0;// 音量的
  private int minutetimeindex = 0;
  private int phplistindex = 0;// 索引
  private double phpdelaytime = 0;
  private boolean isfirstplay = true;// 是否是第一次播放
  private double getSampleTime_temp = 0;
  private int mixqueuenull = 0;
  long starttimestamp = 0L;
  private float audioscale = 1;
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
   * Both queues are created without a capacity, so they are bounded only by Integer.MAX_VALUE and
   * put never waits for space.
   */
  private LinkedBlockingQueue<byte[]> mixqueue = new LinkedBlockingQueue<>();
  private LinkedBlockingQueue<byte[]> mixqueue_dr = new LinkedBlockingQueue<>();
  private boolean flag = true;
  private boolean totalEnable = true;
  private int sessionId = 0;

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

  private MediaCodec mDecoder_end;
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
  private int TIMEOUT_US = 10000;
  private int TIMEOUT_US_OUT = 10000;
  private String TAG = "SOUNDTOUCH";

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
  private SoundTouch soundTouch_mixmain;
  private SoundTouch soundTouch_main;
  private SoundTouch soundTouch_dr;
  private SoundTouch soundTouch_other;

  private HashMap<String, Integer> mSoundMap;
  private SoundPool mSoundPool;
  private TextView tvInputGain;

  private int ybint = 14;
  private int channel = 2;
  private int yancint = -390;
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
  private String track_volume;
  private String limdbjson_;
  private String tracktone_onff_;
  private boolean rel;

  private String trackvol_json;
  private String pitchvalue;
  private int character_value = 180;
  private String character;
  private int start_closetime = 0;
  private boolean isusersetjpq = false;
  private double seektostamp = 0;
  private boolean maintheadrel2;
  private String getSampleTime = "0";
  private float jpq_vol = 1.0f;
  private Context context;

  private double n_frame = 26.12245;

  private int intimesee__add = 100;

  private int sum_fream = 0;

  private double mp3file_bytesize;

  private double speekupv = 1;

  private double curr_mix_fream = 0;// 当前混合的帧

  private int seektoinit_index = 0;

  private String ybp_onoff = "1";
  private String isplayOver;
  /**
   * Always prints three decimals: 1.5 becomes "1.500" and 0 becomes "0.000".
   */
  private DecimalFormat decimalFormat = new DecimalFormat("#####0.000");
  /**
   * Rounds to a whole number with DecimalFormat's default HALF_EVEN mode: 2.5 becomes "2" and 3.5
   * becomes "4".
   */
  private DecimalFormat decimalFormat_ = new DecimalFormat("#####0");
  private boolean Fengkongflag = true;
  /**
   * Both limits stay inside the short range. 32512 is 255 below Short.MAX_VALUE (32767), and
   * -32512 is 256 above Short.MIN_VALUE (-32768).
   */
  short SHRt_MAX = 32512;
  short SHRt_MIN = -32512;

  public String getisplayend() {
    return isplayend;
  }

  /**
   * Stored as given with no range check; the default is 9.
   */
  public void setBandOutCompress(int bandoutcompress) {
    this.bandoutcompress = bandoutcompress;
  }

  /**
   * Returns wirtedelaytime (550 unless changed), not the playdelay field.
   */
  public long getplaydelay() {
    return wirtedelaytime;
  }

  /**
   * Float.parseFloat throws NullPointerException on null and NumberFormatException on text that is
   * not a number. Either way audioscale keeps its previous value. Surrounding whitespace is
   * accepted, so " 0.8 " gives 0.8f.
   */
  public void setAudiocompression(String s) {
    audioscale = Float.parseFloat(s);
  }

  /**
   * The default is "1"; any string is stored unchanged.
   */
  public void setYbp_onoff(String ybp_onoff) {
    this.ybp_onoff = ybp_onoff;
  }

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
   * Counts queued arrays, not bytes: three queued 4096-byte chunks report 3.
   * LinkedBlockingQueue.size() can be called while other threads add or take.
   */
  public long getLinkedlistsize() {
    return mixqueue.size();
  }

  /**
   * No range check is made; the default is 1.0f.
   */
  public void setJPQ_Vol(float jpq_vol) {
    this.jpq_vol = jpq_vol;
  }

}
