/*
 * Keeps its own lazy singleton but stores no subscribers; register and post forward straight to
 * the custom_library bus, so both classes reach the same handlers.
 */
package com.bus;

/**
 * 转交给 com.drararia.custom_library.bus.RxBus，两个名字共用一个总线。
 */
public class RxBus {
    private static RxBus instance;

    public static synchronized RxBus get() {
        if (instance == null)
            instance = new RxBus();
        return instance;
    }

    public void register(Object subscriber) {
        com.drararia.custom_library.bus.RxBus.get().register(subscriber);
    }

    public void post(String id, boolean mainThread, Object... args) {
        com.drararia.custom_library.bus.RxBus.get().post(id, mainThread, args);
    }
}
