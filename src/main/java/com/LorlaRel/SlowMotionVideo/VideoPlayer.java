/*
 * Fills the screen with a VideoView that starts playing the file at the path in "filenew" right
 * away, with the standard play, pause and seek controls.
 */
package com.LorlaRel.SlowMotionVideo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays the video named by the extra "filenew". */
public class VideoPlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("filenew"));
        videoView.start();
    }
}
