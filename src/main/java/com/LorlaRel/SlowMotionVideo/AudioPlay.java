/*
 * Lists the MP3 files under SlowMotion_Audio and its subfolders and plays the tapped one. At most
 * one player is alive at a time, because each tap and each pause release the current player first.
 */
package com.LorlaRel.SlowMotionVideo;

import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.File;

/** Lists the MP3s made in SlowMotion_Audio; a tap plays one until the screen is left. */
public class AudioPlay extends FolderActivity {
    static final String FOLDER = "SlowMotion_Audio";
    MediaPlayer mMediaPlayer;

    @Override
    File folder() {
        return new File(Environment.getExternalStorageDirectory(), FOLDER);
    }

    @Override
    boolean listed(String name) {
        // The match is case-sensitive, so a file ending in .MP3 is not listed.
        return name.endsWith(".mp3");
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        stop();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(files.get(position).getPath());
            // prepare() blocks until the file is ready. A file that cannot be played ends in the
            // catch, and the half-set player is released on the next tap or pause.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        stop();
        super.onPause();
    }

    private void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
