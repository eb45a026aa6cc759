/*
 * Shows and edits a user's profile: picture, nickname, gender and birthday. The initial picture
 * and nickname come from intent extras, while gender and birthday come from the static UserInfo.
 * Tapping the picture opens a dialog offering camera, gallery, removal or cancel. A camera shot or
 * gallery pick goes to the system crop activity, and the cropped file is uploaded; a main-thread
 * Handler then reloads the profile and redraws the picture. Nickname edits happen in
 * NicknameActivity, and a flag recording that edit goes back to the caller with result code 38
 * when an action bar item is selected.
 */
package jp.drasavia.ui.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.drasavia.core.ApiCallbacks.ApiCallback;
import jp.drasavia.core.UserInfo;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.StringUtil;
import jp.drasavia.util.ToastUtil;
import jp.drasavia.util.TrackingLogger;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.detailview.image.ImageLoader2;

import tw.drasavia.R;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The same picture is drawn into both views, with the background one at 0.8 alpha.
     */
    private ImageView profileImageView,profileBackgroundView;
    private RelativeLayout nicknameLayout;
    private TextView nicknameText, genderText, birthText;

    /**
     * Target file of the current capture or crop, kept in the saved state so a result arriving
     * after the activity was recreated still finds it.
     */
    private Uri imageUri;
    private AlertDialog imageDialog;

    /**
     * Created with the activity on the main thread, so messages sent from API callbacks are
     * handled on that thread.
     */
    private ProfileImageHandler profileImageHandler = new ProfileImageHandler();
    private BackgroundImageHandler backgroundImageHandler = new BackgroundImageHandler();

    private RelativeLayout progressLayout;

    /**
     * Defaults for when the intent lacks the extras; getStringExtra returns null for a missing
     * key, so the string fields can end up null rather than empty.
     */
    private int userId = -1;
    private String nickname = "";
    private String gender = "";
    private String thumbnailUrl = "";
    private String backgroundImageUrl = "";
    /**
     * 0 until the nickname screen returns RESULT_OK, then 1; refreshProfile resets it to 0.
     */
    private int profileUpdated = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            imageUri = savedInstanceState.getParcelable("imageUri");
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.comment));
        Intent intent = getIntent();
        userId = intent.getIntExtra("personal_info_userid", -1);
        nickname = intent.getStringExtra("usernickname");
        gender = intent.getStringExtra("userGender");
        thumbnailUrl = intent.getStringExtra("userThumbnail");
        backgroundImageUrl = intent.getStringExtra("userBgImage");
        initViews();
        refreshProfile();
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        setActionBarTitleRes(R.string.person_info_introduce_title);
        setContentView(R.layout.setting_person_info);

        profileImageView = (ImageView) findViewById(R.id.imageview_profile);
        profileImageView.setOnClickListener(this);

        profileBackgroundView = (ImageView) findViewById(R.id.imageview_profile_background_image);
        nicknameLayout = (RelativeLayout) findViewById(R.id.layout_modify_nickname);
        nicknameLayout.setOnClickListener(this);
        nicknameText = (TextView) findViewById(R.id.textview_nickname);
        genderText = (TextView) findViewById(R.id.textview_sex);
        birthText = (TextView) findViewById(R.id.textview_birth);

        progressLayout = (RelativeLayout) findViewById(R.id.register_ProgressBar);

        // The dialog row is inflated once and its four buttons route into onClick; the dialog is
        // built here but only shown on demand.
        View view = getLayoutInflater().inflate(R.layout.image_crop_row, null);
        Button cameraButton = (Button) view.findViewById(R.id.btn_camera_crop);
        cameraButton.setOnClickListener(this);

        Button galleryButton = (Button) view.findViewById(R.id.btn_gellary_crop);
        galleryButton.setOnClickListener(this);

        Button removeButton = (Button) view.findViewById(R.id.btn_remove_Image);
        removeButton.setOnClickListener(this);

        Button cancleButton = (Button) view.findViewById(R.id.btn_cancle);
        cancleButton.setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        imageDialog = builder.create();
    }

    /**
     * Dismisses only when the dialog exists and is on screen, so it is harmless to call at any
     * time.
     */
    private void dismissDialog(AlertDialog dialog){
        if(dialog!=null && dialog.isShowing())
            dialog.dismiss();
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void refreshProfile() {
        // The thumbnail URL from the intent decides the picture: a non-empty URL loads into both
        // views, while null or empty falls back to the bundled profile icon.
        String profileImageUrl = thumbnailUrl;
        if(profileImageUrl!=null && profileImageUrl.length()>0) {
            ImageLoader2.getInstance().displayImage(profileImageUrl, profileImageView);
            ImageLoader2.getInstance().displayImage(profileImageUrl, profileBackgroundView);
            profileBackgroundView.setAlpha(0.8f);
        } else {
            profileImageView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon));
            profileBackgroundView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon));
            profileBackgroundView.setAlpha(0.8f);
        }


        nicknameText.setText(nickname);
        // Gender and birthday are read from UserInfo, not from the intent extras read in onCreate.
        genderText.setText(UserInfo.gender);
        birthText.setText(UserInfo.birthday);

        profileUpdated = 0;
    }

    /**
     * ニックネームをクリックした際、ニックネーム編集をスタート
     */
    private void openNicknameEdit(){
        Intent intent = new Intent(this,NicknameActivity.class);
        // Request code 3 leads to the nickname branch in onActivityResult.
        startActivityForResult(intent,3);
    }

    /**
     * プロフィール画像を挟んだら、ダイヤログを表示
     */
    private void showImageDialog(){
        imageDialog.show();
    }

    /**
     * 端末のカメラをスタート
     */
    private void openCamera(){
        //インテント生成
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        // A fresh URI is made for each shot and passed as EXTRA_OUTPUT, so the camera writes its
        // image there and the result intent's data is not used.
        imageUri = StringUtil.createCaptureImageUri(this);

        intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
        intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent,0);
    }

    /**
     * ギャラリーでプロフィール画像を選択
     */
    private void openGallery(){
        //インテント生成
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
        // Request code 1; the picked image's URI comes back as the result intent's data.
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            // 0: camera, 1: gallery, 2: crop, 3: nickname edit
            switch (requestCode) {
                case 0: case 1:
                    if(requestCode==1)
                        imageUri = data.getData();
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(imageUri, "image/*");
                    // imageUri is replaced only after it has been set as the crop input. The crop
                    // therefore reads the shot or picked image and writes to the new file, and
                    // swapping these steps would feed the crop its own empty target.
                    imageUri = StringUtil.createImageUri("croppedProfileImage",this);
                    // Asks for a square 400 by 400 crop at a 1:1 aspect ratio, written as JPEG.
                    intent.putExtra("outputX", 400);
                    intent.putExtra("outputY", 400);
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());
                    try{
                        startActivityForResult(intent,2);
                    }catch(ActivityNotFoundException e){
                        ToastUtil.show(R.string.application_notfound);
                    }
                    break;
                case 2:
                    // The crop output's file path is uploaded; it is final so the callback can put
                    // it into the message.
                    final String path = imageUri.getPath();
                    AccountApi.uploadProfileImage(path,new ApiCallback() {

                        @Override
                        public void onSuccess() {
                            // Sending through profileImageHandler moves the follow-up reload onto
                            // the main thread; profileChanged records the new picture in UserInfo.
                            Message msg = new Message();
                            Bundle extra = new Bundle();
                            extra.putString("photoPath", path);
                            msg.setData(extra);
                            profileImageHandler.sendMessage(msg);
                            UserInfo.profileChanged = true;
                        }

                        @Override
                        public void onFailure(String errormessage) {
                            showError(errormessage);
                        }
                    });
                    break;
                case 3:
                    // The label is read from UserInfo.nickname rather than from the result intent.
                    nicknameText.setText(UserInfo.nickname);
                    profileUpdated = 1;
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        if(v.getId()== R.id.layout_modify_nickname){
            openNicknameEdit();
        }else if(v.getId()== R.id.imageview_profile){
            showImageDialog();
        }else if(v.getId()== R.id.btn_camera_crop){
            openCamera();
            dismissDialog(imageDialog);
        }else if(v.getId()== R.id.btn_gellary_crop){
            openGallery();
            dismissDialog(imageDialog);
        }else if(v.getId()== R.id.btn_remove_Image){
            // Only an exactly empty URL skips the request; a null value still sends it, and the
            // dialog closes either way.
            final String profileImg= UserInfo.getProfileImageUrl();
            if(!"".equals(profileImg)){
                AccountApi.deleteProfileImage(new ApiCallback() {

                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {

                            @SuppressWarnings("deprecation")
                            @Override
                            public void run() {
                                // On success both views fall back to the icon, and the stored URL
                                // is cleared so a later remove tap sends no request.
                                profileImageView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon));
                                profileBackgroundView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon));
                                profileBackgroundView.setAlpha(0.8f);
                                UserInfo.setProfileImageUrl("");
                                UserInfo.profileChanged = true;
                                ToastUtil.show(R.string.toast_profile_delete_complete);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errormessage) {
                        showError(errormessage);
                    }
                });
                // profileChanged is set only once the delete request succeeds.
            }
            dismissDialog(imageDialog);
        }else if(v.getId()== R.id.btn_cancle){
            dismissDialog(imageDialog);
        }else if(v.getId()== R.id.btn_upload_sel_cancle){
        }else if(v.getId()== R.id.btn_profile_image){
            // Logs the click, then opens the same picture dialog as tapping the picture.
            TrackingLogger.sendClickLog("tw.editprofile.upload.avtarbg.btn", "", "", "");
            showImageDialog();
        }
    }

    /**
     * Handles the post-upload message by reloading the profile from the server. It then redraws
     * both views from UserInfo's picture URL and refreshes user info; if the reload fails, both
     * views show the default icon.
     */
    private class ProfileImageHandler extends Handler{
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AccountApi.loadProfile(new ApiCallback() {

                @Override
                public void onSuccess() {
                    PersonalInfoActivity.this.runOnUiThread(new Runnable() {

                        @SuppressWarnings("deprecation")
                        @Override
                        public void run() {
                            final String tt = UserInfo.getProfileImageUrl();
                            if(tt!=null && tt.length()>0) {
                                ImageLoader2.getInstance().displayImage(tt, profileImageView);
                                ImageLoader2.getInstance().displayImage(tt, profileBackgroundView);
                                profileBackgroundView.setAlpha(0.8f);
                            } else {
                                profileImageView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon));
                                profileBackgroundView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon));
                                profileBackgroundView.setAlpha(0.8f);
                            }
                            // Runs after the views are redrawn, on the main thread.
                            AccountApi.updateUserInfo();
                        }
                    });
                }

                @SuppressWarnings("deprecation")
                @Override
                public void onFailure(String errormessage) {
                    PersonalInfoActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            profileImageView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon));
                            profileBackgroundView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon));
                            profileBackgroundView.setAlpha(0.8f);
                        }
                    });
                }
            });
        }
    }

    /**
     * Redraws only the background view from UserInfo's background URL, falling back to the default
     * background drawable when it is null or empty.
     */
    private class BackgroundImageHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            PersonalInfoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String bgImg = UserInfo.getBackgroundImageUrl();
                    if(bgImg!=null && bgImg.length()>0) {
                        ImageLoader2.getInstance().displayImage(bgImg, profileBackgroundView);
                    } else {
                        profileBackgroundView.setImageDrawable(getResources().getDrawable(R.drawable.default_profile_bg_image));
                    }
                    AccountApi.updateUserInfo();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every action bar item, Up included, reports the flag and the current nickname with
        // result code 38 before the base class handles the item.
        Intent retIntent = new Intent();
        retIntent.putExtra("isupdated", profileUpdated);
        retIntent.putExtra("nickname", UserInfo.nickname);
        setResult(38, retIntent);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    /**
     * Used by API callbacks; the toast is posted to the main thread.
     */
    private void showError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PersonalInfoActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
