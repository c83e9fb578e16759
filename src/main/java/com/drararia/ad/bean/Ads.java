/*
 * Describes one ad slot as a request returns it and as the Ads table stores it: its switch, its
 * entries and local display counters.
 */
package com.drararia.ad.bean;

import java.util.List;

import okhttp3.BaseResponseP;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 广告列表信息
 */
@Table(name = "Ads")
public class Ads extends BaseResponseP {

    @Column(name = "id", isId = true)
    public int dbId;

    public Ads(){
    }

    @Column(name = "adSwitch")
    public boolean adSwitch;
    @Column(name = "adId")
    public int id;
    /**
     * This field has no Column annotation, so the entry list is not stored in the Ads row.
     */
    public List<AdItem> ads;
    /**
     * 展示次数
     */
    @Column(name = "showCount")
    public int showCount;
    /**
     * 最后一次展示时间
     */
    @Column(name = "time")
    public long time = 0L;
    @Column(name = "loaclCount")
    public int loaclCount = 0;
}
