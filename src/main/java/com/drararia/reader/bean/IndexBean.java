/*
 * Holds the home page's blocks, each with an id, a title, a more flag and its books.
 */
package com.drararia.reader.bean;

import java.util.List;

import okhttp3.BaseResponseP;

/**
 * 首页block数据
 *
 */
public class IndexBean extends BaseResponseP {

    public List<IndexBlock> indexs;

    static public class IndexBlock {
        public int id;
        public boolean isMore;
        public String blockname = "";
        public List<BookInfo> articles;
    }
}
