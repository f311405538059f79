package com.prirara.funracecaractivitygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.prirara.funracecaractivitygames.activities.MainActivity;
import com.prirara.funracecaractivitygames.activities.MainActivityLand;
import com.prirara.funracecaractivitygames.utility.SharedPrefManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchUnpacksTheContentAndLaterLaunchesSkipTheCopy() throws Exception {
        // The returned intent is the one the splash started next.
        Intent next = Launcher.launchSplash();

        File files = context.getFilesDir();
        assertTrue(new File(files, "manifest.json").isFile());
        assertTrue(new File(files, "Assets/splash.gif").isFile());
        // This flag is what lets a later launch skip the copy.
        assertTrue(SharedPrefManager.Companion.getInstance(context).getBooleanByKey("is_assets_copied"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // A second launch goes straight on: a removed file is not unpacked again, and a
        // "Landscape" manifest opens the landscape main screen.
        File gif = new File(files, "Assets/splash.gif");
        // The delete must succeed, or the later check that the file stays gone would prove
        // nothing.
        assertTrue(gif.delete());
        File manifest = new File(files, "manifest.json");
        String json = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
        // The edit is made to the unpacked copy, so the second launch has to read its orientation
        // from the files dir.
        Files.write(manifest.toPath(), json.replace("\"Portrait\"", "\"Landscape\"").getBytes(StandardCharsets.UTF_8));

        next = Launcher.launchSplash();
        assertFalse(gif.exists());
        assertEquals(MainActivityLand.class.getName(), next.getComponent().getClassName());
    }

    /** With real graphics the splash's window is visible, as on a device, so the hand-over's GIF is fetched and decoded. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAppGoesOnWhileTheSplashGifIsFetched() throws Exception {
        MainActivity main = Launcher.open(Launcher.launchSplash());

        // The fetch runs on Fresco's own threads while the main screen shows.
        Uri gif = Uri.fromFile(new File(context.getFilesDir(), "Assets/splash.gif"));
        // await() polls the condition for up to about 20 s of looper time before failing.
        StartAndServicesTest.await(() -> Fresco.getImagePipeline().isInBitmapMemoryCache(gif));
        assertFalse(main.isFinishing());
    }
}
