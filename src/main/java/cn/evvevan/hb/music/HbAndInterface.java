/*
 * Passes page-side calls through to one shared AudioDecoderThread, and holds three tasks that push
 * playback state into the web view whose original URL is new_music_page.html. reCoderPlay must run
 * before any of the other forwarding methods, since each calls the static mAudioDecoder1 directly.
 * The tasks share static flags. time13_runflag and zantifflag gate the progress and time refresh
 * loops, and ValidplayTimer_runflag with mmid gates a one-time report sent after 30 seconds.
 * stopAll, zant_All and recover_All change these flags.
 */
package cn.evvevan.hb.music;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.List;

public class HbAndInterface extends Activity {
	/**
	 * Static, so every instance of this class drives the same player; each reCoderPlay call
	 * replaces it.
	 */
	private static AudioDecoderThread mAudioDecoder1;
	
	private static String nowtimes;
	//刷新进度
	static boolean	time13_runflag=true;
	/**
	 * Set by setMmid; validplayTimerFun reports only once this is non-null.
	 */
	static String	mmid = null;
	//有效播放检测
	static boolean	ValidplayTimer_runflag=true;
	/**
	 * Finds the page's web view once, then calls rangbar() about once a second while zantifflag is
	 * true; while it is false the loop runs on without sleeping.
	 */
	Runnable timer2	= new Runnable() {

		@Override
		public void run() {
			//数据交互
			IWebview webview = null;
			List<IWebview>	wPool = SDK.obtainAllIWebview();
			for	(IWebview	view :	wPool)	{
				if	(view.getOriginalUrl().equals("new_music_page.html"))	{
					webview = view;
					break;
				}
			}
			while	(time13_runflag)	{
				if(zantifflag){
					//刷新页面进度
					webview.evalJS("rangbar()");
					try	{
						Thread.sleep(1000);
					}	catch(Exception e)	{	
					}
				}
			}
		}
	};
	/**
	 * Same lookup as timer2 but calls updateTimeFun() every 20 ms; both loops stop only once
	 * time13_runflag is false, as after stopAll.
	 */
	Runnable timer3	= new Runnable() {

		@Override
		public void run() {
			//数据交互
			IWebview webview = null;
			List<IWebview>	wPool = SDK.obtainAllIWebview();
			for	(IWebview	view :	wPool)	{
				if	(view.getOriginalUrl().equals("new_music_page.html"))	{
					webview = view;
					break;
				}
			}
			while	(time13_runflag)	{
				if(zantifflag){
					//刷新页面时间
					webview.evalJS("updateTimeFun()");
					try	{
						Thread.sleep(20);
					}	catch(Exception e)	{	
					}
				}
			}
		}
	};
	
	Runnable validplayTimerFun = new Runnable() {

		@Override
		public void run() {
			//数据交互
			IWebview webview = null;
			List<IWebview> wPool = SDK.obtainAllIWebview();
			for	(IWebview view : wPool)	{
				if	(view.getOriginalUrl().equals("new_music_page.html")) {
					webview = view;
					break;
				}
			}
			//计时器开始 time++  if  大于30秒跳出
			int num = 0;
			// Counts one second per sleep; if mmid is still null at 30, it keeps waiting and
			// reports on the first second that mmid is set.
			while	(ValidplayTimer_runflag) {
				try	{
					Thread.sleep(1000);
				} catch	(Exception e) { }
				num++;
				if	(num	>=	30	&& mmid!=null) {
					//有效播放进行累计计算，并调用接口统计
					String	strPara = "'" + mmid + "'" + "," + "'" + "'" + "," + "'"	+ "'";
					webview.evalJS("validplayAdd(" + strPara + ")");
					// Cleared here so the report is sent only once per run of this task.
					ValidplayTimer_runflag	= false;
					break;
				}
			}
		}
	};

	/**
	 * 设置音频压缩
	 * @param compression
	 */
	public void setAudiocompression(String compression) {
		mAudioDecoder1.setAudiocompression(compression);
	}
	/**
	 * 设置ybp开关
	 * @param say
	 */
	public void setYbp_onoff(String say) {
		mAudioDecoder1.setYbp_onoff(say);
	}
	/**
	 * 设置音轨音量
	 * @param num
	 */
	public void setTrackVolume(String num,String vol) {
		mAudioDecoder1.setTrackVolume(num,vol);
	}
	/**
	 * 获取当前时间
	 */
	public String getSampleTimenow() {
		return mAudioDecoder1.getSampleTimenow();
	}
	/**
	 * 获取队列长度
	 */
	public long getLinkedlistsize() {
		return mAudioDecoder1.getLinkedlistsize();
	}
	
	public void setByUser_jpq(boolean say) {
		mAudioDecoder1.setByUser_jpq(say);
	}
	/**
	 * 设置音轨调音开关
	 * @param say
	 */
	public void setTracktone_onff(String say) {
		mAudioDecoder1.setTracktone_onff(say);
	}
	
