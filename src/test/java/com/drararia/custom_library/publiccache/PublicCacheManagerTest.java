/*
 * Checks that PublicCacheManager persists entries: two putCache calls under key 7 leave the later
 * value, and after AppTestSupport.reset rebuilds the singleton, getCache reads it back from
 * storage.
 */
package com.drararia.custom_library.publiccache;

import com.drararia.reader.AppTestSupport;
import com.drararia.reader.bean.BookInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PublicCacheManagerTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @Test
    public void cachedBookIsReadBackAfterTheCacheIsSetUpAgain() {
        BookInfo book = new BookInfo();
        book.articleid = 7;
        book.articlename = "青岚剑歌";
        PublicCacheManager.getInstance().putCache("7", book);
        // The same object is changed and stored again under the same key, so only the second name
        // should come back.
        book.articlename = "第二版";
        PublicCacheManager.getInstance().putCache("7", book);

        // 清掉单例后由 Application 重新 init，缓存从数据库读回
        AppTestSupport.reset();
        BookInfo back = (BookInfo) PublicCacheManager.getInstance().getCache("7").publicObj;
        assertEquals(7, back.articleid);
        assertEquals("第二版", back.articlename);
    }
}
