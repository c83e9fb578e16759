/*
 * Marks a subscriber method by event id; the custom_library bus accepts this annotation just as it
 * accepts its own.
 */
package com.bus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 与 com.drararia.custom_library.bus.BusMethad 相同，由同一个事件总线处理。
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BusMethad {
    String id();
}
