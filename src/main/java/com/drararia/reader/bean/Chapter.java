/*
 * Stores one chapter of a book in the xUtils "Chapter" table; articleid ties it to the BookInfo
 * with the same articleid, and isRead marks whether it has been read.
 */
package com.drararia.reader.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 书的章节列表
 *
 */
@Table(name = "Chapter")
public class Chapter implements Serializable {
    private static final long serialVersionUID = 7981560250804078639L;

    @Column(name = "id",isId = true)
    public int id;
    @Column(name = "chapterId")
    public int chapterId; //章节id
    @Column(name = "chapterName")
    public String chapterName; //章节名称
    @Column(name = "articleid")
    public int articleid; //书id
    //是否已读  0 未读 1已读
    @Column(name = "isRead")
    public int isRead = 0;
}
