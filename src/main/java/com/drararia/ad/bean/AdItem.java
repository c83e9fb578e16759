/*
 * Holds one advertisement entry. It is stored as a row of the AdItem table through the xUtils
 * database annotations, and it is Serializable so it can be passed between components; its string
 * fields start as empty strings rather than null.
 */
package com.drararia.ad.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 广告条目信息
 */
@Table(name = "AdItem")
public class AdItem implements Serializable {
    private static final long serialVersionUID = 7981560250804078638L;

    /**
     * This is the local row key. The Java field named id is stored in column sAdId, so the table's
     * id column holds this value instead.
     */
    @Column(name = "id", isId = true)
    public int dbId;

    public AdItem() {
    }

    /**
     * 图标
     */
    @Column(name = "icon")
    public String icon = "";

    /**
     * 广告标题
     */
    @Column(name = "name")
    public String name = "";

    /**
     * 广告内容
     */
    @Column(name = "description")
    public String description = "";
    /**
     * 用户简终端自行处理的字段
     */
    @Column(name = "custom")
    public String custom = "";
    /**
     * 广告条目id
     */
    @Column(name = "sAdId")
    public int id;
    /**
     * 广告id
     */
    @Column(name = "adsId")
    public int adsId;

    /**
     * 广告类型
     */
    @Column(name = "type")
    public int type;
    /**
     * 下载连接
     */
    @Column(name = "url")
    public String url = "";
    /**
     * 下载任务id
     */
    @Column(name = "downloadId")
    public long downloadId;
    /**
     * 广告状态
     */
    @Column(name = "status")
    public int status;
}
