package com.drararia.custom_library.bus;

import android.os.Looper;

import com.drararia.reader.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RxBusTest {

    static class Subscriber {
        final List<List<Object>> got = new ArrayList<>();
        volatile Thread thread;

        @BusMethad(id = "setUserView")
        private void setUserView(Object... params) {
            got.add(Arrays.asList(params));
            thread = Thread.currentThread();
        }
    }

    static class PushSubscriber {
        volatile Thread thread;
        volatile Object[] got;

        @com.bus.BusMethad(id = "requestAppInfo")
        private void requestAppInfo(Object... params) {
            thread = Thread.currentThread();
            got = params;
        }
    }

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @Test
    public void mainThreadPostIsQueuedAndDeliversTheArgsOnce() {
        Subscriber s = new Subscriber();
        RxBus.get().register(s);
        RxBus.get().register(s);
        RxBus.get().post("setUserView", true, "a", 1);
        // 主线程上 post 也不当场调用
        assertTrue(s.got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, s.got.size());
        assertEquals(Arrays.<Object>asList("a", 1), s.got.get(0));
        assertEquals(Looper.getMainLooper().getThread(), s.thread);
    }

    @Test
    public void taggedPostReachesOnlyTheTagAndNothingAfterUnregister() {
        Subscriber main = new Subscriber();
        Subscriber login = new Subscriber();
        RxBus.get().register(main);
        RxBus.get().register(login);
        RxBus.get().unregister(new Object());
        RxBus.get().post("setUserView", login, true, "u");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.got.isEmpty());
        assertEquals(1, login.got.size());

        RxBus.get().post("setUserView", login, true, "u2");
        RxBus.get().unregister(login);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, login.got.size());
    }

    @Test
    public void falsePostRunsOnAWorkerThroughEitherBusName() {
        PushSubscriber s = new PushSubscriber();
        com.bus.RxBus.get().register(s);
        com.bus.RxBus.get().post("requestAppInfo", false, "url", null);
        AppTestSupport.waitUntil(() -> s.got != null);
        assertNotSame(Looper.getMainLooper().getThread(), s.thread);
        assertEquals(Arrays.asList("url", null), Arrays.asList(s.got));
    }
}
