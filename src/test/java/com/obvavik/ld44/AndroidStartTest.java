/*
 * Robolectric test that builds and starts the Android launcher activity with graphics shadowed,
 * then checks its manifest theme and label and that libGDX runs Main with the device set to
 * Android.
 */
package com.obvavik.ld44;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import com.badlogic.gdx.Gdx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class AndroidStartTest {

    @Test
    public void launcherRunsMainOnTheAndroidBackend() throws Exception {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();

        ActivityInfo info = launcher.getPackageManager().getActivityInfo(launcher.getComponentName(), 0);
        int theme = launcher.getResources().getIdentifier("GdxTheme", "style", launcher.getPackageName());
        // getIdentifier answers 0 when no such style exists, so this proves GdxTheme is defined
        // before the activity's theme is compared with it.
        assertTrue(theme != 0);
        assertEquals(theme, info.getThemeResource());
        assertEquals("LD44", info.loadLabel(launcher.getPackageManager()).toString());

        assertTrue(launcher.getApplicationListener() instanceof Main);
        assertEquals(Gdx.app, launcher);
        assertEquals(Main.Device.Android, Main.Device);
    }
}
