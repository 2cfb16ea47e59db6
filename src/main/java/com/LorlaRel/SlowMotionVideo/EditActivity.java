/*
 * Runs one of three ffmpeg jobs on the video in the extra "path": trim between two typed times,
 * compress, or take the sound as MP3. Submit starts an AsyncTask that shows a blocking progress
 * dialog and runs export() off the main thread. It then opens the result in VideoPlayer, or in
 * AudioPlay for an MP3. export() sets the field file, which onPostExecute reads afterwards to
 * decide success.
 */
package com.LorlaRel.SlowMotionVideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.EditText;

import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The screens behind MainActivity.check 3 (trim), 4 (compress) and 5 (MP3): Submit runs the ffmpeg
 * command on the picked video, as SlowFastClass exports, then opens the result.
 */
public class EditActivity extends Activity {
    /**
     * Copied from MainActivity.check once in onCreate: 3 is trim, 4 is compress, and any other
     * value takes the MP3 branch of export().
     */
    int check;
    String pathvideo;
    EditText start, end;
    File file;
    LoadJNI ffmpeg = new LoadJNI();
    public ProgressDialog progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit);
        check = MainActivity.check;
        pathvideo = getIntent().getStringExtra("path");
        start = findViewById(R.id.start);
        end = findViewById(R.id.end);
        // Only trim needs the time fields, so the other jobs hide them and Submit ignores them.
        if (check != 3) {
            start.setVisibility(View.GONE);
            end.setVisibility(View.GONE);
        }
        progressBar = new ProgressDialog(EditActivity.this, R.style.AppCompatAlertDialogStyle);
        progressBar.setMessage("Creating...");
        progressBar.setCancelable(false);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For trim both fields must hold text. Their content goes to ffmpeg as typed, so
                // 0.5 and 1.5 keep one second.
                if (check == 3 && (start.length() == 0 || end.length() == 0)) {
                    Snackbar.make(v, "Please enter the start and end time!", Snackbar.LENGTH_SHORT).show();
                } else {
                    new async().execute();
                }
            }
        });
    }

    public class async extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressBar.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            export();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.dismiss();
            // ffmpeg writes no file when the export fails, e.g. an MP3 of a video with no sound.
            if (!file.exists()) {
                Snackbar.make(findViewById(R.id.submit), "Export failed!", Snackbar.LENGTH_SHORT).show();
                return;
            }
            // check 5 opens the MP3 list, which shows the new file among the others; every other
            // job opens the new video.
            Intent intent = new Intent(EditActivity.this, check == 5 ? AudioPlay.class : VideoPlayer.class);
            intent.putExtra("filenew", file.toString());
            startActivity(intent);
        }
    }

    public void export() {
        File newDir = new File(Environment.getExternalStorageDirectory(), check == 5 ? AudioPlay.FOLDER : "SlowMotion_Video");
        newDir.mkdir();
        // Day of month, hour, minute and second, two digits each. Two jobs of the same kind
        // started in the same second therefore get the same file name.
        String name = new SimpleDateFormat("dd-HH-mm-ss").format(new Date());
        String[] complexCommand;
        if (check == 3) {
            file = new File(newDir, "Trim" + name + ".mp4");
            // -ss and -to after -i cut the output from the start time to the end time, and the
            // video is re-encoded as mpeg4 at 2097 kbit/s.
            complexCommand = new String[]{"ffmpeg", "-y", "-i", pathvideo, "-ss", start.getText().toString(), "-to", end.getText().toString(), "-b", "2097k", "-vcodec", "mpeg4", file.toString()};
        } else if (check == 4) {
            file = new File(newDir, "Compress" + name + ".mp4");
            // scale=iw/2:-2 halves the width and sets a height that keeps the aspect ratio,
            // rounded to an even number, so 320x240 becomes 160x120.
            complexCommand = new String[]{"ffmpeg", "-y", "-i", pathvideo, "-vf", "scale=iw/2:-2", "-b:v", "500k", "-b:a", "64k", "-vcodec", "mpeg4", file.toString()};
        } else {
            file = new File(newDir, "Audio" + name + ".mp3");
            // -vn drops the picture and libmp3lame encodes the sound. A clip with no audio stream
            // leaves no output file, which onPostExecute reports.
            complexCommand = new String[]{"ffmpeg", "-y", "-i", pathvideo, "-vn", "-acodec", "libmp3lame", file.toString()};
        }
        try {
            ffmpeg.run(complexCommand, getFilesDir().getAbsolutePath(), getApplicationContext());
            ContentValues values = new ContentValues();
            // Registers the path in the media store, in the audio table for MP3s, so media apps
            // can find the new file.
            values.put(MediaStore.MediaColumns.DATA, file.getPath());
            getContentResolver().insert(check == 5 ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
