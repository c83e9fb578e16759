/*
 * Delivers named events to the annotated methods of registered objects. register scans an object
 * once and caches its handler methods. post copies the matching handlers while holding the lock
 * and schedules each call after releasing it. Each call checks once more that its object is still
 * registered before it runs.
 */
package com.drararia.custom_library.bus;

import android.os.Handler;
import android.os.Looper;

import com.drararia.custom_library.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 事件总线：register 的对象中带 @BusMethad（本包或 com.bus 的）的方法按 id 接收 post 的参数。
 * mainThread 为 true 时排到主线程稍后执行（从不当场执行），为 false 时在后台线程执行。
 * 带 tag 的 post 只发给就是 tag 的那个已注册对象。
 */
public class RxBus {
    private static RxBus instance;

    /**
     * Keys are compared by identity, so two equal but distinct objects register separately, and a
     * tag must be the exact registered instance.
     */
    private final Map<Object, List<Method>> subscribers = new IdentityHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService workers = Executors.newCachedThreadPool();

    public static synchronized RxBus get() {
        if (instance == null)
            instance = new RxBus();
        return instance;
    }

    public void register(Object subscriber) {
        synchronized (subscribers) {
            // Registering the same object a second time is ignored, so its handlers never run
            // twice for one post.
            if (subscribers.containsKey(subscriber))
                return;
        }
        List<Method> methods = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> type = subscriber.getClass(); type != null; type = type.getSuperclass()) {
            String className = type.getName();
            // The scan stops at the first class whose name starts with android. or java., so
            // framework methods are never searched.
            if (className.startsWith("android.") || className.startsWith("java."))
                break;
            for (Method m : type.getDeclaredMethods()) {
                // 子类覆盖的方法只收一次
                if (idOf(m) != null && names.add(m.getName())) {
                    // Methods are keyed by name alone, so only the first annotated method of each
                    // name is kept, starting from the subclass. setAccessible lets private
                    // handlers be called.
                    m.setAccessible(true);
                    methods.add(m);
                }
            }
        }
        synchronized (subscribers) {
            subscribers.put(subscriber, methods);
        }
    }

    public void unregister(Object subscriber) {
        synchronized (subscribers) {
            subscribers.remove(subscriber);
        }
    }

    public void post(String id, boolean mainThread, Object... args) {
        post(id, null, mainThread, args);
    }

    public void post(String id, Object tag, boolean mainThread, Object... args) {
        List<Object> targets = new ArrayList<>();
        List<Method> methods = new ArrayList<>();
        synchronized (subscribers) {
            for (Map.Entry<Object, List<Method>> entry : subscribers.entrySet()) {
                // With a tag, every other subscriber is skipped by identity; a null tag sends to
                // every subscriber that has a matching id.
                if (tag != null && entry.getKey() != tag)
                    continue;
                for (Method m : entry.getValue()) {
                    if (id.equals(idOf(m))) {
                        targets.add(entry.getKey());
                        methods.add(m);
                    }
                }
            }
        }
        for (int i = 0; i < targets.size(); i++) {
            final Object target = targets.get(i);
            final Method method = methods.get(i);
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    invoke(target, method, args);
                }
            };
            // Main-thread calls are always queued on the main looper, even when posted from it.
            // Other calls run on a cached pool, so background handlers may run at the same time
            // and in any order.
            if (mainThread)
                mainHandler.post(task);
            else
                workers.execute(task);
        }
    }

    private void invoke(Object target, Method method, Object[] args) {
        synchronized (subscribers) {
            // Skips the call if the object was unregistered after the post but before this task
            // ran.
            if (!subscribers.containsKey(target))
                return;
        }
        try {
            // The args array is passed as the only argument, so a handler must take a single
            // Object array or varargs parameter.
            method.invoke(target, (Object) args);
        } catch (InvocationTargetException e) {
            LogUtil.e("RxBus " + method.getName() + " : " + e.getCause());
            e.getCause().printStackTrace();
        } catch (IllegalAccessException e) {
            LogUtil.e("RxBus " + method.getName() + " : " + e);
        }
    }

    private static String idOf(Method m) {
        BusMethad annotation = m.getAnnotation(BusMethad.class);
        if (annotation != null)
            return annotation.id();
        com.bus.BusMethad comBusAnnotation = m.getAnnotation(com.bus.BusMethad.class);
        if (comBusAnnotation != null)
            return comBusAnnotation.id();
        return null;
    }
}
