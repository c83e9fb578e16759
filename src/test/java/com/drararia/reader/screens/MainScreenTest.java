/*
 * Starts the main screen under different conditions and checks what it shows. One test saves a
 * UserInfo to the database before launch and expects the drawer nickname to change from the stored
 * name to the one the login returns. Another logs in through Screens.login, then uses the drawer
 * to open the user center and the reviews screen. The last waits for the update dialog, accepts it
 * and waits for the downloaded file.
 */
package com.drararia.reader.screens;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.drararia.reader.AppTestSupport;
import com.drararia.reader.MainActivity;
import com.drararia.reader.R;
import com.drararia.reader.activity.comment.CommentActivity;
import com.drararia.reader.activity.usercenter.UserCenterActivity;
import com.drararia.reader.bean.UserInfo;
import com.drararia.reader.config.ConfigByDrararia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The main screen: the stored user logged in again at start, the drawer, the update offer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @Test
    public void storedUserIsLoggedInAgainAtStart() throws Exception {
        UserInfo stored = new UserInfo();
        stored.userid = "1";
        stored.uname = "reader1";
        stored.localPassword = "123456";
        // The stored name differs from the expected 读书人, so the wait below passes only once the
        // nickname has been replaced after the start.
        stored.name = "旧名字";
        ConfigByDrararia.getDbManager(RuntimeEnvironment.getApplication()).save(stored);

        Activity shown = AppTestSupport.launch(3000);
        assertTrue(shown instanceof MainActivity);
        TextView nick = shown.findViewById(R.id.tv_slide_nickname);
        AppTestSupport.waitUntil(() -> "读书人".equals(nick.getText().toString()));
    }

    @Test
    public void drawerOpensTheUserCenterAndTheReviews() {
        Screens.login("reader1", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer is opened before each of the two taps below; each tap is expected to start an
        // activity and close the drawer again.
        drawer.openDrawer(GravityCompat.START);
        assertEquals("读书人", ((TextView) main.findViewById(R.id.tv_slide_nickname)).getText().toString());

        main.findViewById(R.id.slide_user).performClick();
        Screens.started(UserCenterActivity.class);
        AppTestSupport.waitUntil(() -> !drawer.isDrawerOpen(GravityCompat.START));

        // The reviews screen is reached through the navigation menu item rather than a view click.
        drawer.openDrawer(GravityCompat.START);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_camera, 0);
        Screens.started(CommentActivity.class);
        AppTestSupport.waitUntil(() -> !drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Screens.text needs an exact match of the whole message, line breaks included.
        assertNotNull(Screens.text(dialog.getWindow().getDecorView(), "有新的版本升级\n\n1. 新增夜间模式\n2. 修复已知问题"));

        dialog.findViewById(R.id.bt_ok).performClick();
        // The dialog is checked closed right after the tap, with no wait.
        assertFalse(dialog.isShowing());
        assertEquals("正在下载中", ShadowToast.getTextOfLatestToast());
        File apk = new File(ConfigByDrararia.getDownPath(main), "reader-update.apk");
        // The file must have the expected name inside the app's download path; any non-empty
        // length counts as downloaded.
        AppTestSupport.waitUntil(() -> apk.length() > 0);
    }
}
