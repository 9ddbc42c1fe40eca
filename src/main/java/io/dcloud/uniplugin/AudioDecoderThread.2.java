package io.dcloud.uniplugin;

import android.app.Activity;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

import javazoom.jl.decoder.Bitstream;

// Audio decoding class; startPlay prepares one decoder or MP3 stream per input path
// and starts the playback thread.
public class AudioDecoderThread extends Activity {

	/**
	 * This flag is static, so all instances share one end-of-stream state, and each startPlay call
	 * resets it for all of them.
	 */
	private static boolean eosReceived;
	private SoundTouch soundTouch_main,soundTouch_dr,soundTouch_other,soundTouch_mixmain;
	private String limdbjson_,pitchvalue,character,tracktone_onff_,onlist,track_volume;
	private String mmid;
	//轨道
	private MediaExtractor mExtractor = null;
	private MediaExtractor mExtractor2 = null;
	private MediaExtractor mExtractor3 = null;
	private MediaExtractor mExtractor4 = null;
	private MediaExtractor mExtractor5 = null;
	private MediaExtractor mExtractor6 = null;
	private MediaExtractor mExtractor7 = null;
	private MediaExtractor mExtractor8 = null;
	private MediaExtractor mExtractor9 = null;
	private MediaExtractor mExtractor10 = null;
	private MediaExtractor mExtractor11 = null;
	private MediaExtractor mExtractor12 = null;
	private MediaExtractor mExtractor13 = null;
	private MediaExtractor mExtractor14 = null;
	private MediaExtractor mExtractor15 = null;
	private MediaExtractor mExtractor16 = null;

	/**
	 * mDecoder_end serves track 8, and no mDecoder8 field is declared.
	 */
	private MediaCodec mDecoder= null,mDecoder2= null,mDecoder3= null,mDecoder4= null,mDecoder_end= null;
	private MediaCodec mDecoder5= null,mDecoder6= null,mDecoder7= null,mDecoder9= null,
			mDecoder10= null,mDecoder11= null,mDecoder12= null,mDecoder13= null,
			mDecoder14= null,mDecoder15= null,mDecoder16= null;

	/**
	 * Each rate stays 0 until an audio track is found for that slot. These values feed only the
	 * generated AAC format, not the SoundTouch setup.
	 */
	private int mSampleRate=0,mSampleRate2=0,mSampleRate3=0,mSampleRate4=0,
			mSampleRate5=0,mSampleRate6=0,mSampleRate7=0,mSampleRate8=0,
			mSampleRate9=0,mSampleRate10=0,mSampleRate11=0,mSampleRate12=0,
			mSampleRate13=0,mSampleRate14=0,mSampleRate15=0,mSampleRate16=0;

    private File mp3file_16,mp3file_15,mp3file_14,mp3file_13,mp3file_12,mp3file_11,
	mp3file_10,mp3file_9,mp3file_8,mp3file_7,mp3file_6,mp3file_5,mp3file_4,mp3file_3,
	mp3file_2,mp3file_1;

	private byte[]Byte_track_1,Byte_track_2,Byte_track_3,Byte_track_4,
			Byte_track_5,Byte_track_6,Byte_track_7,Byte_track_8,
			Byte_track_9,Byte_track_10,Byte_track_11,Byte_track_12,
			Byte_track_13,Byte_track_14,Byte_track_15,Byte_track_16;

	private Context context;
	private Bitstream bitstream_t1,bitstream_t2,bitstream_t3,bitstream_t4,
			bitstream_t5,bitstream_t6,bitstream_t7,bitstream_t8,bitstream_t9,
			bitstream_t10,bitstream_t11,bitstream_t12,bitstream_t13,
			bitstream_t14,bitstream_t15,bitstream_t16;

	/**
	 * These copies back the bitstream_tN streams and must outlive them, because closing the
	 * wrapping ByteArrayInputStream does not release them.
	 */
	private byte[]arByte_JLayer_new_t1,arByte_JLayer_new_t2,arByte_JLayer_new_t3,arByte_JLayer_new_t4,
			arByte_JLayer_new_t5,arByte_JLayer_new_t6,arByte_JLayer_new_t7,arByte_JLayer_new_t8,
			arByte_JLayer_new_t9,arByte_JLayer_new_t10,arByte_JLayer_new_t11,arByte_JLayer_new_t12,
			arByte_JLayer_new_t13,arByte_JLayer_new_t14,arByte_JLayer_new_t15,arByte_JLayer_new_t16;


	private long mtotaltime;
	private String isin,isplayOver;

	/**
	 * This is static and written only while scanning url9, so the last startPlay call on any
	 * instance decides its content.
	 */
	private static String formatstr;

