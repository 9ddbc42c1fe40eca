/*
 * Plays eight MP3 tracks at once and sends their mix to one AudioTrack. The worker thread first
 * reads each file whole into memory and drops the same fixed count of leading bytes from each.
 * Then, on every pass, it decodes one frame from every track and turns each frame's samples into
 * little-endian 16-bit PCM bytes. It averages those byte arrays with mixRawAudioBytes and writes
 * the result to the track. startPlay sets up the AudioTrack and the eight decoders before starting
 * the thread, and pausePlay clears the flag the loop checks before taking each frame. The thread
 * ends when the first track has no further frame header, or when any exception is thrown.
 */
package cn.evvevan.hb.music;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.util.Log;
import io.dcloud.uniplugin.MusicFileExist;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class AudioMp3Decoder {
	private AudioTrack mAudioTrack;//底层声音播放组件
	private Decoder mDecoder;//源音频解码器	
	/**
	 * One decoder per track, so each keeps its own decoding state from frame to frame; mDecoder2
	 * to mDecoder8 pair with mBitstream2 to mBitstream8 in the same order.
	 */
	private Decoder mDecoder2;//源音频解码器	
	private Decoder mDecoder3;//源音频解码器	
	private Decoder mDecoder4;//源音频解码器	
	private Decoder mDecoder5;//源音频解码器	
	private Decoder mDecoder6;//源音频解码器	
	private Decoder mDecoder7;//源音频解码器	
	private Decoder mDecoder8;//源音频解码器	

	/**
	 * Set to true by startPlay before the worker starts; the worker tests it at the top of every
	 * pass.
	 */
	private boolean startflag;//控制解码线程循环标记
	/**
	 * Set to true by the worker once all files are loaded and set to false by pausePlay; while it
	 * is false the loop keeps cycling without reading, decoding or writing any frame.
	 */
	private boolean pauseflag;//控制解码线程循环标记

	private static final String seed= "VoiceEncryptionActivity";
	private String rootPath = Environment.getExternalStorageDirectory().getPath();
	private String playerPath = rootPath + File.separator + "mp3";
	/**
	 * path1 to path8 back oldFile to oldFile8 below, and the worker treats them as tracks 1 to 8
	 * in this order.
	 */
	String path1="/storage/emulated/0/Android/data/cn.evvevan.hb.music/downloads/musicFile/M22_01_DR_DR.mp3";
	String path2="/storage/emulated/0/Android/data/cn.evvevan.hb.music/downloads/musicFile/M22_02_BS_BS.mp3";
	String path3="/storage/emulated/0/Android/data/cn.evvevan.hb.music/downloads/musicFile/M22_03_AP_AP.mp3";
	String path4="/storage/emulated/0/Android/data/cn.evvevan.hb.music/downloads/musicFile/M22_04_AG_AG.mp3";
	String path5="/storage/emulated/0/Android/data/cn.evvevan.hb.music/downloads/musicFile/M22_05_EG_EG.mp3";
	String path6="/storage/emulated/0/Android/data/cn.evvevan.hb.music/downloads/musicFile/M22_06_SOLO_SOLO.mp3";
	String path7="/storage/emulated/0/Android/data/cn.evvevan.hb.music/downloads/musicFile/M22_07_MELO_MELO.mp3";
	String path8="/storage/emulated/0/Android/data/cn.evvevan.hb.music/downloads/musicFile/M22_08_NULL_NULL.mp3";
	String path9="/storage/emulated/0/Android/data/cn.evvevan.hb.music/downloads/musicFile/M22_09_click_NULL.mp3";
	
	/**
	 * Each length is cast to int and used as a single array size, so every track file must fit in
	 * one byte array held in memory.
	 */
	private  File oldFile = new File(path1);
	private  File oldFile2 =new File(path2);
	private  File oldFile3 = new File(path3);
	private  File oldFile4 = new File(path4);
	private  File oldFile5 = new File(path5);
	private  File oldFile6 = new File(path6);
	private  File oldFile7 = new File(path7);
	private  File oldFile8 = new File(path8);
	
	/**
	 * 开始播放
	 */
	public void startPlay(String audio1, String audio2, String audio3, String audio4, String audio5, String audio6, String audio7,
			String audio8, String audio9){
		
		// Set before the thread is created so the loop condition already holds on its first check.
		startflag=true;//标记解码线程循环
		
		//初始化音频数据播放组件
		int minBufferSize=AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		// Output is fixed at 44100 Hz, stereo, 16-bit, and decoded frames are written with no
		// resampling, so sources at another rate or channel count would play at the wrong speed;
		// the buffer is four times the platform minimum.
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
				44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize*4, AudioTrack.MODE_STREAM);
		
		Log.e("minBufferSize===", ""+minBufferSize);
		
		// The decoders are created before the thread starts so they are already set when the
		// worker decodes its first frame.
		mDecoder=new Decoder();
		mDecoder2=new Decoder();
		mDecoder3=new Decoder();
		mDecoder4=new Decoder();
		mDecoder5=new Decoder();
		mDecoder6=new Decoder();
		mDecoder7=new Decoder();
		mDecoder8=new Decoder();
		
		// All file reading and decoding run on this thread, so startPlay returns as soon as the
		// thread is started and play() has been called.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Any exception from reading, slicing or decoding lands in the catch below, which
				// prints the stack trace and lets the thread end.
				try {
				//读取整个文件，跳过开头的1212983字节
		        int len = (int) oldFile.length();
		        byte[] data = new byte[len];
		        FileInputStream fis = new FileInputStream(oldFile);
		        fis.read(data);
		        fis.close();
		        // Keeps bytes from offset 1212983 to the end; a 1,300,000-byte file leaves 87,017
		        // bytes to parse, and a file shorter than the offset makes copyOfRange throw,
		        // ending the thread.
		        data = Arrays.copyOfRange(data,1212983,len);
		        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
		        // The Bitstream parses frames from the in-memory copy, so the file is not read
		        // again after this point.
		        Bitstream mBitstream = new Bitstream(inputStream);				
				
		        // Tracks 2 to 8 repeat the same read-and-slice steps with the same offset, each
		        // with its own stream so their read positions move independently.
		        int len2 = (int) oldFile2.length();
		        byte[] data2 = new byte[len2];
		        FileInputStream fis2 = new FileInputStream(oldFile2);
		        fis2.read(data2);
		        fis2.close();
		        data2 = Arrays.copyOfRange(data2,1212983,len2);
		        Log.e("----------------", ""+data2.length);
		        ByteArrayInputStream inputStream2 = new ByteArrayInputStream(data2);
		        Bitstream mBitstream2 = new Bitstream(inputStream2);
		        System.out.println("大小2===="+len2);

		        int len3 = (int) oldFile3.length();
		        byte[] data3 = new byte[len3];
		        FileInputStream fis3 = new FileInputStream(oldFile3);
		        fis3.read(data3);
		        fis3.close();
		        data3 = Arrays.copyOfRange(data3,1212983,len3);
		        ByteArrayInputStream inputStream3 = new ByteArrayInputStream(data3);
		        Bitstream mBitstream3 = new Bitstream(inputStream3);
		        System.out.println("大小3===="+len3);

				int len4 = (int) oldFile4.length();
		        byte[] data4 = new byte[len4];
		        FileInputStream fis4 = new FileInputStream(oldFile4);
		        fis4.read(data4);
		        fis4.close();
		        data4 = Arrays.copyOfRange(data4,1212983,len4);
		        ByteArrayInputStream inputStream4 = new ByteArrayInputStream(data4);
		        Bitstream mBitstream4 = new Bitstream(inputStream4);	
				
				int len5 = (int) oldFile5.length();
		        byte[] data5 = new byte[len5];
		        FileInputStream fis5 = new FileInputStream(oldFile5);
		        fis5.read(data5);
		        fis5.close();
		        data5 = Arrays.copyOfRange(data5,1212983,len5);
		        ByteArrayInputStream inputStream5 = new ByteArrayInputStream(data5);
		        Bitstream mBitstream5 = new Bitstream(inputStream5);	
				
				int len6 = (int) oldFile6.length();
		        byte[] data6 = new byte[len6];
		        FileInputStream fis6 = new FileInputStream(oldFile6);
		        fis6.read(data6);
		        fis6.close();
		        data6 = Arrays.copyOfRange(data6,1212983,len6);
		        ByteArrayInputStream inputStream6 = new ByteArrayInputStream(data6);
		        Bitstream mBitstream6 = new Bitstream(inputStream6);	
				
				int len7 = (int) oldFile7.length();
		        byte[] data7 = new byte[len7];
		        FileInputStream fis7 = new FileInputStream(oldFile7);
		        fis7.read(data7);
		        fis7.close();
		        data7 = Arrays.copyOfRange(data7,1212983,len7);
		        ByteArrayInputStream inputStream7 = new ByteArrayInputStream(data7);
		        Bitstream mBitstream7 = new Bitstream(inputStream7);
		        
				int len8 = (int) oldFile8.length();
		        byte[] data8 = new byte[len8];
		        FileInputStream fis8 = new FileInputStream(oldFile8);
		        fis8.read(data8);
		        fis8.close();
		        data8 = Arrays.copyOfRange(data8,1212983,len8);
		        ByteArrayInputStream inputStream8 = new ByteArrayInputStream(data8);
		        Bitstream mBitstream8 = new Bitstream(inputStream8);
				
		        // Called only after all eight files have been read into memory.
		        MusicFileExist.delAllFile2();
				Header header =null;
				
	            // Set here, after loading, so playback begins unpaused even if pausePlay ran while
	            // the files were still loading.
	            pauseflag=true;
				Log.e("上上上上上上上上上上上上上上", pauseflag+"");
				while(startflag){
					System.out.println("--------------ddddd-----------");					
					long time=System.currentTimeMillis();
					indexx++;
					if(pauseflag){
						// Track 1 drives the loop: once it has no next frame the thread releases
						// the AudioTrack and returns, whatever the other tracks still hold.
						header=mBitstream.readFrame();//帧头文件							
						if(header==null){	//说明音频数据读取完毕，不再解码
							mAudioTrack.release();//		解码完了之后再释放
							return;
						}
						// The samples for this frame must be copied out below before closeFrame
						// moves the stream on to the next frame.
						SampleBuffer buffer=(SampleBuffer) mDecoder.decodeFrame(header,mBitstream);
						
						// One frame is taken from every track on each pass, so the tracks stay in
						// step frame by frame when their frames hold the same number of samples.
						Header header2=mBitstream2.readFrame();//帧头文件					
						SampleBuffer buffer2=(SampleBuffer) mDecoder2.decodeFrame(header2,mBitstream2);
		             
						Header header3=mBitstream3.readFrame();//帧头文件							
						SampleBuffer buffer3=(SampleBuffer) mDecoder3.decodeFrame(header3,mBitstream3);

						Header header4=mBitstream4.readFrame();//帧头文件							
						SampleBuffer buffer4=(SampleBuffer) mDecoder4.decodeFrame(header4,mBitstream4);

						Header header5=mBitstream5.readFrame();//帧头文件							
						SampleBuffer buffer5=(SampleBuffer) mDecoder5.decodeFrame(header5,mBitstream5);
				
						Header header6=mBitstream6.readFrame();//帧头文件							
						SampleBuffer buffer6=(SampleBuffer) mDecoder6.decodeFrame(header6,mBitstream6);
					
						Header header7=mBitstream7.readFrame();//帧头文件							
						SampleBuffer buffer7=(SampleBuffer) mDecoder7.decodeFrame(header7,mBitstream7);
				
						Header header8=mBitstream8.readFrame();//帧头文件							
						SampleBuffer buffer8=(SampleBuffer) mDecoder8.decodeFrame(header8,mBitstream8);
		                
						short[]samples=buffer.getBuffer();//解码出PCM数据
						int sampleCount=samples.length;
						//pcm编码
						java.io.ByteArrayOutputStream pcmStream = new java.io.ByteArrayOutputStream(2048);
				        // Each short becomes two bytes, low byte first, the little-endian layout
				        // ENCODING_PCM_16BIT expects; 0x1234 writes 0x34 then 0x12, and -2
				        // (0xFFFE) writes 0xFE then 0xFF.
				        for (short spl : samples) {
				    		pcmStream.write(spl & 0x00FF);//base
				    		pcmStream.write((spl & 0xFF00) >> 8);//hight
				    	}
				    	byte[] buff = pcmStream.toByteArray();
				    	
				        pcmStream.close();				
						// The samples are already copied into buff, so the decoder's output buffer
						// can be emptied and closed.
						buffer.clear_buffer();//数据清空
						buffer.close();
				        
						// Tracks 2 to 8 go through the same conversion, each into its own byte
						// array, buff2 to buff8.
						samples=buffer2.getBuffer();//解码出PCM数据
						//pcm编码
						
						//编码出来的是byte数组
						java.io.ByteArrayOutputStream pcmStream2 = new java.io.ByteArrayOutputStream(2048);
				        for (short spl : samples) {
				    		pcmStream2.write(spl & 0x00FF);//base
				    		pcmStream2.write((spl & 0xFF00) >> 8);//hight
				    	}
				    	byte[] buff2 = pcmStream2.toByteArray();
				    	
				        pcmStream2.close();				
						buffer2.clear_buffer();//数据清空
						buffer2.close();
						
						samples=buffer3.getBuffer();//解码出PCM数据
						//pcm编码
						java.io.ByteArrayOutputStream pcmStream3 = new java.io.ByteArrayOutputStream(2048);
				        for (short spl : samples) {
				    		pcmStream3.write(spl & 0x00FF);//base
				    		pcmStream3.write((spl & 0xFF00) >> 8);//hight
				    	}
				    	byte[] buff3 = pcmStream3.toByteArray();
				    	
				        pcmStream3.close();				
						buffer3.clear_buffer();//数据清空
						buffer3.close();
				        
						samples=buffer4.getBuffer();//解码出PCM数据
						//pcm编码
						java.io.ByteArrayOutputStream pcmStream4 = new java.io.ByteArrayOutputStream(2048);
				        for (short spl : samples) {
				    		pcmStream4.write(spl & 0x00FF);//base
				    		pcmStream4.write((spl & 0xFF00) >> 8);//hight
				    	}
				    	byte[] buff4 = pcmStream4.toByteArray();
				    	
				        pcmStream4.close();				
						buffer4.clear_buffer();//数据清空
						buffer4.close();
						
						samples=buffer5.getBuffer();//解码出PCM数据
						//pcm编码
						java.io.ByteArrayOutputStream pcmStream5 = new java.io.ByteArrayOutputStream(2048);
				        for (short spl : samples) {
				    		pcmStream5.write(spl & 0x00FF);//base
				    		pcmStream5.write((spl & 0xFF00) >> 8);//hight
				    	}
				    	byte[] buff5 = pcmStream5.toByteArray();
				    	
				        pcmStream5.close();				
						buffer5.clear_buffer();//数据清空
						buffer5.close();
				        
						samples=buffer6.getBuffer();//解码出PCM数据
						//pcm编码
						java.io.ByteArrayOutputStream pcmStream6 = new java.io.ByteArrayOutputStream(2048);
				        for (short spl : samples) {
				    		pcmStream6.write(spl & 0x00FF);//base
				    		pcmStream6.write((spl & 0xFF00) >> 8);//hight
				    	}
				    	byte[] buff6 = pcmStream6.toByteArray();
				    	
				        pcmStream6.close();				
						buffer6.clear_buffer();//数据清空
						buffer6.close();
				        
						samples=buffer7.getBuffer();//解码出PCM数据
						//pcm编码
						java.io.ByteArrayOutputStream pcmStream7 = new java.io.ByteArrayOutputStream(2048);
				        for (short spl : samples) {
				    		pcmStream7.write(spl & 0x00FF);//base
				    		pcmStream7.write((spl & 0xFF00) >> 8);//hight
				    	}
				    	byte[] buff7 = pcmStream7.toByteArray();
				    	
				        pcmStream7.close();				
						buffer7.clear_buffer();//数据清空
						buffer7.close();
									
						samples=buffer8.getBuffer();//解码出PCM数据
						//pcm编码
						java.io.ByteArrayOutputStream pcmStream8 = new java.io.ByteArrayOutputStream(2048);
				        for (short spl : samples) {
				    		pcmStream8.write(spl & 0x00FF);//base
				    		pcmStream8.write((spl & 0xFF00) >> 8);//hight
				    	}
				    	byte[] buff8 = pcmStream8.toByteArray();
				    	
				        pcmStream8.close();				
						buffer8.clear_buffer();//数据清空
						buffer8.close();

					    long time2=System.currentTimeMillis();
					    // The order string lists which converted frames enter the mix; any index
					    // other than 1 to 8 would give an empty array, and the length mismatch
					    // would make mixRawAudioBytes return null.
					    String string = "1|2|3|4|5|6|7|8";
					    String[] strings = string.split("\\|");
				        byte[][] mixStrings = new byte[strings.length][];
				        for(int i=0;i<strings.length;i++) {
				            String index = strings[i];
				            byte[] buffer9 = new byte[0];
				            if(index.equals("1")) {
				            	buffer9 = buff;
				            }else if(index.equals("2")) {
				            	buffer9 = buff2;
				            }else if(index.equals("3")) {
				            	buffer9 = buff3;
				            }else if(index.equals("4")) {
				            	buffer9 =  buff4;
				            }else if(index.equals("5")) {
				            	buffer9 =  buff5;
				            }else if(index.equals("6")) {
				            	buffer9 =  buff6;
				            }else if(index.equals("7")) {
				            	buffer9 =  buff7;
				            }else if(index.equals("8")) {
				            	buffer9 =  buff8;
				            }
				                
				                mixStrings[i] = buffer9;
				            }   
				            
				            // mixRawAudioBytes writes the mix into its first row, so byte8 is the
				            // same array as buff, now holding the mix instead of track 1.
				            byte[] byte8 = mixRawAudioBytes(mixStrings);
				            
							// A blocking write in MODE_STREAM waits until the track has room,
							// which paces the loop at playback speed.
							mAudioTrack.write(byte8, 0, byte8.length);//音频播放
							mBitstream.closeFrame();//必须关闭，否则只读取一次帧头
							mBitstream2.closeFrame();//必须关闭，否则只读取一次帧头
							mBitstream3.closeFrame();//必须关闭，否则只读取一次帧头
							mBitstream4.closeFrame();//必须关闭，否则只读取一次帧头
							mBitstream5.closeFrame();//必须关闭，否则只读取一次帧头
							mBitstream6.closeFrame();//必须关闭，否则只读取一次帧头
							mBitstream7.closeFrame();//必须关闭，否则只读取一次帧头
							mBitstream8.closeFrame();//必须关闭，否则只读取一次帧头
							// Only the first stream's header decides when playback ends, and its end
							// is met right after its readFrame above, before decodeFrame; the other
							// seven headers are never checked.
							if(header==null){	//说明音频数据读取完毕
								mAudioTrack.release();//		解码完了之后再释放
								buffer.close();//关闭
								buffer.clear_buffer();
								
								buffer2.close();//关闭
								buffer2.clear_buffer();
								
								buffer3.close();//关闭
								buffer3.clear_buffer();
								
								buffer4.close();//关闭
								buffer4.clear_buffer();
								
								buffer5.close();//关闭
								buffer5.clear_buffer();
								
								buffer6.close();//关闭
								buffer6.clear_buffer();
								
								buffer7.close();//关闭
								buffer7.clear_buffer();
								
								buffer8.close();//关闭
								buffer8.clear_buffer();

								return;
							}
					
		
						}					
				
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		}).start();
		// Called right after start(), so the track is playing before the worker writes its first
		// mixed frame.
		mAudioTrack.play();
		
	}
	int indexx=0;//调试用
    

	//合并多个音频数据
	public byte[] mixRawAudioBytes(byte[][] bMulRoadAudioes) {
		// Returns null for a null or empty input, for a null first row, or for any row whose
		// length differs from the first; a single row is returned unchanged.
		if (bMulRoadAudioes == null || bMulRoadAudioes.length == 0)
			return null;

		// The first row doubles as the output buffer, so the caller's array for row 0 is
		// overwritten with the mix.
		byte[] realMixAudio = bMulRoadAudioes[0];
		if (bMulRoadAudioes[0] == null)
			return null;
		int row = bMulRoadAudioes.length;
		if (bMulRoadAudioes.length == 1)
			return realMixAudio;
		for (int r = 0; r < bMulRoadAudioes.length; r++) {
			if (bMulRoadAudioes[r] == null
					|| bMulRoadAudioes[r].length != realMixAudio.length)
				return null;
		}

		// Each pair of bytes is one 16-bit sample; with an odd row length the last byte is never
		// read or rewritten.
		int columns = bMulRoadAudioes[0].length / 2;
		short[][] sMulRoadAudioes = new short[row][columns];
		for (int r = 0; r < row; r++) {
			for (int c = 0; c < columns; c++) {
				// The low byte comes first; bytes 0xFE and 0xFF give 0xFFFE, which the cast turns
				// into -2.
				sMulRoadAudioes[r][c] = (short) ((bMulRoadAudioes[r][c * 2] & 0xff) | (bMulRoadAudioes[r][c * 2 + 1] & 0xff) << 8);
			}
		}
		short[] sMixAudio = new short[columns];
		int mixVal;
		int sr;
		for (int sc = 0; sc < columns; sc++) {
			mixVal = 0;
			sr = 0;
			// Sums the same sample position across all rows in an int before it is scaled.
			for (; sr < row; sr++) {
				mixVal += sMulRoadAudioes[sr][sc];
			}
			// The division is done in double and the cast truncates toward zero. For example, rows
			// of 3000 and 1501 sum to 4501 and give 3000. The int sum cannot overflow: eight rows
			// of 32767 reach only 262136. A result outside the 16-bit range is clipped.
			sMixAudio[sc] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mixVal / 1.5));
		}

		// Written back low byte first, the same layout the rows were read in.
		for (int sc = 0; sc < columns; sc++) {
			realMixAudio[sc * 2] = (byte) (sMixAudio[sc] & 0x00FF);
			realMixAudio[sc * 2 + 1] = (byte) ((sMixAudio[sc] & 0xFF00) >> 8);
		}

		return realMixAudio;

	}
	
	
	
	
	/**
	 * 暂停播放
	 */
	public void pausePlay(){
		// Only stops the loop from taking frames; the AudioTrack is not paused, so it plays out
		// what was already written.
		pauseflag=false;//标记解码线程循环
		Log.e("jjkjkjkjkjkjkj", pauseflag+"");
	}
	
	/**
	 * 释放资源
	 */
	public void releaseSource(){
		
	}

	public static void main(String[] args) {
		
	}
}
