/*
 * Previews a video on a TextureView and re-encodes it through ffmpeg at a speed picked from a
 * spinner. onCreate reads the video path and rotation from the Intent and sizes the preview with
 * resize(). It then wires the controls. When the surface becomes available, initMediaPlayer()
 * builds and starts a MediaPlayer. The spinner sets the shared fields time, tempo and acheck on
 * the UI thread. Submit starts an async task whose background step, exportVideo() then
 * changeSpeed(), reads those fields and sets file. onPostExecute checks that file and opens
 * VideoPlayer. mediaclick and pausecheck track whether playback runs or was paused by this screen.
 */
package com.LorlaRel.SlowMotionVideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SlowFastClass extends Activity implements TextureView.SurfaceTextureListener {

    private Uri selectedImage;

    Spinner spinner1;
    SharedPreferences pref;
    /**
     * Speed factors kept as text and spliced straight into the ffmpeg filter graph; time scales
     * video timestamps and tempo scales audio, and the 1.0 defaults leave both unchanged.
     */
    String time ="1.0";
    String tempo="1.0";
    int videoValue=1;
    /**
     * mediaclick is true while this screen has playback running; pausecheck is true only when
     * playback was paused by submit or onPause, so onResume knows to restart it.
     */
    boolean mediaclick = false;
    boolean pausecheck=false;
    File newDir,newDir1, file;
    private File file1;
    private String pathvideo;
    /**
     * width and height hold the screen size copied from MainActivity; newwidth and newheight hold
     * the preview size that resize() computes from them.
     */
    int width,newwidth, newheight, height;
            Button submit;
    LoadJNI ffmpeg;
    TextureView mTextureView;
    MediaPlayer mMediaPlayer;
    public ProgressDialog progressBar;
    String videoName;
    ImageView play, back;
    /**
     * 0 selects the single atempo command in changeSpeed(), 1 the chained one; only the spinner
     * sets it.
     */
    int acheck=0;
    Bitmap photo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slowfast);
        spinner1 = findViewById(R.id.spinner1);
        play = findViewById(R.id.play);
        back = findViewById(R.id.back);
        Intent intent=getIntent();
        pathvideo=intent.getStringExtra("path");
        // Read before initViews(), which rotates the preview by this value.
        rotation=intent.getIntExtra("rotation", 0);
        width=MainActivity.width;
        height=MainActivity.height;
        // Must run after width and height are set and before the surface appears, because
        // initMediaPlayer() sizes the view from newwidth and newheight.
        resize(pathvideo);
        play.setVisibility(View.GONE);
        initViews();
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMediaPlayer!=null) {
                    if(!mMediaPlayer.isPlaying()) {
                        mMediaPlayer.start();
                        mediaclick = true;
                        pausecheck=false;
                        play.setVisibility(View.GONE);
                    }
                }

            }
        });
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        videoValue=pref.getInt("videovalue",1);
        submit=findViewById(R.id.submit);
        progressBar = new ProgressDialog(SlowFastClass.this, R.style.AppCompatAlertDialogStyle);
        progressBar.setMessage("Creating Slow/Fast Video...");
        // Created before the submit listener is attached, so changeSpeed() always has an ffmpeg
        // runner when export starts.
        ffmpeg=new LoadJNI();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // pathvideo is null when the Intent carried no "path" extra; the TextureView only
                // serves as the Snackbar anchor.
                if(pathvideo==null) {
                    Snackbar.make(mTextureView, "No Video Selected!", Snackbar.LENGTH_SHORT).show();
                }else{
                    // Pausing before export sets pausecheck, so onResume restarts the preview
                    // after the user returns from VideoPlayer.
                    if(mMediaPlayer!=null && mMediaPlayer.isPlaying()){
                        mMediaPlayer.pause();
                        pausecheck=true;
                        play.setVisibility(View.VISIBLE);
                        mediaclick=false;
                    }
                    play.setVisibility(View.VISIBLE);

                    // An AsyncTask instance can execute only once, so each tap builds a new one.
                    new async().execute();

                }
            }
        });

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // setCompoundDrawablesRelativeWithIntrinsicBounds exists from API 17, hence the
            // annotation.
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // getChildAt(0) is the spinner's displayed view; it is recoloured and given a down
                // arrow on every selection.
                int selected = spinner1.getSelectedItemPosition();
                ((TextView) parent.getChildAt(0)).setTextColor(
                        ContextCompat.getColor(SlowFastClass.this, R.color.orange));
                ((TextView) parent.getChildAt(0)).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(SlowFastClass.this, R.drawable.down), null);


                // Positions 0 to 4 keep time at or above 1.0 (same speed or slower). Positions 5
                // to 8 use time below 1.0 (faster) and set acheck to 1, which picks the
                // chained-atempo command in changeSpeed().
                if(selected==0){
                    time="1.0";
                    tempo="1.0";
                    acheck=0;
                }else if(selected==1) {
                    time = "1.5";
                    tempo = "0.9";
                    acheck=0;
                }
                else if (selected == 2) {
                    time = "2.0";
                    tempo = "0.8";
                    acheck=0;
                } else if (selected == 3) {
                    time = "2.5";
                    tempo = "0.6";
                    acheck=0;
                } else if (selected == 4) {
                    time = "3.0";
                    tempo = "0.5";
                    acheck=0;
                }else if (selected == 5) {
                    time = "0.5";
                    tempo = "2.0";
                    acheck=1;
                }else if (selected == 6) {
                    time = "0.25";
                    tempo = "2.0";
                    acheck=1;
                }else if (selected == 7) {
                    time = "0.1";
                    tempo = "2.0";
                    acheck=1;
                }else if (selected == 8) {
                    time = "0.05";
                    tempo = "2.0";
                    acheck=1;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }


        });
       back.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Snackbar.make(mTextureView, "Do you want to exit?", Snackbar.LENGTH_LONG)
                       .setAction("OK", new View.OnClickListener() {
                           @Override
                           public void onClick(View view) {
                               SlowFastClass.super.onBackPressed();
                           }
                       }).setActionTextColor(ContextCompat.getColor(SlowFastClass.this, R.color.orange)).show();
           }
       });
    }
    /**
     * Rotation in degrees from the Intent, default 0; the preview is turned the opposite way.
     */
    int rotation=0;
    private void initViews() {
        mTextureView = findViewById(R.id.mTextureView);
        mTextureView.setRotation(-rotation);
        mTextureView.setSurfaceTextureListener(this);
    }
    /**
     * Runs the export off the UI thread; the dialog is made non-cancelable so the screen cannot be
     * used until the export step returns.
     */
    public class async extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.show();
            progressBar.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            exportVideo();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // isShowing is checked first so dismiss is only called on a dialog that is still
            // shown.
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
            // ffmpeg writes no file when the export fails, e.g. for a video with no sound.
            if (!file.exists()) {
                Snackbar.make(mTextureView, "Video Slow/Fast Failed!", Snackbar.LENGTH_SHORT).show();
                return;
            }
            Snackbar.make(mTextureView, "Video Slow/Fast Successfully", Snackbar.LENGTH_SHORT).show();

            Intent intent = new Intent(SlowFastClass.this, VideoPlayer.class);
            // VideoPlayer receives the output path as text, plus a value of 1.
            intent.putExtra("filenew", file.toString());
            intent.putExtra("value", 1);
            startActivity(intent);

        }
    }

    public void exportVideo() {

        // Output goes to a SlowMotion_Video folder at the external storage root; mkdir creates
        // only that last level.
        String root= Environment.getExternalStorageDirectory().toString();
        try {
            newDir = new File(root + "/SlowMotion_Video");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!newDir.exists()) {
            newDir.mkdir();
        }

        SimpleDateFormat date = new SimpleDateFormat("dd");
        // This local SimpleDateFormat named time hides the String field time only inside this
        // method; changeSpeed() still reads the speed factor from the field.
        SimpleDateFormat time = new SimpleDateFormat("HH-mm-ss");
        String currentDate = date.format(new Date());
        String currentTime = time.format(new Date());
        // The name holds the day of month and a 24-hour clock time, e.g. day 7 at 15:04:09 gives
        // "Slow07-15-04-09.mp4". "-y" in the ffmpeg command lets it overwrite a file of the same
        // name.
        videoName="Slow" + currentDate + "-" + currentTime+".mp4";
        file = new File(newDir, videoName);
        changeSpeed();
    }
    public void changeSpeed(){
        try{
            // The app's private files directory is handed to the ffmpeg runner as its working
            // folder.
            String workFolder = getApplicationContext().getFilesDir().getAbsolutePath();
            if(acheck==0) {

                // Video timing is multiplied by time and audio speed by tempo. For time 1.5 every
                // frame timestamp grows by half, so a 10 s clip runs 15 s, and audio is played at
                // 0.9 of its tempo.
                String[] complexCommand = {"ffmpeg","-y","-i",pathvideo,"-strict","experimental","-filter_complex", "[0:v]setpts="+time+"*PTS[v];[0:a]atempo="+tempo+"[a]","-map", "[v]", "-map", "[a]","-b", "2097k", "-r", "60", "-vcodec", "mpeg4", file.toString()};
                ffmpeg.run(complexCommand, workFolder, getApplicationContext());
            }else{

                // The three chained atempo stages multiply, so tempo 2.0 gives 2.0 × 2.0 × 1.0 =
                // 4× audio tempo while video runs 1/time faster, e.g. 4× for time 0.25.
                String[] complexCommand = {"ffmpeg","-y","-i",pathvideo,"-strict","experimental","-filter_complex", "[0:v]setpts="+time+"*PTS[v];[0:a]atempo="+tempo+",atempo="+tempo+",atempo=1.0[a]","-map", "[v]", "-map", "[a]","-b", "2097k", "-r", "60", "-vcodec", "mpeg4", file.toString()};
                ffmpeg.run(complexCommand, workFolder, getApplicationContext());
            }
            // Registers the output path in MediaStore and signals a change on its file URI so
            // media apps can find the new video.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, file.getPath());
            values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
            getApplication().getContentResolver().
                    insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            getApplication().getContentResolver().
                    notifyChange(Uri.parse("file://" + file.getPath()), null);
        }catch(Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {


            try {
                initMediaPlayer(surface);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        // Returning false leaves releasing the SurfaceTexture to the app rather than the
        // TextureView.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
    /**
     * Stops the player if it is playing, releases it and clears the field; with no player it does
     * nothing, so repeated calls such as from onDestroy have no effect.
     */
    public void recycle() {

        if (mMediaPlayer != null) {
            if(mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mediaclick=false;
                pausecheck=false;
            }
            mMediaPlayer.release();
            mMediaPlayer = null;

        }

    }
    public void initMediaPlayer(SurfaceTexture surfaceTexture) {
        // A surface that becomes available again gets a new player, so the old one is released.
        recycle();
        try {
            mMediaPlayer = new MediaPlayer();
            // prepare() is synchronous, so the player is ready before the view is sized and
            // playback starts; any failure is only logged.
            mMediaPlayer.setDataSource(pathvideo);
            mMediaPlayer.prepare();
            // The view is given the computed preview size before the surface is attached.
            updateTextureViewSize(newwidth, newheight);
            mMediaPlayer.setSurface(new Surface(surfaceTexture));
            start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds new layout params centred in the parent; the explicit width and height replace the
     * WRAP_CONTENT sizes passed to the constructor.
     */
    private void updateTextureViewSize(int width, int height) {
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addRule(RelativeLayout.END_OF);

        layout.height=height;
        layout.width=width;
        mTextureView.setLayoutParams(layout);
    }

    @Override
    protected void onPause() {
        // Only a playing player is paused here, and only then is pausecheck set for onResume.
        if(mMediaPlayer!=null) {
            if(mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                pausecheck=true;
                mediaclick=false;
            }
        }
        super.onPause();

    }
    @Override
    protected void onResume() {
        // Both branches start playback; on the first resume after onCreate the player is still
        // null, so nothing happens until the surface callback builds it. A player that had
        // finished restarts from the beginning when started.
        if(pausecheck){

            if(mMediaPlayer!=null){
                mMediaPlayer.start();
                mediaclick = true;
                pausecheck=false;
                play.setVisibility(View.GONE);
            }
        }else{
            if(mMediaPlayer!=null) {
                if(!mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();

                }
                mediaclick = true;
                pausecheck=false;
                play.setVisibility(View.GONE);

            }
        }
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        // Releases the player so it does not outlive the activity.
        recycle();
        super.onDestroy();
    }
    /**
     * Starts playback and hides the play button; the completion listener shows the button again
     * and clears mediaclick.
     */
    private void start() {

        play.setVisibility(View.GONE);
        mMediaPlayer.start();
        mediaclick=true;
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play.setVisibility(View.VISIBLE);
                mediaclick=false;
            }
        });

    }
    /**
     * getFrameAtTime() with no argument returns a frame near the start; a null frame throws on
     * getHeight(), which the catch turns into the fallback size.
     */
    public void resize(String path) {
        // If the frame cannot be read, the preview fills the screen limits below.
        int height = 0, width = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap bmp = retriever.getFrameAtTime();
            retriever.release();
            height = bmp.getHeight();
            width = bmp.getWidth();


        } catch (Exception e) {
            e.printStackTrace();
            // this.width is the screen width; the local width declared above hides the field
            // inside this method.
            width = this.width;
            height = this.height - 300;
        }

        // Fits the first frame into the screen width and the screen height less 300 px, keeping
        // its aspect ratio. Example: a 1920×1080 frame on a 1080-wide screen gives 1080 ×
        // (1080/1920) = 1080×607. A frame smaller than both limits is scaled up to the full width.
        // A frame still taller than the height limit is then scaled down to it.
        float wd=width,ht=height,wr=this.width,hr=this.height-300;
        // ratio1 is width over height and ratio2 is height over width, so either side can be
        // rebuilt from the other. Example: a 720×1280 frame with limits 1080 and 1620 is smaller
        // than both, so it becomes 1080×1920. The last check then caps it at 1620 high and 1620 ×
        // 0.5625 = 911 wide.
        float ratio1=wd/ht;
        float ratio2=ht/wd;
        if(wd>wr){
            wd=wr;
            ht=wd*ratio2;
        }
        else if(ht>hr){
            ht=hr;
            wd=ht*ratio1;
        }else{
            wd=wr;
            ht=wd*ratio2;
        }
        if(ht>hr){
            ht=hr;
            wd=ht*ratio1;
        }
        // The casts truncate; for example, a 640×360 frame scaled to 1080 wide gives 607.5, stored
        // as 607.
        newwidth= (int) wd;
        newheight=(int) ht;
    }
    @Override
    public void onBackPressed() {
        // Back only leaves after the Snackbar action is confirmed; calling super directly skips
        // this override so the prompt does not repeat.
        Snackbar.make(mTextureView, "Do you want to exit?", Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SlowFastClass.super.onBackPressed();
                    }
                }).setActionTextColor(ContextCompat.getColor(SlowFastClass.this, R.color.orange)).show();
    }

}
