/*
 * Collects shared preference keys and server endpoint addresses used across the reader. Each
 * endpoint under URL_HOST is built by string concatenation when the class initializes.
 */
package com.drararia.reader.constant;

/**
 * 常量信息
 *
 */
public class Constant {
    /**
     * Name of a preferences file, distinct from the drararia_config file used by ConfigByDrararia.
     */
    public static final String PREFERENCE_SINGLE = "sharePreference_reader_single";

    public static final String PREFERENCE_SAVE_shelfMode = "PREFERENCE_SAVE_SHELFM";//显示书架模式
    public static final String PREFERENCE_SAVE_liuliang = "PREFERENCE_SAVE_FLUX";//是否仅WIFI环境加载图片

    /**
     * 与背景色选择相关的参数
     */
    public static final String PREFERENCE_KEY_COLOR_INDEX = "color_index";
    /**
     * These strings are the stored keys. Changing any of them makes previously saved reader
     * settings unreadable under the new key.
     */
    public static final String PREFERENCE_KEY_FONT_SIZE = "font_size";
    public static final String PREFERENCE_KEY_LINE_SPACE = "linse_space";
    public static final String PREFERENCE_KEY_FONT_SIZE_SELECT_ITEM = "font_size_checked";


    /** 网络请求地址 */
    public static final String UPDATE_URL = "http://www.vendor.example/restfulApi/checkAppVersion";
    /**
     * Non-final, but each address below copies its value at class initialization, so reassigning
     * URL_HOST afterwards changes none of them.
     */
    public static String URL_HOST = "http://www.bookhost.example/";
    /**
     * This and the next two are non-final and can be replaced one by one at runtime; the endpoints
     * after them are fixed.
     */
    public static String LOGIN_URL = URL_HOST + "/appmaker/app_interface//2.2//userlogin.php";
    public static String REGISTER_URL = URL_HOST + "/appmaker/app_interface//2.2//userreg.php";
    public static String UPDATE_USERINFO = URL_HOST + "/appmaker/app_interface//2.2//userupdate.php";
    public static final String GET_COMMENT = URL_HOST + "/appmaker/app_interface//2.2/comment.php";
    public static final String GET_INDEX_BLOCK = URL_HOST + "/appmaker/app_interface//2.2/indexblock.php";
    public static final String GET_INDEX_LIST = URL_HOST + "/appmaker/app_interface//2.2/indexlist.php";
    public static final String GET_CATEGORY = URL_HOST + "/appmaker/app_interface//2.2/category.php";
    public static final String GET_CATEGORY_LIST = URL_HOST + "/appmaker/app_interface//2.2/categorylist.php";
    public static final String GET_TOP = URL_HOST + "/appmaker/app_interface//2.2/top.php";
    public static final String GET_TOP_LIST = URL_HOST + "/appmaker/app_interface//2.2/toplist.php";
    public static final String GET_BOOK_DETAIL = URL_HOST + "/appmaker/app_interface//2.2/bookdetail.php";
    public static final String DOWNLOAD_CHAPTER = URL_HOST + "/appmaker/app_interface//2.2/chaptertext.php";
    public static final String SEND_COMMENT = URL_HOST + "/appmaker/app_interface//2.2/addcommend.php";
    public static final String GET_RECOMEND = URL_HOST + "/appmaker/app_interface//2.2/randomlist.php";
    public static final String SEARCH_URL = URL_HOST + "/appmaker/app_interface//2.2/searchlist.php";
    public static final String UPLOAD_ICON = URL_HOST + "/appmaker/app_interface//2.2/uploadicon.php";
    public static final String DS_BOOK_URL = URL_HOST + "/appmaker/app_interface//2.2/gratuity.php";

    /**
     * Non-final and independent of URL_HOST.
     */
    public static String AD_URL = "http://i.vendor.example:8089/imSdk/restfulApi/adPositionContent";
}
