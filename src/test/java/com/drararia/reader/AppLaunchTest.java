package com.drararia.reader;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.drararia.reader.fragment.ShelfFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @Test
    public void launcherLeadsToMainScreenWithShelf() {
        Activity shown = AppTestSupport.launch(3000);
        assertTrue(shown instanceof MainActivity);
        assertNotNull(((AppCompatActivity) shown).getSupportActionBar());
        Fragment shelf = ((AppCompatActivity) shown).getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(shelf instanceof ShelfFragment);
        assertNotNull(shown.findViewById(R.id.shelf_recyclerview));
    }
}
