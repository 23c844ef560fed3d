/*
 * Plays the video at the URL in the VideoUrl extra with a UniversalVideoView and its controller,
 * and keeps the playback position across pause and recreation. onCreate binds the views and posts
 * loadVideo, which sizes the player from the measured width, sets the path and seeks. onPause
 * records the position, and onSaveInstanceState and onRestoreInstanceState carry it through a
 * recreation. Fullscreen changes arrive in onScaleChange, which resizes the layout and hides the
 * action bar; Back leaves fullscreen before it closes the screen.
 */
package com.tallavia.emdadkeshavarz.Activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tallavia.emdadkeshavarz.R;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

public class ShowVideoActivity extends BaseActivity implements UniversalVideoView.VideoViewCallback {

    UniversalVideoView videoView;
    UniversalMediaController mediaController;
    RelativeLayout videoLayout;
    /**
     * Milliseconds into the video. It is set only by onPause while playing and by
     * onRestoreInstanceState, so it is 0 on a first start.
     */
    private int seekPosition;
    /**
     * Non-fullscreen player height, computed once by loadVideo and reused by onScaleChange when
     * leaving fullscreen.
     */
    private int videoHeight;
    private boolean isFullscreen;

    private void setActionBarVisible(boolean setVisible) {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (setVisible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    private void loadVideo() {

        // Posted so it runs after the first layout pass, when getWidth is no longer 0. For
        // example, a width of 1080 px gives 1080 * 405 / 720 = 607.5, truncated to 607.
        videoLayout.post(new Runnable() {
            @Override
            public void run() {

                // keep a 720x405 aspect ratio for the player
                int layoutWidth = videoLayout.getWidth();
                videoHeight = (int) (layoutWidth * 405f / 720f);
                ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = videoHeight;
                videoLayout.setLayoutParams(layoutParams);

                String videoPath = getIntent().getExtras().getString("VideoUrl");
                videoView.setVideoPath(videoPath);
                // setVideoPath drops an earlier seek; the position restored after a recreation
                // is only known by now
                videoView.seekTo(seekPosition);
                videoView.requestFocus();

            }
        });
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {

        Log.d("EmdadPresentActivity", "onPause UniversalVideoView callback");
    }


    @Override
    public void onScaleChange(boolean isFullscreen) {
        // Remembered so that onBackPressed knows whether Back should exit fullscreen or close the
        // screen.
        this.isFullscreen = isFullscreen;
        ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        if (isFullscreen) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = this.videoHeight;
        }
        videoLayout.setLayoutParams(layoutParams);

        setActionBarVisible(!isFullscreen);
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        Log.d("EmdadPresentActivity", "onStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {

        Log.d("EmdadPresentActivity", "onBufferingStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {

        Log.d("EmdadPresentActivity", "onBufferingEnd UniversalVideoView callback");

    }

    @Override
    public void onBackPressed() {
        // In fullscreen, the first Back only leaves fullscreen; a further Back finishes the
        // activity.
        if (this.isFullscreen) {
            videoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);

        videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        videoView = (UniversalVideoView) findViewById(R.id.videoView);
        mediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        videoView.setMediaController(mediaController);
        loadVideo();
        videoView.setVideoViewCallback(this);
        // On any creation seekPosition is still 0 here, since onRestoreInstanceState runs only
        // after onCreate.
        if (seekPosition > 0) {
            videoView.seekTo(seekPosition);
        }
        videoView.start();

        mediaController.setTitle("یاریگر مزرعه");
        videoView.setOnCompletionListener(
                mp -> Log.d("EmdadPresentActivity", "onCompletion ")
        );
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("EmdadPresentActivity", "onPause ");
        // Only a playing video updates the position, so pausing an already paused video keeps the
        // earlier value.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            Log.d("EmdadPresentActivity", "onPause mSeekPosition=" + seekPosition);
            videoView.pause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        // A missing key reads as 0, which means start from the beginning.
        seekPosition = savedInstanceState.getInt("SEEK_POSITION_KEY");
        Log.d("EmdadPresentActivity", "onRestoreInstanceState Position=" + seekPosition);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("EmdadPresentActivity", "onSaveInstanceState Position=" + videoView.getCurrentPosition());
        // The value saved is the one recorded by onPause, not the current position shown in the
        // log above.
        outState.putInt("SEEK_POSITION_KEY", seekPosition);
    }
}
