package com.drararia.reader.screens;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drararia.reader.AppTestSupport;
import com.drararia.reader.R;
import com.drararia.reader.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the screen tests do as a user: find a text on the screen, open what a tap started, log in. */
class Screens {

    /** The first view under root showing exactly this text, or null. */
    static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = text(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static TextView waitText(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        AppTestSupport.waitUntil(() -> text(root, text) != null);
        return text(root, text);
    }

    /** The intent of the activity that the last tap started, checked to be for class c. */
    static Intent started(Class<? extends Activity> c) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was opened", intent);
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The activity that the last tap started, checked to be of class c, created and shown. */
    static <T extends Activity> T opened(Class<T> c) {
        return Robolectric.buildActivity(c, started(c)).setup().get();
    }

    /** Types the name and password into the login page of a LoginActivity and taps 登录. */
    static void typeLogin(LoginActivity login, String name, String pwd) {
        View page = login.findViewById(R.id.login_pager);
        ((EditText) page.findViewById(R.id.ed_phone)).setText(name);
        ((EditText) page.findViewById(R.id.ed_pwd)).setText(pwd);
        page.findViewById(R.id.bt_login).performClick();
    }

    /** Logs in through the login screen, as the user center's jobs need a user with a valid token. */
    static void login(String name, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, name, pwd);
        AppTestSupport.waitUntil(login::isFinishing);
    }
}
