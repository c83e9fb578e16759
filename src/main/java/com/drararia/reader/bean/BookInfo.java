/*
 * Maps one book both to the xUtils "BookInfo" table, through its @Column fields, and to a server
 * response type, through its superclass. The table columns hold catalogue data plus local reading
 * state such as file path, current chapter and percent read. The chapter list and the ad object
 * have no @Column, so they stay outside the table.
 */
package com.drararia.reader.bean;

import com.drararia.ad.bean.AdItem;

import java.io.Serializable;
import java.util.List;

import okhttp3.BaseResponseP;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 用于存放书籍信息的javabean
 */
@Table(name = "BookInfo")
public class BookInfo extends BaseResponseP implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after the class changes; altering it makes
     * earlier serialized copies fail to deserialize.
     */
    private static final long serialVersionUID = 7981560250804078637L;

    /**
     * Primary key of the table, separate from articleid.
     */
    @Column(name = "id", isId = true)
    public int id;//一本书唯一的ID
    @Column(name = "articleid")
    public int articleid; //书的id

    @Column(name = "postdate")
    public long postdate; //书发布的时间
    @Column(name = "lastupdate")
    public long lastupdate; //书更新的时间

    @Column(name = "articlename")
    public String articlename; //书名称

    @Column(name = "keywords")
    public String keywords; //关键字

    @Column(name = "author")
    public String author; //作者名称

    @Column(name = "lastchapter")
    public String lastchapter; //最后一章的标题

    @Column(name = "pic")
    public String pic = ""; //书的封面图路径

    @Column(name = "intro")
    public String intro; //简介

    @Column(name = "typename")
    public String typename = ""; //书的分类名称

    @Column(name = "size")
    public long size; //文件大小

    @Column(name = "readingPath")
    public String readingPath = ""; //文件本地路径

    @Column(name = "readingChapterId")
    public int readingChapterId; //书的阅读进度，章节数

    @Column(name = "readPercent")
    public int readPercent; //书的已读进度

    /**
     * Defaults to Integer.MAX_VALUE, so a book whose order was never set sorts after all others in
     * ascending order.
     */
    @Column(name = "sort")
    public int sort = Integer.MAX_VALUE; //排序

    public List<Chapter> chaters;//书的章节列表
    public AdItem adItem;  //广告对象

    @Override
    public String toString() {
        // Leaves out intro, sort, chaters and adItem.
        return "BookInfo{" +
                "id=" + id +
                ", articleid=" + articleid +
                ", postdate=" + postdate +
                ", lastupdate=" + lastupdate +
                ", articlename='" + articlename + '\'' +
                ", keywords='" + keywords + '\'' +
                ", author='" + author + '\'' +
                ", lastchapter='" + lastchapter + '\'' +
                ", pic='" + pic + '\'' +
                ", typename='" + typename + '\'' +
                ", size=" + size +
                ", readingPath='" + readingPath + '\'' +
                ", readPercent=" + readPercent +
                ", readingChapterId=" + readingChapterId +
                '}';
    }
}
