/*
 * Runs the home screen: a navigation drawer, four feature tiles, a banner ad, an interstitial ad,
 * and links to store pages and a privacy page. Tiles and drawer items first record which screen
 * was asked for in check or folderRequested, then call PermissionsUtility's storage check. If the
 * check passes, the screen opens at once; otherwise onRequestPermissionsResult opens it when
 * request 101 is granted. onCreate also stores the display size and density in static fields,
 * which dp uses, and reads the banner's height once layout has run.
 */
package com.LorlaRel.SlowMotionVideo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Stays 0 until the banner's first layout pass has run; see getAdViewHeight.
     */
    public static int adViewHeight = 0;
    TextView theme1, trim, compress, mp3;
    /**
     * Static and loaded once in onCreate, so the rate and karaoke drawer items can show it without
     * waiting for a load.
     */
    static InterstitialAd interstitial;
    static int i = 0;
    /**
     * Raw pixel size of the default display, filled in onCreate and public static so other classes
     * can read it without a reference to this activity.
     */
    public static int width, height;
    public static float density;
    /**
     * Set by onClick to 1, 3, 4 or 5 before AllFolder2 is opened, one value per tile. A failed
     * permission check leaves it set, so the screen opened later still sees which tile was tapped.
     */
    public static int check = 0;
    int folderRequested;
    String moreApps = "https://play.google.com/store/apps/developer?id=Example+Studio";
    String rateing = "https://play.google.com/store/apps/details?id=com.example.slowmotion.slowmotioncamera";
    String kara = "https://play.google.com/store/apps/details?id=com.example.movieeditor.videoeditor.videomaker";
    String face = "https://play.google.com/store/apps/details?id=com.example.cartoonphoto.photofilters";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);
        ViewFlipper viewFlipper = findViewById(R.id.flipper1);
        // Starts the flipper's automatic cycling through its child views.
        viewFlipper.startFlipping();
        TextView privacy = findViewById(R.id.privacy);
        String htmlString = "<u>Privacy Policy</u>";
        // Html.fromHtml turns the underline tag into a span, so the text looks like a link.
        privacy.setText(Html.fromHtml(htmlString));
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webpage = Uri.parse("https://privacy.example/home");
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

                // Starts the intent only when some app can handle it, so a device with no browser
                // does not throw ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }

            }
        });

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
                .build();
        mAdView.loadAd(adRequest);


        // The interstitial's ad unit id comes from a string resource rather than from this class.
        interstitial = new InterstitialAd(MainActivity.this);
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));
        AdRequest adRequest2 = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest2);


        PermissionsUtility.getInstance().checkWakeLock(this);


        getAdViewHeight(mAdView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        theme1 = findViewById(R.id.theme1);
        theme1.setOnClickListener(this);
        trim = findViewById(R.id.trim);
        trim.setOnClickListener(this);
        compress = findViewById(R.id.compress);
        compress.setOnClickListener(this);
        mp3 = findViewById(R.id.mp3);
        mp3.setOnClickListener(this);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;
        // The density scale factor that dp multiplies by, for example 2.0 on a screen with 320
        // dots per inch.
        density = getResources().getDisplayMetrics().density;


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens to drawer events, and syncState then sets the toolbar icon to match
        // the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();


        NavigationView navigationView = findViewById(R.id.nav_view);
        // A null tint list keeps each menu icon's own colors instead of tinting them all one
        // color.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Reads the view's height after layout, because getHeight returns 0 before the first layout
     * pass.
     */
    private void getAdViewHeight(final View view) {
        if (view != null) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onGlobalLayout() {
                        // Removes the listener first, so adViewHeight is set only once even though
                        // global layout events keep firing.
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        adViewHeight = view.getHeight();
                    }
                });
            }
        }

    }

    /**
     * Converts density-independent units to whole pixels, rounding up. With density 2.75 and value
     * 10, 27.5 rounds to 28. Before onCreate sets density, every input gives 0.
     */
    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(density * value);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // When the drawer is open, Back only closes it and stays on this screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds no items; returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            folderRequested = 1;
            // When the check fails, folderRequested is still 1, so a grant under request code 101
            // opens FolderActivity.
            if (PermissionsUtility.getInstance().checkStoragePermission(MainActivity.this)) {
                startActivity(new Intent(MainActivity.this, FolderActivity.class));
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Checked in its own if, separate from the chain below; an id matching none of the items
        // still reaches the drawer close at the end.
        if (id == R.id.yourvideo) {
            folderRequested = 1;
            if (PermissionsUtility.getInstance().checkStoragePermission(MainActivity.this)) {
                startActivity(new Intent(MainActivity.this, FolderActivity.class));
            }


        }
        if (id == R.id.youraudio) {
            folderRequested = 2;
            if (PermissionsUtility.getInstance().checkStoragePermission(MainActivity.this)) {
                startActivity(new Intent(MainActivity.this, AudioPlay.class));
            }
        } else if (id == R.id.rate) {
            // Shows the interstitial only if it has finished loading, then opens the store page in
            // either case.
            if (interstitial.isLoaded())
                interstitial.show();
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(rateing));
            startActivity(i);
        } else if (id == R.id.more) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(moreApps));
            startActivity(i);
        } else if (id == R.id.share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Photo Video Editor (Open it in Google Play Store to Download the Application)");
            // Shares the app's own store link as plain text, and the chooser lets the user pick
            // the target app.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, rateing);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } else if (id == R.id.karaoke) {
            if (interstitial.isLoaded())
                interstitial.show();
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(kara));
            startActivity(i);
        } else if (id == R.id.face) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(face));
            startActivity(i);
        }


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Closes the drawer after every item, including unknown ones, and true marks the item as
        // handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // An empty result array means the request was cancelled, and it is treated the
                // same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // folderRequested is set before the permission check to 1 by the folder and
                    // video menu actions and to 2 by the audio one; the options leave it 0. It is
                    // cleared below, so each answer opens the screen that asked for it.
                    if (folderRequested == 1) {
                        startActivity(new Intent(MainActivity.this, FolderActivity.class));
                    } else if (folderRequested == 2) {
                        startActivity(new Intent(MainActivity.this, AudioPlay.class));
                    } else {
                        // Reached from the tiles, which set check instead of folderRequested.
                        startActivity(new Intent(MainActivity.this, AllFolder2.class));
                    }
                } else {
                    // The snackbar needs some view in this layout to find its parent; theme1
                    // serves as that anchor.
                    Snackbar.make(theme1, "Please give permission to accesss.", Snackbar.LENGTH_SHORT).show();
                }
                // Cleared after granted and denied answers alike, so a later tile request does not
                // open a drawer screen.
                folderRequested = 0;
                break;
            case 105:
                // A grant needs no further step here; only a denial gives feedback.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Snackbar.make(theme1, "Please give permission Wake Permission to accesss.", Snackbar.LENGTH_SHORT).show();
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.theme1:
                check = 1;

                // All four tiles open the same AllFolder2 screen; only the value written to check
                // tells them apart.
                if (PermissionsUtility.getInstance().checkStoragePermission(MainActivity.this))
                    startActivity(new Intent(MainActivity.this, AllFolder2.class));

                break;

            case R.id.trim:
                check = 3;
                if (PermissionsUtility.getInstance().checkStoragePermission(MainActivity.this))
                    startActivity(new Intent(MainActivity.this, AllFolder2.class));
                break;

            case R.id.compress:
                check = 4;
                if (PermissionsUtility.getInstance().checkStoragePermission(MainActivity.this))
                    startActivity(new Intent(MainActivity.this, AllFolder2.class));
                break;
            case R.id.mp3:
                check = 5;
                if (PermissionsUtility.getInstance().checkStoragePermission(MainActivity.this))
                    startActivity(new Intent(MainActivity.this, AllFolder2.class));
                break;

        }
    }

}
