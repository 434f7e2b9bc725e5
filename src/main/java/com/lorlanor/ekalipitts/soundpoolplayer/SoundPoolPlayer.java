package com.lorlanor.ekalipitts.soundpoolplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays one short WAV sound from res/raw through a SoundPool and, like a MediaPlayer, tells its
 * OnCompletionListener when the sound has played to its end.
 */
public class SoundPoolPlayer {

    /**
     * Size of the canonical WAV header; the byte rate is stored at offset 28.
     */
    private static final int WAV_HEADER_SIZE = 44;

    private final SoundPool soundPool;
    private final int soundId;
    private final long durationMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer.OnCompletionListener onCompletionListener;

    public SoundPoolPlayer(Context context, int rawResId) {
        soundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);
        soundId = soundPool.load(context, rawResId, 1);
        durationMillis = readDurationMillis(context, rawResId);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    /**
     * Starts the sound; the completion listener runs once its duration has passed.
     */
    public void play() {
        soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        handler.postDelayed(() -> {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(null);
            }
        }, durationMillis);
    }

    private static long readDurationMillis(Context context, int rawResId) {
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            byte[] wav = out.toByteArray();
            long byteRate = (wav[28] & 0xff) | (wav[29] & 0xff) << 8 | (wav[30] & 0xff) << 16 | (long) (wav[31] & 0xff) << 24;
            return (wav.length - WAV_HEADER_SIZE) * 1000L / byteRate;
        } catch (IOException | ArrayIndexOutOfBoundsException | ArithmeticException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
