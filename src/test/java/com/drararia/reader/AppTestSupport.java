package com.drararia.reader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test support: a clean app for each test, waiting for background work, and the start from the launcher. */
public class AppTestSupport {

    /**
     * Robolectric keeps static fields from one test to the next: the app's singletons would keep the last
     * test's Context and database. Clears them and runs the Application's set-up again.
     */
    public static void reset() {
        try {
            URL app = AppTestSupport.class.getClassLoader().getResource("com/drararia/reader/ReaderApplication.class");
            File dir = new File(app.toURI()).getParentFile().getParentFile().getParentFile().getParentFile();
            clearStatics(new File(dir, "com/drararia"), dir);
            clearStatics(new File(dir, "com/bus"), dir);
            clearStatics(new File(dir, "okhttp3"), dir);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        ImageLoader.getInstance().destroy();
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();
    }

    private static void clearStatics(File folder, File root) throws Exception {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                clearStatics(f, root);
            } else if (f.getName().endsWith(".class") && !f.getName().startsWith("R$") && !f.getName().equals("R.class")) {
                String name = root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '.');
                Class<?> c = Class.forName(name.substring(0, name.length() - 6), false, AppTestSupport.class.getClassLoader());
                for (Field field : c.getDeclaredFields()) {
                    int m = field.getModifiers();
                    Class<?> t = field.getType();
                    if (!Modifier.isStatic(m) || Modifier.isFinal(m) || t == String.class) continue;
                    field.setAccessible(true);
                    if (t == boolean.class) field.setBoolean(null, false);
                    else if (!t.isPrimitive()) field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper and lets background threads work until cond holds; fails after 15 s. */
    public static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Starts the app as Android does, from the manifest's launcher activity, and follows each activity that
     * it opens until no new one is opened for settleMs; returns the one shown then.
     */
    public static Activity launch(long settleMs) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = start(intent);
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < settleMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = start(next);
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
