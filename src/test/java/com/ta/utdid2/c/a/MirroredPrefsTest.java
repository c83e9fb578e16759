/*
 * Checks that a string committed through MirroredPrefs is read back by a fresh instance built with
 * the same names and flags. It is still read after the app's own "ut_prefs" shared preferences are
 * cleared.
 */
package com.ta.utdid2.c.a;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MirroredPrefsTest {

    @Test
    public void valuesSurviveANewInstanceEvenWhenTheAppPrefsAreWiped() {
        // Set before the first MirroredPrefs is built, since the check after the wipe expects the
        // value to live outside the app's own preferences too.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        MirroredPrefs store = new MirroredPrefs(app, "utdid_test", "ut_prefs", false, false);
        store.putString("utdid", "abc123");
        store.commit();

        // A new instance, not the one that wrote, so the value must come from what commit() stored
        // rather than from memory.
        assertEquals("abc123", new MirroredPrefs(app, "utdid_test", "ut_prefs", false, false).getString("utdid"));

        // 应用自己的偏好被清空后，从外部存储的副本恢复
        app.getSharedPreferences("ut_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals("abc123", new MirroredPrefs(app, "utdid_test", "ut_prefs", false, false).getString("utdid"));
    }
}
