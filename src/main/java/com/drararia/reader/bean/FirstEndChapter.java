/*
 * Carries a first and an end chapter id as one pair.
 */
package com.drararia.reader.bean;

public class FirstEndChapter {

    public int firstChapterId;
    public int endChapterId;
}
