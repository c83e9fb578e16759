/*
 * Shows full-screen, swipeable screenshots in a popup over an activity. showPop builds a pager
 * whose pages are created on demand and load their image by url. It opens the pager at the chosen
 * index and then shows the popup; tapping any page dismisses it. The context must be an Activity,
 * because showPop casts it to reach the decor view.
 */
package com.drararia.push.popuwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.drararia.push.R;
import com.drararia.push.view.ScreenShotsImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 全屏浏览截图,从点击的那一张开始,点击图片关闭
 */
public class ScreenShotsPopu {
    private Context mContext;
    private int position;
    private List<String> urls;
    private PopupWindow popupWindow;

    public ScreenShotsPopu(Context context, int position, List<String> urls) {
        this.mContext = context;
        this.position = position;
        this.urls = urls;
    }

    public void showPop() {
        View view = View.inflate(mContext, R.layout.push_screen_shots, null);
        ViewPager pager = (ViewPager) view.findViewById(R.id.push_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The position parameter here is the page index and hides the field that holds the
                // starting index.
                ScreenShotsImageView imageView = new ScreenShotsImageView(mContext);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // popupWindow is assigned at the end of showPop. Clicks can only happen
                        // once the popup is shown, so it is set by then.
                        popupWindow.dismiss();
                    }
                });
                ImageLoader.getInstance().displayImage(urls.get(position), imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Called after setAdapter, because a pager without an adapter, or with no urls, ignores
        // the requested page.
        pager.setCurrentItem(position);
        // Passing true makes the popup focusable, so the back key dismisses it; the black
        // background fills the screen behind the images.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xff000000));
        popupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
