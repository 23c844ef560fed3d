// Stand-in for UniversalVideoView (com.universalvideoview): a VideoView driven by a
// UniversalMediaController, with a fullscreen switch and a callback told of start, pause,
// buffering and fullscreen changes.
package com.universalvideoview;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.VideoView;

public class UniversalVideoView extends VideoView {

    public interface VideoViewCallback {

        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    private UniversalMediaController mediaController;
    private VideoViewCallback callback;
    private MediaPlayer mediaPlayer;
    private boolean fullscreen;

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(player -> {
            mediaPlayer = player;
            if (mediaController != null) {
                mediaController.update();
            }
        });
        super.setOnInfoListener((player, what, extra) -> {
            if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                callback.onBufferingStart(player);
            } else if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                callback.onBufferingEnd(player);
            }
            return false;
        });
        // A video that cannot be played is reported in the controller instead of a system dialog.
        super.setOnErrorListener((player, what, extra) -> {
            if (mediaController != null) {
                mediaController.showError();
            }
            return true;
        });
    }

    public void setMediaController(UniversalMediaController controller) {
        mediaController = controller;
        controller.setVideoView(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        super.start();
        if (callback != null) {
            callback.onStart(mediaPlayer);
        }
        if (mediaController != null) {
            mediaController.update();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (callback != null) {
            callback.onPause(mediaPlayer);
        }
        if (mediaController != null) {
            mediaController.update();
        }
    }

    /** Shows the window without status bar while fullscreen, and tells the callback. */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        // Only the window's fullscreen flag changes in this stub; the library's setFullscreen also
        // turns the activity to landscape, and back to portrait on leaving.
        if (getContext() instanceof Activity) {
            if (fullscreen) {
                ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        if (mediaController != null) {
            mediaController.update();
        }
        if (callback != null) {
            callback.onScaleChange(fullscreen);
        }
    }

    boolean isFullscreen() {
        return fullscreen;
    }
}
