/*
 * Checks MainActivity under Robolectric: the launch screen, the privacy link, the drawer links and
 * share, permission answers, the back key and dp rounding. JobsTest and Start share the static
 * helpers launch, start, snackbar and settle. Each helper drains the main looper where the app
 * posts work, so the assertions see the finished state.
 */
package com.LorlaRel.SlowMotionVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The storage permission that answer reports back.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Starts the app as the launcher does, with the wake lock that the system grants at install. */
    static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        // The package manager resolves the launcher's entry activity, so this starts whatever the
        // manifest marks as the launcher.
        return (MainActivity) start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity that the intent names, as the system would. */
    static Activity start(Intent intent) throws Exception {
        // setup() takes the activity from create through resume and makes it visible, so its views
        // are laid out when it is returned.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    static String snackbar(Activity activity) {
        // Running pending main-thread work first lets a snackbar that was asked for appear.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        // Gives null when no snackbar is on screen.
        return text == null ? null : text.getText().toString();
    }

    /** Runs the drawer's slide to its end, as the frames drawn meanwhile would. */
    static void settle(DrawerLayout drawer) {
        // One second of clock is enough for the slide to end. computeScroll then moves the drawer
        // to its final place, and idle runs the callbacks that follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Class<?> next(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Gives null when the activity has started nothing since the last call.
        return intent == null ? null : Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void launcherOpensMainScreen() throws Exception {
        MainActivity activity = launch();
        assertNotNull(activity.getSupportActionBar());
        // The image flipper must already be flipping on its own after launch.
        assertTrue(((ViewFlipper) activity.findViewById(R.id.flipper1)).isFlipping());
        for (int id : new int[]{R.id.theme1, R.id.trim, R.id.compress, R.id.mp3, R.id.adView}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        CharSequence privacy = ((TextView) activity.findViewById(R.id.privacy)).getText();
        assertEquals("Privacy Policy", privacy.toString());
        // The link text must carry exactly one underline span.
        assertEquals(1, ((Spanned) privacy).getSpans(0, privacy.length(), UnderlineSpan.class).length);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        for (int id : new int[]{R.id.yourvideo, R.id.youraudio, R.id.rate, R.id.more, R.id.share, R.id.karaoke, R.id.face}) {
            assertNotNull(nav.getMenu().findItem(id));
        }
    }

    @Test
    public void privacyOpensBrowserOnlyWhenOneCan() throws Exception {
        MainActivity activity = launch();
        View privacy = activity.findViewById(R.id.privacy);
        privacy.performClick();
        // With no app for the link, the click must start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/home"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Once a browser can handle exactly this intent, the click must start it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        privacy.performClick();
        assertTrue(view.filterEquals(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void drawerLinksOpenPagesAndCloseDrawer() throws Exception {
        MainActivity activity = launch();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        int[] ids = {R.id.rate, R.id.more, R.id.karaoke, R.id.face, R.id.share};
        // There are four pages for the first four ids. The fifth id, share, has no page and is
        // checked below.
        String[] pages = {activity.rateing, activity.moreApps, activity.kara, activity.face};
        for (int i = 0; i < ids.length; i++) {
            // The drawer opens without animation, so only the closing slide needs settle.
            drawer.openDrawer(GravityCompat.START, false);
            nav.getMenu().performIdentifierAction(ids[i], 0);
            settle(drawer);
            // Every item must also close the drawer.
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (i < pages.length) {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals(pages[i], intent.getDataString());
            } else {
                assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
                Intent share = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                // The share text is the rate page's link.
                assertEquals(activity.rateing, share.getStringExtra(Intent.EXTRA_TEXT));
            }
        }
    }

    /** Answers the activity's last storage request as the system's permission screen does. */
    static void answer(Activity activity, int result) {
        // Robolectric turns requestPermissions into an activity started for a result, which this
        // reads.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Cleared so that next() sees only what the answer itself starts.
        shadowOf(activity).clearNextStartedActivities();
        // The extras carry names and results the way the system's result intent does, and the
        // activity turns them into onRequestPermissionsResult.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void permissionAnswers() throws Exception {
        MainActivity activity = launch();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.findViewById(R.id.theme1).performClick();
        // A denial must start nothing and show the permission snackbar.
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertNull(next(activity));
        assertEquals("Please give permission to accesss.", snackbar(activity));
        activity.findViewById(R.id.theme1).performClick();
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(AllFolder2.class, next(activity));
        // The grant must start the picker exactly once.
        assertNull(next(activity));

        nav.getMenu().performIdentifierAction(R.id.yourvideo, 0);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(FolderActivity.class, next(activity));
        assertNull(next(activity));
        nav.getMenu().performIdentifierAction(R.id.youraudio, 0);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(AudioPlay.class, next(activity));
        // Trim also goes through the picker.
        activity.findViewById(R.id.trim).performClick();
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(AllFolder2.class, next(activity));

        activity = launch();
        // Code 105 with no results counts as not granted and shows the wake-lock message.
        activity.onRequestPermissionsResult(105, new String[]{Manifest.permission.WAKE_LOCK}, new int[0]);
        assertEquals("Please give permission Wake Permission to accesss.", snackbar(activity));
    }

    @Test
    public void backClosesDrawerThenLeaves() throws Exception {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The first back only closes the open drawer.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // With the drawer shut, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dpRoundsUp() {
        // At density 1.5, 10 gives 15, 3 gives 4.5 rounded up to 5, and 0 stays 0.
        MainActivity.density = 1.5f;
        assertEquals(15, MainActivity.dp(10));
        assertEquals(5, MainActivity.dp(3));
        assertEquals(0, MainActivity.dp(0));
    }
}
