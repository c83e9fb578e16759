/*
 * Checks the user center screen for a user logged in through Screens.login before each test.
 * Choices in its list dialogs are made with chooseInDialog, which clicks an item of the latest
 * AlertDialog's list. Edits go through UpNickNameActivity or UpIntroNameActivity and are expected
 * to show on the center once the editor finishes. The avatar test plays both activity results by
 * hand: first the gallery pick with a real PNG file, then the crop screen's own result.
 */
package com.drararia.reader.screens;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.drararia.reader.AppTestSupport;
import com.drararia.reader.R;
import com.drararia.reader.activity.usercenter.UpIntroNameActivity;
import com.drararia.reader.activity.usercenter.UpNickNameActivity;
import com.drararia.reader.activity.usercenter.UserCenterActivity;
import com.drararia.reader.bean.UserInfo;
import com.drararia.reader.config.ConfigByDrararia;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user center of a logged-in user: avatar from the gallery through the crop, sex, nickname, intro, logout. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private UserCenterActivity center;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        Screens.login("reader2", "abcdef");
        // The center is created after the login has finished, so it starts with that user.
        center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
    }

    /**
     * Passes null as the view, and the item index doubles as its id.
     */
    private void chooseInDialog(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    private TextView text(int id) {
        return center.findViewById(id);
    }

    @Test
    public void avatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A blank 300 by 200 image is written as a PNG so the cropper has a real file to open.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        center.findViewById(R.id.iv_usericon).performClick();
        chooseInDialog(0);
        ShadowActivity.IntentForResult pick = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns the photo's file URI as if it had been picked; after this the center is expected
        // to have started the crop, read just below.
        shadowOf(center).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ShadowActivity.IntentForResult crop = shadowOf(center).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        // The crop activity must already be finishing right after create; its result code and
        // intent are then handed back to the center.
        assertTrue(cropper.isFinishing());
        shadowOf(center).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        AppTestSupport.waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(300, ImageIO.read(photo).getWidth()); // the picked photo stays as it was
    }

    @Test
    public void sexIsChangedOnTheServerAndShown() {
        // Picks whichever sex is not shown now, so the wait below sees a change.
        String other = "男".equals(text(R.id.tv_user_sex).getText().toString()) ? "女" : "男";
        center.findViewById(R.id.rl_user_sex).performClick();
        // Maps 男 to item 0 and 女 to item 1 of the dialog list.
        chooseInDialog("男".equals(other) ? 0 : 1);
        AppTestSupport.waitUntil(() -> other.equals(text(R.id.tv_user_sex).getText().toString()));
    }

    @Test
    public void nicknameIsEditedAndShown() {
        // The clock suffix, up to five digits, gives a name that differs from run to run, so the
        // shown nickname visibly changes.
        String name = "书虫" + System.currentTimeMillis() % 100000;
        center.findViewById(R.id.rl_user_nickName).performClick();
        UpNickNameActivity edit = Screens.opened(UpNickNameActivity.class);
        ((EditText) edit.findViewById(R.id.singleInputContent)).setText(name);
        edit.findViewById(R.id.commit).performClick();
        // Both must hold: the editor has closed and the center's text is updated.
        AppTestSupport.waitUntil(() -> edit.isFinishing() && name.equals(text(R.id.tv_user_nickName).getText().toString()));
    }

    @Test
    public void introIsEditedAndShown() {
        // Same pattern as the nickname, with the clock suffix after the fixed sentence.
        String intro = "最近在读历史。" + System.currentTimeMillis() % 100000;
        center.findViewById(R.id.rl_user_introduction).performClick();
        UpIntroNameActivity edit = Screens.opened(UpIntroNameActivity.class);
        ((EditText) edit.findViewById(R.id.inputContent)).setText(intro);
        edit.findViewById(R.id.commit).performClick();
        AppTestSupport.waitUntil(() -> edit.isFinishing() && intro.equals(text(R.id.tv_user_introduction).getText().toString()));
    }

    @Test
    public void logoutForgetsTheUser() throws Exception {
        center.findViewById(R.id.bt_logout).performClick();
        assertTrue(center.isFinishing());
        // No UserInfo row may remain after logout.
        assertNull(ConfigByDrararia.getDbManager(center).selector(UserInfo.class).findFirst());
    }
}
