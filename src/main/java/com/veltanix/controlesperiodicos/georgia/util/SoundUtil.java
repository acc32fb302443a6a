/*
 * Plays short camera sound effects from raw resources, each on a new MediaPlayer.
 */
package com.veltanix.controlesperiodicos.georgia.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.veltanix.controlesperiodicos.georgia.R;
import com.veltanix.controlesperiodicos.georgia.util.logging.Logger;

public class SoundUtil {

    private static Logger logger = new Logger(SoundUtil.class.getName());

    public static void playFocusComplete(Context context) {
        play(context, R.raw.camera_focus);
    }

    public static void playPictureTaken(Context context) {

        play(context, R.raw.camera_click);
    }

    private static void play(Context context, int id) {
        try {
            // MediaPlayer.create returns null when the resource cannot be prepared; the resulting
            // NullPointerException is caught below and logged, so callers never see an error.
            final MediaPlayer player = MediaPlayer.create(context, id);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releases the player once playback ends, since each call creates its own.
                    mp.release();
                }
            });
            player.start();
        } catch (Exception e) {
            logger.logError("Error al reproducir un sonido", e);
        }
    }
}
