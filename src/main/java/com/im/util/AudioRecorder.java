/*
 * Records one microphone clip to an AAC file on external storage and decides, when recording
 * stops, whether to keep it. The constructor fixes the file path from the current time, and start
 * configures and starts the recorder. stop finishes recording after a short delay, deleting clips
 * that are too short or failed to stop, and otherwise calls the MediaStop callback. The
 * start-to-stop timing feeds getLength and getRecordTime, and getAmplitude can be polled while
 * recording.
 */
package com.im.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.im.onlisten.MediaStop;
import com.privirix.master.T;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioRecorder {

    private MediaRecorder mMediaRecorder;// 系统录音器
	private String fileName, mPath;// 文件名和绝对路径（带文件名的）
	public static final String viceurl = "/itel/viceurl/";// 语音目录
	private static int SAMPLE_RATE_IN_HZ = 8000;// 采样率
	/**
	 * Both are wall-clock milliseconds. endTime is taken when stop is called, before the 500 ms
	 * delay, so the delay is not counted in the length.
	 */
	private long startTime, endTime;// 开始和结束时间
	private static final int MIN_INTERVAL_TIME = 900;//语音最短时间（毫秒）
	public AudioRecorder() {
		if (mMediaRecorder == null) {
			mMediaRecorder = new MediaRecorder();
		}
		// fileName has to be set before getSanitizePath runs, because that method builds the path
		// from it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		fileName = "viceurl-" + sdf.format(new Date());// 文件名
		mPath = getSanitizePath();// 文件全路径
	}
	public String getSanitizePath() {
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + viceurl);
		if (!file.exists()) {
			file.mkdirs();
		}
		String filepath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + viceurl + fileName  + ".aac";
		return filepath;
	}
	
	/** 
	 * 
	 * 删除原来的录音文件
	 */
	public void deleteOldFile(){
		File file = new File(mPath);
        if (file.exists()) {
                file.delete();
        }
	}
	
	/** 
	 * 
	 * 开始录音
	 */
	public void start(Context context) throws Exception {
		// Without mounted external storage, the method only shows a toast and returns without
		// recording.
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			
			T.s(context, "无SD卡无法发送录音");
			return;
		}
		startTime = System.currentTimeMillis();// 用于记录录音时间
		File file = new File(mPath);
		File parent = file.getParentFile();
		if (!parent.exists() && !parent.mkdirs()) {
			throw new IOException("Path to file could not be created");
		}

		// MediaRecorder requires this order: audio source, then output format, then encoder and
		// output file, then prepare before start. Calling them out of order throws
		// IllegalStateException.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mMediaRecorder.setOutputFile(mPath);
		mMediaRecorder.prepare();
		mMediaRecorder.start();
	}
	
	/** 
	 * 
	 * 结束录音
	 */
	public void stop(final MediaStop mediaStop,final Context context) {
		endTime = System.currentTimeMillis();// 用于记录录音时间
		// new Handler() binds to the calling thread's Looper, so stop must be called from a thread
		// that has one, such as the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					boolean stopped = true;
					try {
						mMediaRecorder.stop();
					} catch (Exception e) {
						stopped = false;
					}
					mMediaRecorder.release();
					// After release and nulling, getAmplitude returns 0.
					mMediaRecorder = null;
					// Clips under 900 ms, or clips the recorder failed to stop, are deleted and mediaStop is not called.
					if(!stopped || getLength() < MIN_INTERVAL_TIME){
						
						
						T.s(context, "录音时间太短");
						Log.d("test", "录音太短，删除原录音文件");
						deleteOldFile();
						
					} else {
						mediaStop.medioStop();
					}
				} catch (Exception e) {
				}
			}
		}, 500);// 延迟停止录音的时间

	}

	    /**
	     * Example: a start at 10,000 ms and a stop at 10,800 ms give 800, below the 900 ms
	     * minimum, so that clip is deleted.
	     */
	    public long getLength(){
	     return (this.endTime - this.startTime);   
	   }
	    
	   /**
	    * Converts milliseconds to seconds, rounded half-up to one decimal: 1249 ms gives 1.2 and
	    * 1250 ms gives 1.3.
	    */
	   public double getRecordTime(){
		   double time = Double.parseDouble(this.getLength()+"")/1000;
		   BigDecimal  b   =   BigDecimal.valueOf(time);
		   return b.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
		}

	    /**
	     * Returns the recorder's peak amplitude since the previous call, or 0 when the recorder
	     * has been released or the call throws.
	     */
	    public double getAmplitude() {
		        if (mMediaRecorder != null)
			            try {
				                return mMediaRecorder.getMaxAmplitude();
				            } catch (Exception ex) {
				            }
		        return 0;
		    }
}
