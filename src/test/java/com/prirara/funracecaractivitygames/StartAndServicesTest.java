/*
 * Tests start-up and services under Robolectric: a present expansion (OBB) file is extracted by
 * the splash, and a missing one shows the download view with the licence refused. Others cover
 * music and click sounds through BackgroundSoundService, storing the install referrer through a
 * fake Play Store binder, and module zip downloads from the server that Launcher.server() returns.
 * Tests share two process-wide settings, the expansion app list in Constants and the
 * robolectric.bindRealServices property, and tearDown resets both after each test. Background work
 * is awaited by await, which alternates idling the main looper with short real sleeps until a
 * condition holds.
 */
package com.prirara.funracecaractivitygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.vending.expansion.downloader.Helpers;
import com.prirara.funracecaractivitygames.activities.MainActivity;
import com.prirara.funracecaractivitygames.activities.ModuleActivity;
import com.prirara.funracecaractivitygames.activities.SplashActivity;
import com.prirara.funracecaractivitygames.expansion.AppDownloaderService;
import com.prirara.funracecaractivitygames.helper.BackgroundSoundService;
import com.prirara.funracecaractivitygames.helper.Constants;
import com.prirara.funracecaractivitygames.models.ExpansionModel;
import com.prirara.funracecaractivitygames.utility.SharedPrefManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class StartAndServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Flags the app writes, such as is_xapk_files_verified and checked_install_referrer, are read
     * back through this instance after a launch.
     */
    private final SharedPrefManager prefs = SharedPrefManager.Companion.getInstance(app);

    @After
    public void tearDown() {
        // Both entries outlive a single test, so they are cleared after each one to keep tests
        // independent.
        Constants.INSTANCE.getEXPANSION_APK_APPS_LIST().clear();
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Lists this app as an expansion-file app; when present, the shipped content zip is its main OBB. */
    private File expansionApp(boolean present) throws Exception {
        // The Helpers compute both the expansion file's name and its save directory, so the test
        // file sits at exactly the path they give.
        File obb = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, 13)));
        if (present) {
            // Files.copy does not create missing parent directories; without mkdirs it would throw
            // NoSuchFileException.
            obb.getParentFile().mkdirs();
            try (InputStream in = app.getAssets().open("mathAddition.zip")) {
                Files.copy(in, obb.toPath());
            }
        }
        // File.length returns 0 for a missing file, so the absent case records size 0, while the
        // present case records the real size of the copied zip.
        Constants.INSTANCE.getEXPANSION_APK_APPS_LIST().put("prirara.mathaddition", new ExpansionModel(null, obb.length()));
        return obb;
    }

    @Test
    public void presentExpansionFileIsExtractedAndTheAppStarts() throws Exception {
        File obb = expansionApp(true);

        Intent next = Launcher.launchSplash();

        File files = app.getFilesDir();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(files, "manifest.json").isFile());
        assertTrue(new File(files, "Module/quiz").isDirectory());
        assertTrue(prefs.getBooleanByKey("is_xapk_files_verified"));
        // The content came from the OBB (the bundled zip is never copied) and its copy is gone.
        assertFalse(new File(files, "mathAddition.zip").exists());
        // The OBB's own file name must not be left in filesDir once extraction is done.
        assertFalse(new File(files, obb.getName()).exists());
    }

    @Test
    public void missingExpansionFileShowsTheDownloadViewWithTheLicenceRefused() throws Exception {
        expansionApp(false);
        // Real service binding is switched on so the service the splash starts can be bound
        // instead of only recorded.
        System.setProperty("robolectric.bindRealServices", "true");

        Launcher.server();
        // setup() drives the activity through create, start, resume and visible, and idling then
        // runs what those callbacks posted.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedService returns the oldest started service intent, which must be the
        // downloader service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppDownloaderService.class.getName(), started.getComponent().getClassName());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.xAPKMainLayout).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.relativeLayoutSplash).getVisibility());
        // The status text shows the unlicensed failure and the progress dashboard is hidden.
        assertEquals(app.getString(R.string.state_failed_unlicensed), text(splash, R.id.statusText));
        assertEquals(View.GONE, splash.findViewById(R.id.downloaderDashboard).getVisibility());
        // Resume reaches the service, whose refusal sets the button back to "Resume".
        assertEquals("Resume", text(splash, R.id.pauseButton));
        splash.findViewById(R.id.pauseButton).performClick();
        // The label flips to Pause at once; the service's refusal arrives through a posted
        // message, so it reads Resume again only after idling.
        assertEquals("Pause", text(splash, R.id.pauseButton));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Resume", text(splash, R.id.pauseButton));
        // No activity is started, so a missing expansion file never leads to the main screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void musicPlaysOnlyWhenAllowedAndStopsOnPause() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // Every data source given to the shadow MediaPlayer is recorded, with a 1000 ms duration
        // and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // The controller is kept so that pause can be driven below.
        ActivityController<MainActivity> screen =
                Robolectric.buildActivity(MainActivity.class, Launcher.launchSplash()).setup();
        MainActivity main = screen.get();
        File assets = new File(app.getFilesDir(), "Assets");
        // The click sound is compared as a file URI string, while the music below is compared as a
        // plain path, matching how each reaches MediaPlayer.
        DataSource click = DataSource.toDataSource(Uri.fromFile(new File(assets, "click.mp3")).toString());

        // Muted (the default): no music, and a tap makes no click.
        main.findViewById(R.id.iv_parent_section).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(played.contains(click));

        // Unmuted: the screen's track is started and plays from Assets/, and a tap clicks.
        main.findViewById(R.id.iv_mute).performClick();
        Intent music = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundSoundService.class.getName(), music.getComponent().getClassName());
        // The extra is a bare file name, and the service plays it from Assets/, as the check below
        // shows.
        assertEquals("background.mp3", music.getStringExtra(BackgroundSoundService.ARG_BACKGROUND_MUSIC));
        // Robolectric only records a started service, so the service is built and its start
        // command run by hand with start id 1.
        Robolectric.buildService(BackgroundSoundService.class, music).create().startCommand(0, 1);
        assertTrue(played.contains(DataSource.toDataSource(new File(assets, "background.mp3").getPath())));
        main.findViewById(R.id.iv_parent_section).performClick();
        assertTrue(played.contains(click));

        screen.pause();
        // idleFor moves fake time on by one second, so work that the pause scheduled with a delay
        // also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BackgroundSoundService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void firstStartStoresTheInstallReferrerOnce() throws Exception {
        // utm_source=playstore is the value the tracker's first hit must report under &cs.
        String referrer = "utm_source=playstore&utm_medium=cpc";
        // A one-element array lets the anonymous stub count calls, since a captured local must be
        // effectively final.
        int[] asked = {0};
        IGetInstallReferrerService.Stub play = new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                // Each call to c is counted and answered with the referrer under install_referrer.
                asked[0]++;
                Bundle answer = new Bundle();
                answer.putString("install_referrer", referrer);
                return answer;
            }
        };
        // A Play Store new enough to hold the referrer service, bound to the fake above.
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo store = new PackageInfo();
        store.packageName = service.getPackageName();
        store.versionCode = 80837300;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The package is installed with the service and an intent filter for the bind action, so
        // resolving that action finds it.
        pm.installPackage(store);
        pm.addServiceIfNotPresent(service);
        String bind = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
        pm.addIntentFilterForService(service, new IntentFilter(bind));
        // Binding with that action and component hands back the fake stub as the service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(bind).setComponent(service), service, play);

        Launcher.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The referrer is stored by background work, so the test waits on the
        // checked_install_referrer flag rather than on the launch.
        Launcher.nextStarted(splash);
        await(() -> prefs.getBooleanByKey("checked_install_referrer"));

        assertEquals(referrer, prefs.getStringByKey("referrer_url"));
        assertEquals(referrer, CampaignTrackingReceiver.storedReferrer(app));
        assertEquals("playstore", splash.getTracker().getHits().get(0).get("&cs"));
        // A second launch finds the flag already set and does not query the store again, so the
        // fake is called exactly once.
        Launcher.launchSplash();
        assertEquals(1, asked[0]);
    }

    @Test
    public void moduleZipIsDownloadedAndExtractedAndErrorsAreShown() throws Exception {
        // The server holds only extra-addition.zip, whose one entry is extra/manifest.json;
        // "missing" is never registered, so requesting it gets a 404.
        Launcher.server().putFile("extra-addition.zip", zip("extra/manifest.json", "{\"version\":2}"));
        MainActivity main = Launcher.open(Launcher.launchSplash());
        RecyclerView list = main.findViewById(R.id.list_horizontal);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemIv).performClick();
        ModuleActivity module = Launcher.open(Launcher.nextStarted(main));

        // The finished toast is awaited because the download runs off the main thread;
        // extra/manifest.json then lands at Module/extra/manifest.json and extra.zip must not
        // remain in filesDir.
        module.downloadModuleFile("extra-addition", "extra");
        await(() -> app.getString(R.string.module_download_finished).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(app.getFilesDir(), "Module/extra/manifest.json").isFile());
        assertFalse(new File(app.getFilesDir(), "extra.zip").exists());

        module.downloadModuleFile("missing", "gone");
        await(() -> app.getString(R.string.error_404).equals(ShadowToast.getTextOfLatestToast()));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the call is refused at once, so the check-internet toast is
        // asserted without await.
        shadowOf(cm).setActiveNetworkInfo(null);
        module.downloadModuleFile("extra-addition", "extra");
        assertEquals(app.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The central directory is written when try-with-resources closes the stream, so toByteArray
     * must come after the block.
     */
    private static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** Runs the main looper, letting background work go on, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 100 ms fake time plus a 20 ms real sleep, about 4 seconds of wall
        // time, before the final assert fails; the sleep lets real background threads finish while
        // idling runs the callbacks they posted.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
