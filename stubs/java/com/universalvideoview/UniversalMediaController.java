// Stand-in for UniversalVideoView's UniversalMediaController: a bar with the video's title, a
// play/pause button, a seek bar with the times, and a fullscreen switch for its
// UniversalVideoView. While the video plays, the seek bar follows it every second.
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * This bar stays shown in the stub, unlike the library's controller, which hides itself a few
 * seconds after it is shown.
 */
public class UniversalMediaController extends FrameLayout {
    private final TextView titleView;
    private final Button playButton;
    private final Button fullscreenButton;
    private final SeekBar seekBar;
    private final TextView timeView;
    private UniversalVideoView videoView;
    private final Runnable progressUpdater = this::update;

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.uvv_player_controller, this);
        titleView = findViewById(R.id.uvv_title);
        playButton = findViewById(R.id.uvv_play);
        fullscreenButton = findViewById(R.id.uvv_fullscreen);
        seekBar = findViewById(R.id.uvv_seek);
        timeView = findViewById(R.id.uvv_time);
        playButton.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        });
        fullscreenButton.setOnClickListener(v -> videoView.setFullscreen(!videoView.isFullscreen()));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    void setVideoView(UniversalVideoView videoView) {
        this.videoView = videoView;
        update();
    }

    /** Shows the play state, the position and the fullscreen state of the video. */
    void update() {
        removeCallbacks(progressUpdater);
        boolean playing = videoView.isPlaying();
        playButton.setText(playing ? R.string.uvv_pause : R.string.uvv_play);
        fullscreenButton.setText(videoView.isFullscreen() ? R.string.uvv_exit_fullscreen : R.string.uvv_fullscreen);
        int duration = Math.max(0, videoView.getDuration());
        int position = videoView.getCurrentPosition();
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        timeView.setText(time(position) + " / " + time(duration));
        if (playing) {
            postDelayed(progressUpdater, 1000);
        }
    }

    void showError() {
        timeView.setText(R.string.uvv_error);
    }

    /**
     * Minutes grow past 59 here, so 3,700,000 ms gives 3700 s and shows as 61:40; the library adds
     * an hours field for times of an hour or more.
     */
    private static String time(int milliseconds) {
        int seconds = milliseconds / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