	/**
	 * Opens up to 16 tracks, then starts one playback thread. An empty path skips its track. A
	 * path ending in ".mp3" (any case) is read fully into memory and wrapped in a JLayer
	 * Bitstream. Any other path gets a MediaExtractor and a started AAC MediaCodec. A null path
	 * throws inside the try, so the remaining tracks are skipped and no thread starts.
	 */
	public void startPlay(String url, String url2, String url3, String url4, String url5, String url6,
						  String url7, String url8, String url9, String url10, String url11, String url12,
						  String url13, String url14, String url15, String url16, String listId,
						  Context context_srt,
						  String mmid_,String limdbjson,String tempo_dangw,String pitch_value,String totaltime,String character_value,int closetime,String tracktone_onff,String tracktone_volume,String flagmode) {
		// This runs before the try block. A null or non-numeric totaltime throws
		// NumberFormatException to the caller before any other field is set.
		mtotaltime=Long.parseLong(totaltime);
		isplayOver="0";
		isin="0";
		context=context_srt;
		mmid=mmid_;
		tracktone_onff_=tracktone_onff;
		playflagmode=flagmode;
		// The listId is stored with a fixed "|16_09" suffix appended, so onlist is never just the
		// raw id.
		onlist=listId+"|16_09";
		track_volume=tracktone_volume;
		// eosReceived is static, so this reset applies to every instance, not just this one.
		eosReceived = false;
		limdbjson_=limdbjson;
		tempodangw=tempo_dangw;
		pitchvalue=pitch_value;
		character=character_value;
		start_closetime=closetime;
		// initSound runs before any track is opened, so whatever it sets up is ready before the
		// decoding thread can start.
		initSound();
		try {

				// Only the empty string skips a track. A null path throws here and ends loading
				// through the outer catch.
				if(!url.equals("")) {
					// Lower-casing first makes ".MP3" and ".Mp3" take the JLayer branch too.
					if(!url.toLowerCase().endsWith(".mp3")) {
						mExtractor = new MediaExtractor();
						// Read the stream's file fragment
						mExtractor.setDataSource(url);
						// The first track whose MIME starts with "audio/" is selected and the scan
						// stops. If no audio track exists, nothing is selected and mSampleRate
						// keeps its previous value, which is 0 on a fresh instance.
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
						// The decoder is configured from this generated AAC-LC format, built from
						// the detected sample rate and channel, not from the extractor's own track
						// format.
						MediaFormat format = makeAACCodecSpecificData(MediaCodecInfo.CodecProfileLevel.AACObjectLC,
								mSampleRate, channel);
						// Returning here leaves startPlay entirely. Decoders already started for
						// earlier tracks stay running, later tracks are never opened, and no
						// playback thread is created. The same holds for each track below.
						if (format == null) {
							return;
						}
						// The MIME is fixed to "audio/mp4a-latm" whatever the extractor reported,
						// so every non-MP3 input is decoded as AAC.
						mDecoder = MediaCodec.createDecoderByType("audio/mp4a-latm");
						mDecoder.configure(format, null, null, 0);
						if (mDecoder == null) {
							return;
						}
						// start decoding
						mDecoder.start();
					}else {
						mp3file_1=new File(url);
						// The whole file is read into a single array sized from File.length(), so
						// the file must fit in an int-sized byte array.
						Byte_track_1=new byte[(int)mp3file_1.length()];
						//获得文件输入流
						FileInputStream inputStream = new FileInputStream(mp3file_1);
						inputStream.read(Byte_track_1);
						inputStream.close();
						// This is a full-length copy. The Bitstream reads from this copy, not from
						// Byte_track_1, so this array must be kept while the stream is in use.
						arByte_JLayer_new_t1= Arrays.copyOfRange(Byte_track_1, 0, Byte_track_1.length);
						InputStream inputStream_new = new ByteArrayInputStream(arByte_JLayer_new_t1);
						bitstream_t1 = new Bitstream(inputStream_new);
						// Closing a ByteArrayInputStream has no effect, so bitstream_t1 can still
						// read frames from arByte_JLayer_new_t1 after this line. The same applies
						// to every MP3 track below.
						inputStream_new.close();
					}
				}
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
							return;
						}
						// Track 8's decoder goes into mDecoder_end. There is no mDecoder8 field,
						// so code that reads track 8's output must use mDecoder_end.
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
							// formatstr is static and is overwritten for each track examined in
							// url9. Because it is set before the break, it ends up holding the
							// audio track's format if one is found, or the last track's format if
							// none is. Its value is shared across instances.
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
						// Only a non-MP3 track 16 sets n_frame to 23.22. That value fails the
						// n_frame > 26 test below, so in that case only soundTouch_main is created
						// in this call.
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
			// This runs only after every track has been opened or read into memory, and only if no
			// track failed or returned early.
			MusicFileExist.delAllFile2();

			// The rate passed here is fixed at 44100 and does not depend on the per-track sample
			// rates read above.
			soundTouch_main = new SoundTouch(0,2, 44100, 2, 1.0f, 0);
			// The three extra SoundTouch instances are created only when n_frame is above 26.
			// Otherwise they keep whatever they held before, which is null on a fresh instance.
			if(n_frame>26) {
				soundTouch_dr= new SoundTouch(1,2, 44100, 2, 1.0f, 0);
				soundTouch_other= new SoundTouch(2,2, 44100, 2, 1.0f, 0);
				soundTouch_mixmain= new SoundTouch(3,2, 44100, 2, 1.0f, 0);
			}

			// The last track decides the decoding path: JLayer for MP3, MediaCodec otherwise
			if(mp3file_16!=null) {
				// mp3file_16 is non-null when url16 ended in ".mp3", either in this call or,
				// because the field is not cleared, in an earlier one. Exceptions thrown in the
				// thread are only printed, and the caller is not told.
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
				// This branch also runs when url16 is empty and no earlier call set mp3file_16,
				// even if other tracks are MP3.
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
		}
	}




}
