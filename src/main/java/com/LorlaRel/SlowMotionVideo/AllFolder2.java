/*
 * Shows every video on external storage, found by FolderActivity's search from the storage root,
 * and hands the tapped one to the next screen. MainActivity.check picks that screen. The path
 * always goes along, but the rotation goes only when it can be read.
 */
package com.LorlaRel.SlowMotionVideo;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.File;

/**
 * The video picker: lists the videos on external storage. A tap opens SlowFastClass when
 * MainActivity.check is 1, else EditActivity (trim, compress or MP3).
 */
public class AllFolder2 extends FolderActivity {

    @Override
    File folder() {
        return Environment.getExternalStorageDirectory();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        String path = files.get(position).getPath();
        Intent intent = new Intent(this, MainActivity.check == 1 ? SlowFastClass.class : EditActivity.class);
        intent.putExtra("path", path);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            retriever.release();
            // A video without rotation metadata gives null here, so parseInt throws and the catch
            // sends the intent without "rotation".
            intent.putExtra("rotation", Integer.parseInt(rotation));
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }
}
