/*
 * Runs once the player has finished preparing: it sizes the slider to the song, starts playback
 * and posts the fragment's progress runnable. Slider, handler and runnable are copied from the
 * fragment at construction, so fragment.seekBar must already hold the current sheet's slider.
 */
package listeners;

import android.media.MediaPlayer;
import android.os.Handler;

import com.app.cjrjk.fragment.MusicOneFragment;
import com.app.cjrjk.fragment.MusicTwoFragment;
import com.google.android.material.slider.Slider;

/** Starts the song and the slider's progress. */
public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    private final Slider seekBar;
    private final Handler handler;
    private final Runnable runnable;

    public PlayerPreparedListener(MusicOneFragment fragment) {
        this(fragment.seekBar, fragment.handler, fragment.runnable);
    }

    public PlayerPreparedListener(MusicTwoFragment fragment) {
        this(fragment.seekBar, fragment.handler, fragment.runnable);
    }

    private PlayerPreparedListener(Slider seekBar, Handler handler, Runnable runnable) {
        this.seekBar = seekBar;
        this.handler = handler;
        this.runnable = runnable;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // getDuration reports -1 where the length is unknown; clamping to at least 1 keeps the
        // slider's range from being empty or negative.
        seekBar.setValueTo(Math.max(player.getDuration(), 1));
        player.start();
        handler.post(runnable);
    }
}
