/*
 * Plays one streamed video in a box whose height is set to a 16:9 ratio of its measured width, and
 * shows a zoomable bitmap from resources. The playback position lives in seekPosition. onPause
 * stores it while playing, the instance-state methods carry it across recreation, and the sizing
 * task posted by setVideoAreaSize seeks to it once the layout has a width. The UniversalVideoView
 * scale callback switches the box between full screen and that computed height and hides or shows
 * the action bar. The fullscreen flag lets Back leave full screen before closing the screen.
 */
package com.tallavia.emdadkeshavarz.Activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.tallavia.emdadkeshavarz.R;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

public class EmdadPresentActivity extends BaseActivity implements UniversalVideoView.VideoViewCallback {

    UniversalVideoView videoView;

    UniversalMediaController mediaController;

    FrameLayout videoLayout;

    /**
     * Position sought to in the player; written by onPause and onRestoreInstanceState, and read by
     * the posted sizing task.
     */
    private int seekPosition;

    /**
     * Height of the inline video box, computed once the layout is measured; onScaleChange restores
     * it when leaving full screen.
     */
    private int videoHeight;

    /**
     * Follows the player's full-screen state so that Back leaves full screen instead of closing
     * the activity.
     */
    private boolean fullscreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emdad_present);

        videoLayout = findViewById(R.id.video_layout);
        videoView = findViewById(R.id.videoView);
        mediaController = findViewById(R.id.media_controller);

        videoView.setMediaController(mediaController);
        // Sizing is posted because the layout has no width until it is measured; the video path is
        // also set inside that task.
        setVideoAreaSize();
        videoView.setVideoViewCallback(this);

        if (seekPosition > 0) {
            videoView.seekTo(seekPosition);
        }

        videoView.start();
        mediaController.setTitle("امداد کشاورز");

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("EmdadPresentActivity", "onCompletion ");
            }
        });
        SubsamplingScaleImageView imageView = findViewById(R.id.imageView);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.emdad);
        try {
            // Zoom limits are set before the image is attached, and any exception while doing so
            // is ignored.
            imageView.setDoubleTapZoomScale(10.0F);
            imageView.setMaxScale(3.0F);
            imageView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.bitmap(bitmap));
        }catch (Exception e){
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(this.getClass().getSimpleName(), "onPause ");

        if (videoView != null && videoView.isPlaying()) {
            // The position is saved only while playing, so pausing an already paused video keeps
            // the earlier value.
            seekPosition = videoView.getCurrentPosition();
            Log.d(this.getClass().getSimpleName(), "onPause mSeekPosition=" + seekPosition);
            videoView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(this.getClass().getSimpleName(), "onSaveInstanceState Position=" + videoView.getCurrentPosition());
        // What is saved is seekPosition as last captured by onPause, not the live position that is
        // only logged.
        outState.putInt("SEEK_POSITION_KEY", seekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored value takes effect through the seek in the posted sizing task.
        seekPosition = savedInstanceState.getInt("SEEK_POSITION_KEY");
        Log.d(this.getClass().getSimpleName(), "onRestoreInstanceState Position=" + seekPosition);
    }

    @Override
    public void onBackPressed() {
        if (this.fullscreen) {
            videoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    private void setVideoAreaSize() {
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = videoLayout.getWidth();
                // 405/720 is a 16:9 ratio; for example a width of 1080 gives 1080 * 405 / 720 =
                // 607.5, truncated to 607.
                videoHeight = (int) (width * 405f / 720f);
                ViewGroup.LayoutParams videoLayoutParams = videoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = videoHeight;
                videoLayout.setLayoutParams(videoLayoutParams);
                videoView.setVideoPath("http://media.example/present.mp4");
                // setVideoPath drops an earlier seek; the position restored after a recreation
                // is only known by now
                videoView.seekTo(seekPosition);
                videoView.requestFocus();
            }
        });
    }

    @Override
    public void onPause(MediaPlayer mp) {
        Log.d(EmdadPresentActivity.this.getClass().getSimpleName(), "onPause UniversalVideoView callback");
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        // Records the mode for onBackPressed; full screen fills both dimensions, and leaving it
        // goes back to the stored videoHeight.
        fullscreen = isFullscreen;
        ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        if (isFullscreen) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = this.videoHeight;
        }
        videoLayout.setLayoutParams(layoutParams);
        if (isFullscreen) {
            toggleActionBar(false);
        } else {
            toggleActionBar(true);
        }
    }

    @Override
    public void onStart(MediaPlayer mp) {
        Log.d(EmdadPresentActivity.this.getClass().getSimpleName(), "onStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingStart(MediaPlayer mp) {
        Log.d(EmdadPresentActivity.this.getClass().getSimpleName(), "onBufferingStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingEnd(MediaPlayer mp) {
        Log.d(EmdadPresentActivity.this.getClass().getSimpleName(), "onBufferingEnd UniversalVideoView callback");
    }

    // Shows or hides the action bar
    private void toggleActionBar(boolean show) {
        // Does nothing when the activity has no support action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (show) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }
}
