/*
 * Drives the login screen from the main screen's drawer link and checks that the result reaches
 * the drawer header. Each test opens LoginActivity through openLogin, which also keeps the start
 * intent. After the login screen finishes, assertHeaderShows passes its result code back to the
 * same MainActivity and waits for the nickname to appear. The register test fills the
 * RegisterFragment's fields on the second tab; the other two tests type into the login page
 * through Screens.typeLogin.
 */
package com.drararia.reader.screens;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drararia.reader.AppTestSupport;
import com.drararia.reader.MainActivity;
import com.drararia.reader.R;
import com.drararia.reader.activity.LoginActivity;
import com.drararia.reader.fragment.RegisterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Register and log in from the drawer's 登录 link; the header then shows the user. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private MainActivity main;
    /**
     * Set by openLogin and reused by assertHeaderShows, which must deliver the result for the same
     * intent the main screen started.
     */
    private Intent loginIntent;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private LoginActivity openLogin() {
        main.findViewById(R.id.tv_slide_login).performClick();
        // peek leaves the started intent recorded, so Screens.opened below can still take it and
        // build the login screen from it.
        loginIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(1025, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        return Screens.opened(LoginActivity.class);
    }

    /** Back in the main screen with the login screen's result: the drawer header shows the user. */
    private void assertHeaderShows(LoginActivity login, String name) {
        AppTestSupport.waitUntil(login::isFinishing);
        // The data intent is null; only the result code that the login screen set is passed on.
        shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        TextView nick = main.findViewById(R.id.tv_slide_nickname);
        AppTestSupport.waitUntil(() -> name.equals(nick.getText().toString()));
        // Once a user shows in the header, the login link is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tv_slide_login).getVisibility());
    }

    @Test
    public void registerMakesTheNewUserTheLoggedInOne() {
        LoginActivity login = openLogin();
        ((TabLayout) login.findViewById(R.id.login_tabs)).getTabAt(1).select();
        View page = null;
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof RegisterFragment) page = f.getView();
        }
        // Gives a different phone number on each run: for example, a remainder of 12345 gives
        // 13912345, so the number's length depends on the clock.
        String phone = "139" + (System.currentTimeMillis() % 100000000L);
        ((EditText) page.findViewById(R.id.ed_phone)).setText(phone);
        ((EditText) page.findViewById(R.id.ed_pwd)).setText("654321");
        ((EditText) page.findViewById(R.id.ed_sure_pwd)).setText("654321");
        page.findViewById(R.id.bt_regster).performClick();
        assertHeaderShows(login, phone);
    }

    @Test
    public void loginShowsTheUserInTheDrawer() {
        LoginActivity login = openLogin();
        Screens.typeLogin(login, "reader1", "123456");
        assertHeaderShows(login, "读书人");
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStays() {
        LoginActivity login = openLogin();
        Screens.typeLogin(login, "reader1", "000000");
        AppTestSupport.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }
}
