/*
 * Plays and stops the call sounds on request: a ringtone plus vibration for incoming calls, a
 * looping request tone for outgoing calls and a looping tone for the p2p connection. Commands
 * arrive as intent actions in onStartCommand and dispatch to play or stop methods, which share the
 * player, pool and vibrator fields. onCreate opens the two asset files that playCallout and the
 * default ringtone read, and onDestroy stops and frees what is still held.
 */
package com.privirix.master;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class CallService extends Service {

    private SoundPool pool;
    private SoundPool p2pPool;
    private MediaPlayer incomingMediaPlayer;
    private MediaPlayer calloutMediaPlayer;
    private int sourceid;
    private int p2pSourceid;
    private Vibrator mVibrator;
    private AssetFileDescriptor calloutFile;
    private AssetFileDescriptor incomingFile;
    private AssetFileDescriptor p2pFile;
    private int calloutSourceid;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        try {
            // If either open fails, the exception is only printed and the descriptor field stays
            // null.
            calloutFile = getAssets().openFd("request.aac");
            incomingFile = getAssets().openFd("incoming.aac");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, so it is checked before the
        // action is read.
        if (intent != null) {
          String action = intent.getAction();
          if (! TextUtils.isEmpty(action)) {
              if (action.equals("com.almetor.playmusic")) {
                  playIncoming();
              } else if (action.equals("com.almetor.stopmusic")) {
                  stopIncoming();
              } else if (action.equals("com.almetor.stopmusic.callout")) {
                  stopCallout();
              } else if (action.equals("com.almetor.playmusic.callout")) {
                  playCallout();
              } else if (action.equals("com.almetor.play.p2pstart")) {
                  playp2p();
              } else if (action.equals("com.almetor.play.p2pstop")) {
                  stopp2p();
              }
          }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Sounds are stopped before the players are released so nothing keeps playing, and closeFd
        // tolerates descriptors that were never opened.
        stopIncoming();
        stopp2p();
        if (incomingMediaPlayer != null) {
            incomingMediaPlayer.release();
            incomingMediaPlayer = null;
        }
        if (calloutMediaPlayer != null) {
            calloutMediaPlayer.release();
            calloutMediaPlayer = null;
        }
        if (pool != null) {
            pool.release();
            pool = null;
        }
        closeFd(calloutFile);
        closeFd(incomingFile);
        closeFd(p2pFile);
        super.onDestroy();
    }

    private void closeFd(AssetFileDescriptor fd) {
        if (fd != null) {
            try {
                fd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 播放p2p连接音
    public void playp2p() {
        // Each call builds a new pool; the sample cannot play until loading finishes, so playback
        // starts in the load listener.
        p2pPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        p2pPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Status 0 means the sample loaded; a loop value of -1 repeats it until stopped,
                // at full volume on both channels and at normal rate.
                if (status == 0) {
                    soundPool.play(sampleId, 1, 1, 1, -1, 1f);
                }
            }
        });
        p2pSourceid = p2pPool.load(this, R.raw.p2p, 1);
    }
    
    //停止p2p连接音
    public void stopp2p() {
        // The null check makes repeated stops harmless, and releasing and clearing the pool lets
        // the next playp2p start fresh.
        if (p2pPool != null) {
            p2pPool.stop(p2pSourceid);
            p2pPool.release();
            p2pPool = null;
        }
    }

    // 播放请求音乐
    public void playCallout() {

        try {
            if (calloutMediaPlayer == null) {
                calloutMediaPlayer = new MediaPlayer();
            }
            // reset returns a reused player to its idle state, which setDataSource requires; the
            // data source is the asset's offset and length within the package file.
            calloutMediaPlayer.reset();
            calloutMediaPlayer.setDataSource(calloutFile.getFileDescriptor(),
                    calloutFile.getStartOffset(), calloutFile.getLength());
            calloutMediaPlayer.setLooping(true);
            // prepare is synchronous, so start can follow directly; any failure is printed and
            // leaves the tone silent.
            calloutMediaPlayer.prepare();
            calloutMediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 停止呼出音乐
    public void stopCallout() {
        // Only a playing player is stopped and released; a null player or one that is not playing
        // is left as it is.
        if (calloutMediaPlayer != null && calloutMediaPlayer.isPlaying()) {
            calloutMediaPlayer.stop();
            calloutMediaPlayer.release();
            calloutMediaPlayer = null;
        }
    }

    // 播放着信音乐
    public void playIncoming() {
        if (Config.setting_enabale_ringing) {
            try {
                if (incomingMediaPlayer == null) {
                    incomingMediaPlayer = new MediaPlayer();
                }
                incomingMediaPlayer.reset();
                
                // ringing_path chooses the source: "default" in any case plays the bundled asset,
                // "mute" plays nothing, and any other value is a file path that plays only if the
                // file exists.
                if(Constant.ringing_path.equalsIgnoreCase("default")){
                    incomingMediaPlayer.setDataSource(incomingFile.getFileDescriptor(),
                            incomingFile.getStartOffset(), incomingFile.getLength());
                    incomingMediaPlayer.prepare();
                    incomingMediaPlayer.setLooping(true);
                    incomingMediaPlayer.start();
                } else if(Constant.ringing_path.equalsIgnoreCase("mute")){
                    // 静音：不播放铃声
                }else{
                    File file = new File(Constant.ringing_path);
                    if(file.exists()){
                        incomingMediaPlayer.setDataSource(file.getAbsolutePath());
                        incomingMediaPlayer.prepare();
                        incomingMediaPlayer.setLooping(true);
                        incomingMediaPlayer.start();
                    }
                }
                
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Vibration is checked separately, so it runs even when the ringtone is off or muted.
        if (Config.setting_enabale_vibrate) {
            mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
            // Repeat index 0 loops the whole pattern: wait 1200 ms, vibrate 1200 ms, wait 1200 ms,
            // vibrate 1200 ms, then start again until cancel is called.
            long[] patter = { 1200, 1200, 1200, 1200 }; // OFF/ON/OFF/ON...
            mVibrator.vibrate(patter, 0);
        }

    }

    // 停止着信音乐
    public void stopIncoming() {
        // The ringtone and the vibration are stopped whatever the current settings, so a change
        // made while ringing still ends them.
        if (incomingMediaPlayer != null && incomingMediaPlayer.isPlaying()) {
            incomingMediaPlayer.stop();
            incomingMediaPlayer.release();
            incomingMediaPlayer = null;
        }
        // cancel ends the repeating pattern started in playIncoming, and clearing the field makes
        // a second stop do nothing.
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }
}