	/**
	 * 播放混音
	 */
	public void actionPlay() {
		mAudioDecoder1.actionPlay();
	}
	
	/**
	 * 调整音量
	 * @param num
	 */
	public void accVolumeof(String num,String type) {
		/**
		 * 1,修改总音量,
		 * 2,不修改总音量
		 */
		if(type.equals("1")){
			// Reached only when type is "1"; for any other type the call changes nothing.
			mAudioDecoder1.setVol(num);
		}
	}
	
	/**
	 * 暂停
	 */
	public void accPause() {
		mAudioDecoder1.pause();
	}
	
	/**
	 * 停止
	 */
	public void accRelease() {
		// Does nothing if no player was created yet; otherwise it stops the polling loops, resets
		// nowtimes to "0" and tells the player to stop.
		if(mAudioDecoder1!=null){
			stopAll();
			nowtimes = "0";
			mAudioDecoder1.stoprelease();
		}
	}
	
	/**
	 * 恢复播放
	 */
	
	public void resume() {
		mAudioDecoder1.resume();
	}
	
	/**
	 * 设置变声
	 * @param num
	 */
	public void setPitchSemi(String num) {
		// Float.parseFloat throws NumberFormatException for text that is not a number, and the
		// exception reaches the caller.
		mAudioDecoder1.setPitchSemi(Float.parseFloat(num));
	}
	
	/**
	 * 设置降噪
	 * @param num
	 */
	public void setMixVol(String num) {
		mAudioDecoder1.setMixVol(num);
	}
	
	/**
	 * 设置速度
	 * @param num
	 */
	public void setTempo(String num) {
		mAudioDecoder1.setTempo(num);
	}
	
	/**
	 * 进度条
	 * @param num
	 */
	public void accReleaseSeekto(String num,boolean issetProgrss) {
		//停止当前线程重新
		mAudioDecoder1.seekto_(num,issetProgrss);
	}
	
	/**
	 * 进度条
	 */
	public void seektoplay() {
		//停止当前线程重新
		mAudioDecoder1.stoprelease();
	}
	
	/**
	 * 节拍器音量
	 * @param num
	 */
	public void setJPQ_Vol(float num) {
		mAudioDecoder1.setJPQ_Vol(num);
	}
	
	/**
	 * 节拍器关闭或开启
	 */
	public void setMute(boolean mute,boolean muteJPQ) {
		mAudioDecoder1.setMute(mute,muteJPQ);
	}
	
	
	/**
	 * Shared pause switch for timer2 and timer3; zant_All clears it and recover_All sets it.
	 */
	static boolean zantifflag = true;
	/**
	 * 播放（H5函数）
	 */
	public void reCoderPlay(final String audio1, final String audio2, final String audio3, final String audio4,final String audio5, 
			final String audio6, final String audio7,final String v0,final String c1,final String c2, final String c3, final String c4, 
			final String c5,final String c6,final String c7,final String c8,final String c9,final Activity ThisActivity,
			final String writeOldpath,final String writeLastpath,
			final String SAMPLES_PER_SECOND_LEFT,final String SAMPLES_PER_SECOND_RIGHT,
			final String SAMPLES_PER_SECOND_1,final String SAMPLES_PER_SECOND_2,final int SAMPLES_PER_SECOND,
			final String fromPitch,final String toPitch) {
		
		 // A new player replaces the static reference, so later forwarding calls reach only this
		 // one.
		 mAudioDecoder1 = new AudioDecoderThread();				
		 mAudioDecoder1.startPlay(audio1, audio2, audio3, audio4, audio5, audio6, audio7, v0, c1, c2, c3, c4, c5, c6, c7, c8, c9,
				 ThisActivity,writeOldpath,writeLastpath,SAMPLES_PER_SECOND_LEFT,SAMPLES_PER_SECOND_RIGHT,
				 SAMPLES_PER_SECOND_1,SAMPLES_PER_SECOND_2,SAMPLES_PER_SECOND,
				 fromPitch,toPitch);				
	}
	/**
	 * 赋mmid值提供计数方法使用
	 * @param mid
	 */
	public void setMmid(String mid) {
		mmid = mid;
	}
	/**
	 * 关闭所有线程
	 */
	public static void stopAll() {
			// The loops notice on a later pass and exit; nothing here sets the flags back to true,
			// so a task started after this ends its loop at once.
			time13_runflag=false;
			ValidplayTimer_runflag=false;
	}
	/**
	 * 暂停所有线程
	 */
	public static void zant_All() {
		zantifflag=false;
	}
	
	/**
	 * 恢复所有线程
	 */
	public static void recover_All() {
		zantifflag=true;
		  
	}
	public void setPortrait() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	public void playSound(String num){
		mAudioDecoder1.playSound(num);
	}
	public void adudiovolof(boolean bai){
		mAudioDecoder1.adudiovolof(bai);
	}
}
