/*
 * Shows the signed-in user's profile and lets them change avatar, sex, nickname and introduction,
 * or log out. Nickname and introduction open the two edit pages, while sex and avatar are sent
 * from here. Successful sex and avatar updates, and logout, post "setUserView" on RxBus; this
 * activity registers in onCreate, setView carries that bus id, and onDestroy unregisters. The
 * avatar path runs from a choice dialog to the camera or gallery, then a square uCrop crop, then
 * onActivityResult, which uploads the cropped file and shows it at once, putting the stored avatar
 * back if the upload fails.
 */
package com.drararia.reader.activity.usercenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.browser.utils.FileUtils;
import com.drararia.custom_library.bus.BusMethad;
import com.drararia.custom_library.bus.RxBus;
import com.drararia.custom_library.utils.LogUtil;
import com.drararia.reader.R;
import com.drararia.reader.activity.BaseActivity;
import com.drararia.reader.constant.Constant;
import com.drararia.reader.customview.CircleImageView;
import com.drararia.reader.customview.DialogCreate;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.BaseResponseP;
import okhttp3.OkhttpManager;
import okhttp3.OkhttpResultCallback;
import okhttp3.SimpleRequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心的界面
 */

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 拍照的请求码
     */
    public static final int IMAGE_TAKE_PIC_RESULT = 0x01;
    /**
     * 从图库选取图片的请求码
     */
    public static final int IMAGE_PIC_LIB_RESULT = 0x02;
    /**
     * 裁剪图片的请求码
     */
    public static final int IMAGE_CLIP_PIC_RESULT = 0x03;

    private RelativeLayout nickNameLayout;
    private RelativeLayout sexLayout;
    private RelativeLayout introductionLayout;
    private TextView nickNameTv;
    private TextView sexTv;
    private TextView introductionTv;
    private TextView accountTv;
    private Dialog uploadDialog;
    private CircleImageView userIcon;
    /**
     * File the camera writes to; set in takePhoto and read in onActivityResult, so it must still
     * hold that file when the camera returns.
     */
    private File mImageFile;
    private AlertDialog picSelectDialog;
    private AlertDialog sexDialog;
    /**
     * Labels from R.array.sex_select, the same array the sex dialog lists, so a clicked index
     * picks the label that is sent.
     */
    public String[] sexs;
    private Button logout;
    /**
     * Loading dialog for updateSex, created on first use and reused afterwards.
     */
    private Dialog sexPrigress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registered before the views are built; the matching unregister is in onDestroy.
        RxBus.get().register(this);
        setContentView(R.layout.activity_user_center);
        // Used by showSexDialog to turn a clicked item index into the label passed to updateSex.
        sexs = getResources().getStringArray(R.array.sex_select);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.user_center);
        setSupportActionBar(toolbar);
        //获得actionBar对象（actionbar是依赖于toolbar的）
        ActionBar actionBar = getSupportActionBar();
        //设置能够返回
        actionBar.setDisplayHomeAsUpEnabled(true);

        nickNameLayout = (RelativeLayout) findViewById(R.id.rl_user_nickName);
        sexLayout = (RelativeLayout) findViewById(R.id.rl_user_sex);
        introductionLayout = (RelativeLayout) findViewById(R.id.rl_user_introduction);

        nickNameTv = (TextView) findViewById(R.id.tv_user_nickName);
        sexTv = (TextView) findViewById(R.id.tv_user_sex);
        introductionTv = (TextView) findViewById(R.id.tv_user_introduction);
        accountTv = (TextView) findViewById(R.id.tv_user_account);

        logout = (Button) findViewById(R.id.bt_logout);

        userIcon = (CircleImageView) findViewById(R.id.iv_usericon);
        userIcon.setOnClickListener(this);
        logout.setOnClickListener(this);

        nickNameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        introductionLayout.setOnClickListener(this);

        //数据的填充
        setView();
    }

    /**
     * Runs from initView and again whenever "setUserView" is posted. It refills the views from a
     * fresh getUserInfo call rather than from the posted arguments. It does nothing while the page
     * is finishing, and leaves the views unchanged if no user is stored.
     */
    @BusMethad(id = "setUserView")
    private void setView(Object... params) {
        if (!isFinishing()) {
            getUserInfo();
            if (userInfo != null) {
                nickNameTv.setText(userInfo.name);
                accountTv.setText(userInfo.uname);
                sexTv.setText(userInfo.sex);
                introductionTv.setText(userInfo.intro);
                // Only a non-empty avatar URL is loaded, so otherwise the icon keeps whatever it
                // shows.
                if (!TextUtils.isEmpty(userInfo.avatar)) {
                    ImageLoader.getInstance().displayImage(userInfo.avatar, userIcon, getImageOptions());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_usericon:
                //头像的点击
                showSelectDialog();
                break;
            case R.id.rl_user_nickName:
                //跳转的用户编辑界面
                startActivity(new Intent(this, UpNickNameActivity.class));
                break;
            case R.id.rl_user_sex:
                //选择并修改性别
                showSexDialog();
                break;
            case R.id.rl_user_introduction:
                //更修个人简介
                startActivity(new Intent(this, UpIntroNameActivity.class));
                break;
            // After logout the "setUserView" post lets registered pages refresh, then this page
            // closes.
            case R.id.bt_logout:
               logout();
                //用来通知用户界面刷新
                RxBus.get().post("setUserView", true, userInfo);
                //结束这个界面
                finish();
                break;
        }
    }

    private void showSexDialog() {
        // Built once on the first tap and reused afterwards.
        if (sexDialog == null) {
            sexDialog = new AlertDialog.Builder(this, R.style.picSelectDialog)
                    .setItems(R.array.sex_select, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Items 0 and 1 send the matching label from sexs; any other index
                            // does nothing.
                            switch (which) {
                                case 0:
                                    updateSex(sexs[which]);
                                    break;
                                case 1:
                                    updateSex(sexs[which]);
                                    break;
                            }
                        }
                    }).create();
        }
        sexDialog.show();
    }

    private void updateSex(final String sex) {
        if (sexPrigress == null) {
            sexPrigress = DialogCreate.createLoadingDialog(this, "");
        }

        // Sends token, secret and the chosen label to the same update endpoint the two edit pages
        // use.
        SimpleRequestBody.Builder builder = new SimpleRequestBody.Builder();
        builder.get().putParams("token", userInfo.token).putParams("secret", userInfo.secret)
                .putParams("sex", sex).url(Constant.UPDATE_USERINFO);

        sexPrigress.show();
        builder.build().execute(new OkhttpResultCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // The reply may arrive after the page started finishing; then the dialog and toast
                // are skipped.
                if (!isFinishing()) {
                    sexPrigress. dismiss();
                    Toast.makeText(getApplication(), R.string.check_network, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(int code, Object result) {
                if (!isFinishing()) {
                    sexPrigress.dismiss();
                    BaseResponseP baseResponseP = (BaseResponseP) result;
                    // On success userInfo.sex takes the new label after the bus post; on failure
                    // the server's message is shown and userInfo keeps the old value.
                    if (code == HttpURLConnection.HTTP_OK && "success".equals(baseResponseP.status)) {
                        //用来通知用户界面刷新
                        RxBus.get().post("setUserView", true, userInfo);
                        //通知了UI更新后，将本地信息重新赋值
                        userInfo.sex = sex;
                        LogUtil.e(baseResponseP.toString());
                    } else {
                        Toast.makeText(getApplication(), baseResponseP.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, BaseResponseP.class);
    }

    private void showSelectDialog() {
        // Built on the first avatar tap and reused afterwards.
        if (picSelectDialog == null) {
            picSelectDialog = new AlertDialog.Builder(this, R.style.picSelectDialog)
                    .setItems(R.array.pic_select, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Index 0 starts the gallery flow and index 1 the camera flow; both
                            // end in startClip.
                            switch (which) {
                                case 0:
                                    //打开图库
                                    openPhotoLib();
                                    break;
                                case 1:
                                    //打开照相机
                                    takePhoto();
                                    break;
                            }
                        }
                    }).create();
        }
        picSelectDialog.show();
    }

    /**
     * 激活相机操作
     */
    private void takePhoto() {
        // 用于保存调用相机拍照后所生成的文件
        mImageFile = FileUtils.getImageFile(this);
        // 跳转到调用系统相机
        Uri imageFileUri = Uri.fromFile(mImageFile);
        // EXTRA_OUTPUT makes the camera write the full picture to mImageFile, so onActivityResult
        // reads the file rather than the result Intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
        startActivityForResult(intent, IMAGE_TAKE_PIC_RESULT);
    }

    /**
     * 打开选择图片界面
     */
    private void openPhotoLib() {
        // The picked image comes back as a content Uri in the result Intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, IMAGE_PIC_LIB_RESULT);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera results need only the request code and RESULT_OK, since the picture is already in
        // mImageFile. Gallery results also need data, which carries the picked Uri. A cancelled
        // camera or gallery does nothing.
        if (IMAGE_TAKE_PIC_RESULT == requestCode && RESULT_OK == resultCode) {
            //如果激活相机操作，操作成功，返回一个激活相机认保存的文件
            startClip(mImageFile.getAbsolutePath());

        } else if (IMAGE_PIC_LIB_RESULT == requestCode && data != null && RESULT_OK == resultCode) {
            //打手机图库选择的操作
            picLibResult(data);
        }else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // The output Uri is the distFile passed in startClip, and its file path is uploaded.
            final Uri resultUri = UCrop.getOutput(data);
            uploadAvatar(resultUri.getPath());
        }
    }

    //开始对照片进行裁剪操作
    private void startClip(String imgPath) {
        File dataFile = new File(imgPath);
        // The crop goes into a new file, so a picture picked from the gallery stays as it was.
        File distFile = FileUtils.getImageFile(this);

        // Crops to a 1:1 frame and caps the output at 120×120 pixels, so a 1000×800 source ends up
        // at most 120×120.
        UCrop uCrop = UCrop.of(Uri.fromFile(dataFile),
                Uri.fromFile(distFile))
                .withAspectRatio(1, 1)//1,1这个用来指定截图框为正方形
                .withMaxResultSize(120, 120);
        // The result comes back to onActivityResult under UCrop.REQUEST_CROP.
        uCrop.start(UserCenterActivity.this);
    }
    /**
     * 打开图片选择界面选择图片后的操作
     */
    private void picLibResult(Intent data) {
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Asks the content resolver for the DATA column, the file path of the picked image.
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        String picturePath;
        if (cursor != null) { //有游标，则从游标中读取图片路径
            // Only the first row is read, since the query is for the single picked image.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
            cursor.close();
        } else { //没有游标，则直接解析 URL 为 图片路径
            // Without a cursor, the Uri text itself is taken as the path.
            picturePath = selectedImage.toString();
        }
        if (picturePath.startsWith("file://")) { //去掉路径前面的 file://
            picturePath = picturePath.substring(7);
        }
        startClip(picturePath);
    }


    private void uploadAvatar(String imgPath) {
        if (uploadDialog == null) {
            // Created on the first upload and reused afterwards.
            uploadDialog = DialogCreate.createLoadingDialog(this, R.string.uploading);
        }
        uploadDialog.show();
        // The cropped file is decoded and shown at once as a preview, before the server answers.
        Bitmap cameraBitmap = BitmapFactory.decodeFile(imgPath);
        Map<String, String> params = new HashMap<>();
        params.put("userId", userInfo.userid);
        params.put("secret", userInfo.secret);
        params.put("token", userInfo.token);

        userIcon.setImageBitmap(cameraBitmap);
        // Empties the image loader's memory cache before the upload starts.
        ImageLoader.getInstance().clearMemoryCache();
        // The upload carries one file entry named "file" with file name "icon.png", alongside
        // userId, secret and token.
        OkhttpManager.FileInput fileInput = new OkhttpManager.FileInput("file", "icon.png", new File(imgPath));
        List<OkhttpManager.FileInput> files = new ArrayList<>();
        files.add(fileInput);
        OkhttpManager.getInstance().uploadFile(new OkhttpResultCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // On a network error the dialog closes and setView reloads the stored avatar over
                // the preview.
                uploadDialog.dismiss();
                setView();
            }

            @Override
            public void onResponse(int code, Object result) {
                uploadDialog.dismiss();
                BaseResponseP baseResponseP = (BaseResponseP) result;
                try {
                    // Status and message are parsed from resultData as JSON here, not read from
                    // the response object as in updateSex.
                    JSONObject jsonObject = new JSONObject(baseResponseP.resultData);
                    String status = jsonObject.optString("status");
                    String msg = jsonObject.optString("message");
                    if (code == HttpURLConnection.HTTP_OK && "success".equals(status)) {
                        Toast.makeText(getApplication(), "上传成功", Toast.LENGTH_SHORT).show();
                        // Drops the disk and memory cache entries for the avatar URL, so the
                        // refresh posted next loads the picture from the network again.
                        DiskCacheUtils.removeFromCache(userInfo.avatar, ImageLoader.getInstance().getDiskCache());
                        MemoryCacheUtils.removeFromCache(userInfo.avatar, ImageLoader.getInstance().getMemoryCache());

                        //用来通知用户界面刷新
                        RxBus.get().post("setUserView", true, userInfo);
                    } else {
                        // A refused upload also puts the stored avatar back over the preview
                        // before the server's message is shown.
                        setView();
                        Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is a failed upload: the stored avatar comes back.
                    e.printStackTrace();
                    setView();
                    Toast.makeText(getApplication(), "上传失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, Constant.UPLOAD_ICON, params, files, null);
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no "setUserView" post reaches setView during teardown; dialogs that
        // were created are dismissed so none outlives the window.
        RxBus.get().unregister(this);
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
        if (picSelectDialog != null) {
            picSelectDialog.dismiss();
        }
        if (sexPrigress != null) {
            sexPrigress.dismiss();
        }
        super.onDestroy();
    }
}
