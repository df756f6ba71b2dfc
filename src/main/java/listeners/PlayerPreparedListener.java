package listeners;

import android.media.MediaPlayer;

import com.app.cjrjk.fragment.MusicOneFragment;

/** Starts the song and the slider's progress. */
public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    private final MusicOneFragment fragment;

    public PlayerPreparedListener(MusicOneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        fragment.seekBar.setValueTo(Math.max(player.getDuration(), 1));
        player.start();
        fragment.handler.post(fragment.runnable);
    }
}
