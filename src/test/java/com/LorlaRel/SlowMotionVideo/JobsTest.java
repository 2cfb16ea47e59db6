/*
 * Runs each job end to end under Robolectric. It makes a real clip with the ffmpeg program, taps
 * through MainActivity and AllFolder2 as a user would, submits, and checks the result file with
 * ffprobe. The helpers pick, submit and silent share the one clip file at the storage root. silent
 * must follow an export, since it lists the output folder that the export made. Playback and
 * metadata come from Robolectric shadows, so the tests register what the player and retriever
 * should report.
 */
package com.LorlaRel.SlowMotionVideo;

import static com.LorlaRel.SlowMotionVideo.MainActivityTest.launch;
import static com.LorlaRel.SlowMotionVideo.MainActivityTest.snackbar;
import static com.LorlaRel.SlowMotionVideo.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    final File root = Environment.getExternalStorageDirectory();
    File clip = new File(root, "clip.mp4");

    @Before
    public void setUp() throws Exception {
        // Storage is granted up front so that picking a video needs no permission answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The export tasks run at once on the main thread, so the test can wait for their result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static String run(String... command) throws Exception {
        // Error output joins normal output, and all of it is read before waitFor, so the process
        // never stalls on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return out;
    }

    static String probe(String path, String entries) throws Exception {
        // -v error hides the banner and csv=p=0 prints only the values, comma-separated, for
        // example mp3,audio for codec name and type.
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", path);
    }

    /** Makes a 2 s clip with sound, taps the option on MainActivity and picks the clip in AllFolder2. */
    Activity pick(int option) throws Exception {
        // A 320x240, 30 fps test picture plus a sine tone, both 2 s long, so the clip has both
        // video and sound.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=320x240:rate=30", "-f", "lavfi",
                "-i", "sine=duration=2", "-vcodec", "mpeg4", "-q:v", "2", clip.getPath());
        MainActivity main = launch();
        main.findViewById(option).performClick();
        AllFolder2 picker = (AllFolder2) start(shadowOf(main).getNextStartedActivity());
        ListView list = picker.getListView();
        // The clip is the only video under the storage root, so it is row 0.
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(clip.getPath(), intent.getStringExtra("path"));
        return start(intent);
    }

    /** Replaces the clip with one that has no sound and clears what earlier exports left in folder. */
    void silent(String folder) throws Exception {
        // With only a picture input, the new 1 s clip has no audio stream.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=1", "-vcodec", "mpeg4", clip.getPath());
        // Clearing the folder means no earlier output can share the next export's time-based name
        // and pass for a success.
        for (File old : new File(root, folder).listFiles()) old.delete();
    }

    /** Taps Submit and returns what the export opened. */
    static Intent submit(Activity screen) {
        screen.findViewById(R.id.submit).performClick();
        // Runs what the task posted to the main looper, including onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void slowFast() throws Exception {
        // The retriever reports rotation 90 for the clip, which AllFolder2 passes on.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        // Lets the shadow player accept the clip as 2000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        SlowFastClass screen = (SlowFastClass) pick(R.id.theme1);
        assertEquals(90, screen.rotation);
        screen.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        assertTrue(screen.mMediaPlayer.isPlaying());
        MediaPlayer first = screen.mMediaPlayer;
        // A second surface must release the first player, leaving it in END.
        screen.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(9, screen.spinner1.getCount());

        // On the 2 s clip, position 2 must give 4 s (twice as slow) and position 6 must give 0.5 s
        // (four times as fast), each within 0.2 s.
        int[] positions = {2, 6};
        double[] durations = {4, 0.5};
        for (int i = 0; i < 2; i++) {
            screen.spinner1.setSelection(positions[i]);
            shadowOf(Looper.getMainLooper()).idle();
            Intent player = submit(screen);
            assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
            assertEquals(1, player.getIntExtra("value", 0));
            String out = player.getStringExtra("filenew");
            // Slow followed by four two-digit groups, the day, hour, minute and second of the
            // name.
            assertTrue(out, out.matches(root + "/SlowMotion_Video/Slow\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.mp4"));
            assertEquals(durations[i], Double.parseDouble(probe(out, "format=duration")), 0.2);
            // The i-th media store insert must hold this output's path.
            assertEquals(out, shadowOf(screen.getContentResolver()).getInsertStatements().get(i).getContentValues().get(MediaStore.Video.Media.DATA));
        }
        silent("SlowMotion_Video");
        // The silent clip makes this export fail, so nothing opens and a snackbar says so.
        assertNull(submit(screen));
        assertEquals("Video Slow/Fast Failed!", snackbar(screen));

        // The play button stays available after the exports, and tapping it must start playback
        // again.
        assertEquals(View.VISIBLE, screen.play.getVisibility());
        screen.play.performClick();
        assertTrue(screen.mMediaPlayer.isPlaying());
        screen.onBackPressed();
        assertEquals("Do you want to exit?", snackbar(screen));
    }

    @Test
    public void trim() throws Exception {
        EditActivity screen = (EditActivity) pick(R.id.trim);
        ((EditText) screen.findViewById(R.id.start)).setText("0.5");
        ((EditText) screen.findViewById(R.id.end)).setText("1.5");
        String out = submit(screen).getStringExtra("filenew");
        assertTrue(out.startsWith(root + "/SlowMotion_Video/Trim"));
        // 0.5 to 1.5 leaves 1.0 s, within 0.1 s.
        assertEquals(1.0, Double.parseDouble(probe(out, "format=duration")), 0.1);
    }

    @Test
    public void trimNeedsBothTimes() throws Exception {
        EditActivity screen = (EditActivity) pick(R.id.trim);
        ((EditText) screen.findViewById(R.id.start)).setText("0.5");
        // Only the start time is set, so Submit must start nothing.
        assertNull(submit(screen));
        assertEquals("Please enter the start and end time!", snackbar(screen));
        // list() is null because the output folder was never made, so no export ran.
        assertNull(new File(root, "SlowMotion_Video").list());
    }

    @Test
    public void compress() throws Exception {
        Intent player = submit(pick(R.id.compress));
        File out = new File(player.getStringExtra("filenew"));
        assertEquals(new File(root, "SlowMotion_Video"), out.getParentFile());
        // The halved width and lower bit rates must give a non-empty file smaller than the clip.
        assertTrue(out.length() > 0 && out.length() < clip.length());
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
    }

    @Test
    public void mp3() throws Exception {
        Activity screen = pick(R.id.mp3);
        // The MP3 job opens AudioPlay, which must list exactly the new file.
        AudioPlay list = (AudioPlay) start(submit(screen));
        assertEquals(1, list.getListView().getCount());
        // ffprobe must find one stream, an audio stream encoded as MP3.
        assertEquals("mp3,audio", probe(list.files.get(0).getPath(), "stream=codec_name,codec_type"));
        silent(AudioPlay.FOLDER);
        // The silent clip leaves no MP3, so nothing opens and the failure snackbar shows.
        assertNull(submit(screen));
        assertEquals("Export failed!", snackbar(screen));
    }

    /** Puts two empty files in folder, opens the drawer item on MainActivity and taps the second. */
    FolderActivity tapSecond(int item, String folder, String... names) throws Exception {
        MainActivity main = launch();
        File dir = new File(root, folder);
        dir.mkdir();
        for (String name : names) {
            // Empty files are enough here because the screens only list names and pass paths.
            new File(dir, name).createNewFile();
        }
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        FolderActivity list = (FolderActivity) start(shadowOf(main).getNextStartedActivity());
        // In the audio case c.txt is filtered out, so two rows remain. Rows follow name order, so
        // row 1 is b.
        assertEquals(2, list.getListView().getCount());
        list.getListView().performItemClick(null, 1, 1);
        return list;
    }

    @Test
    public void yourVideos() throws Exception {
        // Before any folder exists, the list is empty.
        assertEquals(0, ((FolderActivity) start(new Intent(RuntimeEnvironment.getApplication(), FolderActivity.class))).getListView().getCount());
        FolderActivity list = tapSecond(R.id.yourvideo, "SlowMotion_Video", "b.mp4", "a.mp4");
        VideoPlayer player = (VideoPlayer) start(shadowOf(list).getNextStartedActivity());
        // setContentView made the VideoView the only child of the content frame.
        VideoView view = (VideoView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(root + "/SlowMotion_Video/b.mp4", shadowOf(view).getVideoPath());
    }

    @Test
    public void yourAudio() throws Exception {
        String second = root + "/SlowMotion_Audio/b.mp3";
        // Registers b.mp3 with the shadow player as 1000 ms long, so it can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioPlay list = (AudioPlay) tapSecond(R.id.youraudio, "SlowMotion_Audio", "b.mp3", "a.mp3", "c.txt");
        assertEquals(DataSource.toDataSource(second), shadowOf(list.mMediaPlayer).getDataSource());
        MediaPlayer player = list.mMediaPlayer;
        assertTrue(player.isPlaying());
        list.onPause();
        // onPause must release the player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
