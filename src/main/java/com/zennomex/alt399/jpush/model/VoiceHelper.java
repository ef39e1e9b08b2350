/*
 * Keeps one lazily created instance that preloads a single raw sound into a one-stream SoundPool,
 * plays it after a short delay, stops the last played stream, and vibrates the device for one
 * second.
 */
package com.zennomex.alt399.jpush.model;

import android.app.Service;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Vibrator;

import com.zennomex.alt399.AltApplication;
import com.zennomex.alt399.R;

public class VoiceHelper {
    private static VoiceHelper mVoiceHelper;

    public static VoiceHelper getInstance() {
        if (mVoiceHelper == null) {
            mVoiceHelper = new VoiceHelper();
        }
        return mVoiceHelper;
    }

    /**
     * Field initializers run before this body, so sp already exists when the sound is loaded.
     */
    private VoiceHelper() {
        // 参数：上下文，资源文件，优先级
        sp.load(AltApplication.getApplication(), R.raw.diaoluo_da, 1);
    }

    /**
     * 大的系统声音
     */
    private SoundPool sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
    /**
     * 最近一次播放的声音流
     */
    private int mStreamId;

    /**
     * 播放大的系统声音
     */
    public void playAudio() {
        // The play runs 200 ms later on the looper of the calling thread; a stopAudio call in that
        // gap stops the previous stream.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Plays sound id 1 at full left and right volume, priority 1, with no loop and at
                // normal rate.
                mStreamId = sp.play(1, 1, 1, 1, 0, 1);
            }
        }, 200);

    }

    /**
     * Stops the stream that the latest play started.
     */
    public void stopAudio() {
        sp.stop(mStreamId);
    }

    /**
     * 震动
     */
    public void vibrate() {
        Vibrator v = (Vibrator) AltApplication.getApplication()
                .getSystemService(Service.VIBRATOR_SERVICE);
        v.vibrate(1000);
    }
}
