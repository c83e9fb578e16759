package com.drararia.ad;

/**
 * 广告位id，与服务器返回的 Ads.id 一致
 */
public class AdConfig {
    //闪屏广告
    public static final int SPALSH_AD = 1;
    //书架广告
    public static final int SHELF_AD = 2;
    //书城精选广告
    public static final int SELECT_AD = 3;
    //书城排行广告
    public static final int TOP_AD = 4;
    //书城分类广告
    public static final int CATEGORY_AD = 5;
    //书籍详情页广告
    public static final int DETAIL_AD = 6;
}
