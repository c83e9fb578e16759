/*
 * Drives the ad module through real screens under Robolectric: the shelf in MainActivity, the two
 * store tabs of BookStoreActivity, the SplashActivity launcher, and the DownloadManager and
 * browser intents that ad clicks start. Each test begins from AppTestSupport.reset, then polls
 * with AppTestSupport.waitUntil until asynchronous ad loading shows in views or in AdManager.
 * Expected URLs and download ids are read back from AdManager by AdConfig id, so assertions
 * compare against what the app loaded rather than fixed values.
 */
package com.drararia.ad;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.ad.bean.AdItem;
import com.drararia.ad.view.SplashAd;
import com.drararia.reader.AppTestSupport;
import com.drararia.reader.MainActivity;
import com.drararia.reader.R;
import com.drararia.reader.activity.BookStoreActivity;
import com.drararia.reader.activity.SplashActivity;
import com.drararia.reader.fragment.BookCategoryFragment;
import com.drararia.reader.fragment.BookSelectFragment;
import com.drararia.reader.fragment.ShelfFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdFlowTest {

    private Application app;

    @Before
    public void setUp() {
        // Reset first, so nothing left by an earlier test is seen here.
        AppTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the main screen and waits until the shelf shows its two ad tiles first. */
    private RecyclerView shelfWithAds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView shelf = (RecyclerView) main.findViewById(R.id.shelf_recyclerview);
        // More than two children means index 1 exists and a book row follows the ads; matching the
        // second tile's title shows both ads are bound.
        AppTestSupport.waitUntil(() -> shelf.getChildCount() > 2
                && "广告:书友活动".equals(adTitle(shelf, 1)));
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return shelf;
    }

    private static String adTitle(RecyclerView shelf, int i) {
        TextView title = (TextView) shelf.getChildAt(i).findViewById(R.id.tv_ad_title);
        // A book row without the title view and an ad whose title is hidden both read as null.
        return title != null && title.getVisibility() == View.VISIBLE ? title.getText().toString() : null;
    }

    @Test
    public void shelfShowsAdTilesFirst() {
        RecyclerView shelf = shelfWithAds();
        // Tile i shows ads.get(i) of the SHELF_AD entry, as the click tests below also assume.
        assertEquals("广告:记账小本", adTitle(shelf, 0));
        assertEquals("广告:书友活动", adTitle(shelf, 1));
    }

    @Test
    public void storePageShowsBannerAndHidesItWithoutAds() {
        Activity store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        final View select = page(store, BookSelectFragment.class);
        final View category = page(store, BookCategoryFragment.class);
        // Both conditions are needed: the select tab's banner visible and a CATEGORY_AD entry
        // present in AdManager before the category tab is judged.
        AppTestSupport.waitUntil(() -> select.findViewById(R.id.rool_pager).getVisibility() == View.VISIBLE
                && AdManager.getInstance().getAdById(AdConfig.CATEGORY_AD) != null);
        AppTestSupport.waitUntil(() -> true); // one more pass delivers the category's adResult
        // Top padding equal to s_ad_height shows the list was pushed down by exactly the banner's
        // height.
        assertEquals(store.getResources().getDimensionPixelSize(R.dimen.s_ad_height),
                select.findViewById(R.id.recyclerview).getPaddingTop());
        // The category banner is GONE although AdManager now holds a CATEGORY_AD entry.
        assertEquals(View.GONE, category.findViewById(R.id.rool_pager).getVisibility());
    }

    /** The view of the store tab made by that fragment class. */
    private static View page(Activity store, Class<?> type) {
        for (Fragment f : ((AppCompatActivity) store).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        // Fails with the class name when no attached fragment is of that type.
        throw new AssertionError(type.getName());
    }

    @Test
    public void launcherShowsTheSplashAdThenTheMainScreenWithTheShelf() {
        // Resolving the launch intent checks that the manifest's launcher entry is SplashActivity
        // rather than assuming it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        final SplashAd ad = (SplashAd) splash.findViewById(R.id.splash_ad);
        AppTestSupport.waitUntil(() -> ad.getVisibility() == View.VISIBLE);
        // The splash finishes by itself after showing the ad; no input is sent.
        AppTestSupport.waitUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Built from the started intent so any extras the splash set are delivered.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.getSupportActionBar());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ShelfFragment);
    }

    @Test
    public void splashAdStaysHiddenWhenItsImageLoadsAfterTheTimedDismiss() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SplashAd ad = (SplashAd) splash.findViewById(R.id.splash_ad);
        // Two seconds on the main looper's clock are enough for the timed dismiss, which the next
        // line checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        final ImageView image = (ImageView) ad.findViewById(R.id.fl_ad_splash_bg);
        AppTestSupport.waitUntil(() -> image.getDrawable() != null);
        // INVISIBLE, not VISIBLE: an image arriving after the dismiss must not bring the ad back.
        assertEquals(View.INVISIBLE, ad.getVisibility());
    }

    @Test
    public void splashAdLaysItsContentOutFromItsOwnCornerAtAnOffset() {
        SplashAd ad = new SplashAd(app);
        ad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // Placed at 50,80 with its measured 300 by 400 size, the child must still span 0,0 to
        // 300,400, since child bounds are relative to the parent.
        ad.layout(50, 80, 350, 480);
        View content = ad.getChildAt(0);
        assertEquals(new Rect(0, 0, 300, 400),
                new Rect(content.getLeft(), content.getTop(), content.getRight(), content.getBottom()));
    }

    @Test
    public void backOnTheSplashDoesNotOpenTheApp() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        // Tears the activity down fully, then lets three seconds of main-looper time pass so that
        // any delayed start would have run.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void apkAdDownloadsAndInstallsWhenDone() {
        RecyclerView shelf = shelfWithAds();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric numbers downloads from 0, the platform from 1 (0 is "none" to the app): use up 0.
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://other.example/a.apk")));
        // Tile 0 is the APK ad; its cover image is the clickable part.
        shelf.getChildAt(0).findViewById(R.id.book_name_img).performClick();

        AdItem item = AdManager.getInstance().getAdById(AdConfig.SHELF_AD).ads.get(0);
        // The id the app stored on the item must name a request in DownloadManager.
        DownloadManager.Request request = shadowOf(dm).getRequest(item.downloadId);
        assertNotNull(request);
        ShadowDownloadManager.ShadowRequest shadowRequest = Shadow.extract(request);
        assertEquals(item.url, shadowRequest.getUri().toString());

        // Marks the download done so that the app sees success when it queries the id after the
        // broadcast.
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, item.downloadId));
        AppTestSupport.waitUntil(() -> AdManager.getInstance().getAdById(AdConfig.SHELF_AD).ads.get(0).status
                == DownloadManager.STATUS_SUCCESSFUL);
        // The first start after the drain in shelfWithAds is the installer intent.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void cancelledApkAdDownloadIsNotInstalledAndStartsAgainOnTheNextClick() {
        RecyclerView shelf = shelfWithAds();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://other.example/a.apk"))); // use up id 0
        shelf.getChildAt(0).findViewById(R.id.book_name_img).performClick();
        long first = AdManager.getInstance().getAdById(AdConfig.SHELF_AD).ads.get(0).downloadId;

        dm.remove(first); // cancelled from the notification: the system still sends DOWNLOAD_COMPLETE
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, first));
        // One extra pass delivers the broadcast before the item is checked.
        AppTestSupport.waitUntil(() -> true);
        AdItem item = AdManager.getInstance().getAdById(AdConfig.SHELF_AD).ads.get(0);
        assertNotEquals(DownloadManager.STATUS_SUCCESSFUL, item.status);
        // No installer is started for a removed download.
        assertNull(shadowOf(app).getNextStartedActivity());

        shelf.getChildAt(0).findViewById(R.id.book_name_img).performClick();
        long again = AdManager.getInstance().getAdById(AdConfig.SHELF_AD).ads.get(0).downloadId;
        assertNotNull(shadowOf(dm).getRequest(again));
        // The second click enqueues a new request under a new id instead of reusing the removed
        // one.
        assertNotEquals(first, again);
    }

    @Test
    public void linkAdOpensItsUrl() {
        RecyclerView shelf = shelfWithAds();
        shelf.getChildAt(1).findViewById(R.id.book_name_img).performClick();

        AdItem item = AdManager.getInstance().getAdById(AdConfig.SHELF_AD).ads.get(1);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Tile 1 opens its own URL with ACTION_VIEW.
        assertEquals(item.url, view.getDataString());
    }
}
