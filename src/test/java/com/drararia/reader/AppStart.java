/*
 * Launches the app from its launcher through AppTestSupport.launch, waiting for the number of
 * milliseconds in the settle.ms system property, or 5000 when it is unset. It writes the activity
 * that ends up shown, its title, its options-menu titles and every visible non-empty text to
 * screen.txt. It then draws the same window into a PNG.
 */
package com.drararia.reader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app from its launcher inside Robolectric, follows the activities that it
 * opens, then writes the texts on the screen to target/start/screen.txt and a screenshot to target/start/screen.png.
 * Not a test: surefire runs it only when asked by name (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Long.getLong returns the default when settle.ms is absent or is not a parsable long.
        Activity shown = AppTestSupport.launch(Long.getLong("settle.ms", 5000L));
        File dir = new File("target/start");
        dir.mkdirs();
        try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            out.println("activity: " + shown.getClass().getName());
            out.println("title: " + shown.getTitle());
            Menu menu = shadowOf(shown).getOptionsMenu();
            // The null check sits in the loop condition, so an activity without an options menu
            // prints no menu lines.
            for (int i = 0; menu != null && i < menu.size(); i++) {
                out.println("menu: " + menu.getItem(i).getTitle());
            }
            texts(shown.getWindow().getDecorView(), out);
        }
        View decor = shown.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private static void texts(View view, PrintWriter out) {
        // isShown also checks the ancestors, so a hidden view skips its whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }
}
