/*
 * Shows login and registration as two tabs over a ViewPager, with position 0 as LoginFragment and
 * any other position as RegisterFragment. setResult(UserInfo, int) is the public way to end this
 * screen with a user: it stores the user, passes the code back as the activity result and
 * finishes.
 */
package com.drararia.reader.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.drararia.reader.R;
import com.drararia.reader.bean.UserInfo;
import com.drararia.reader.fragment.LoginFragment;
import com.drararia.reader.fragment.RegisterFragment;

/**
 * 登录和注册，两个页面用标签切换
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_login);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final int[] titles = {R.string.tab_login, R.string.tab_register};
        ViewPager viewPager = (ViewPager) findViewById(R.id.login_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // A new fragment is built only when the adapter has none for that position yet;
                // FragmentPagerAdapter reuses existing ones after that.
                return position == 0 ? new LoginFragment() : new RegisterFragment();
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
        ((TabLayout) findViewById(R.id.login_tabs)).setupWithViewPager(viewPager);
    }

    /**
     * 登录或注册成功：该用户成为当前登录用户，并返回调用的界面
     */
    public void setResult(UserInfo user, int code) {
        // Stores the user in the inherited userInfo field, then returns the code unchanged as the
        // result, for example RESULT_OK, and closes the screen.
        userInfo = user;
        setResult(code);
        finish();
    }
}
