/*
 * Builds the book store screen: a toolbar with an up arrow, a ViewPager and a TabLayout bound to
 * it. The titles array sets both the page count and the tab labels. getItem maps position 0 to the
 * selection fragment, 1 to the ranking fragment and any other position to the category fragment,
 * each created with the argument 3.
 */
package com.drararia.reader.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.drararia.reader.R;
import com.drararia.reader.fragment.BookCategoryFragment;
import com.drararia.reader.fragment.BookSelectFragment;
import com.drararia.reader.fragment.BookTopFragment;

/**
 * 书城：精选、排行、分类三个标签页
 */
public class BookStoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_store);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.action_bookstore);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The array length decides how many pages there are, so a new tab needs both a title here
        // and a case in getItem, or it falls into the category default.
        final int[] titles = {R.string.tab_select, R.string.tab_top, R.string.tab_category};
        ViewPager viewPager = (ViewPager) findViewById(R.id.store_pager);
        // 三页都保留，切换标签时不重新创建页面
        viewPager.setOffscreenPageLimit(titles.length - 1);
        // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
        // that position yet, so these newInstance calls are not repeated on every swipe.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return BookSelectFragment.newInstance(3);
                    case 1:
                        return BookTopFragment.newInstance(3);
                    default:
                        return BookCategoryFragment.newInstance(3);
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.store_tabs)).setupWithViewPager(viewPager);
    }
}
