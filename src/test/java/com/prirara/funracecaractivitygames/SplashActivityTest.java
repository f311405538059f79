package com.prirara.funracecaractivitygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.prirara.funracecaractivitygames.activities.MainActivity;
import com.prirara.funracecaractivitygames.activities.MainActivityLand;
import com.prirara.funracecaractivitygames.utility.SharedPrefManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchUnpacksTheContentAndLaterLaunchesSkipTheCopy() throws Exception {
        Intent next = Launcher.launchSplash();

        File files = context.getFilesDir();
        assertTrue(new File(files, "manifest.json").isFile());
        assertTrue(new File(files, "Assets/splash.gif").isFile());
        assertTrue(SharedPrefManager.Companion.getInstance(context).getBooleanByKey("is_assets_copied"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // A second launch goes straight on: a removed file is not unpacked again, and a
        // "Landscape" manifest opens the landscape main screen.
        File gif = new File(files, "Assets/splash.gif");
        assertTrue(gif.delete());
        File manifest = new File(files, "manifest.json");
        String json = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
        Files.write(manifest.toPath(), json.replace("\"Portrait\"", "\"Landscape\"").getBytes(StandardCharsets.UTF_8));

        next = Launcher.launchSplash();
        assertFalse(gif.exists());
        assertEquals(MainActivityLand.class.getName(), next.getComponent().getClassName());
    }
}
