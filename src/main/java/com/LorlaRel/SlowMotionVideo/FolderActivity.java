package com.LorlaRel.SlowMotionVideo;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the videos made in SlowMotion_Video by name; a tap plays one in VideoPlayer. A missing
 * folder gives an empty list.
 */
public class FolderActivity extends ListActivity {
    ArrayList<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        find(folder());
        ArrayList<String> names = new ArrayList<>();
        for (File f : files) {
            names.add(f.getName());
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    File folder() {
        return new File(Environment.getExternalStorageDirectory(), "SlowMotion_Video");
    }

    boolean listed(String name) {
        return name.matches("(?i).*\\.(mp4|3gp|mkv|webm|avi|mov)");
    }

    /** Adds the listed files under dir and its subfolders, each folder in name order. */
    private void find(File dir) {
        File[] all = dir.listFiles();
        if (all == null) {
            return;
        }
        Arrays.sort(all);
        for (File f : all) {
            if (f.isDirectory()) {
                find(f);
            } else if (listed(f.getName())) {
                files.add(f);
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, VideoPlayer.class);
        intent.putExtra("filenew", files.get(position).getPath());
        startActivity(intent);
    }
}
