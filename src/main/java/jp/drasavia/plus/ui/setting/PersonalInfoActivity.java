/*
 * A profile settings screen that shows the user's avatar, nickname, sex and birth year from
 * GlobalInfoUser and lets the user edit each one. Every edit goes through an asynchronous ApiUtil
 * call, and its listener updates the views, mostly on the UI thread. An avatar change runs as a
 * chain: a camera or gallery pick, then a crop activity, then the upload, then a setLogin refresh
 * through SequenceHandler. mImageCaptureUri carries the image location from one step of that chain
 * to the next. initView builds the views and dialogs once in onCreate, and initData refreshes them
 * from global state on every onResume.
 */
package jp.drasavia.plus.ui.setting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.dialog.LoginAlertFragment;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.plus.utils.Utility;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.ToastUtil;

import org.json.JSONObject;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener
{
	private static final int SEX_SELECTION_NONE = 0;
	private static final int SEX_SELECTION_MALE = 1;
	private static final int SEX_SELECTION_FEMALE = 2;

	/**
	 * Request codes let onActivityResult tell apart the results of the camera, gallery, crop and
	 * nickname screens it launched.
	 */
	private static final int REQUEST_CODE_PICK_FROM_CAMERA = 0;
	private static final int REQUEST_CODE_PICK_FROM_ALBUM = 1;
	private static final int REQUEST_CODE_CROP_FROM_CAMERA = 2;
	private static final int REQUEST_CODE_MODIFY_NICKNAME = 3;
	private static final int DATE_DIALOG_ID = 0;

	private boolean isModeUnset = false;

	private RelativeLayout mLodingBar;
	private LinearLayout mLayoutNickname, mSexLinearLayout, mBirthLinearLayout;
	private ImageView mImageProfile;
	private TextView mTextNickname, mTextSex, mTextBirth;
	private Uri mImageCaptureUri;
	private AlertDialog mSexDialog;
	private String birthedit;
	private AlertDialog mDialog;
	private String[] mSexMenu;
	/**
	 * Holds the last pick made in the sex dialog; the text shown still comes from GlobalInfoUser
	 * when initData runs.
	 */
	private int mSexSelection = SEX_SELECTION_NONE;
	/**
	 * Built with the no-argument Handler constructor while the activity is constructed, so it
	 * binds to that thread's Looper.
	 */
	private SequenceHandler mHandler = new SequenceHandler();

	/**
	 * The sex code the sex dialog compares against to decide whether to send a change; it is
	 * re-read from GlobalInfoUser.userSexChar after a successful change.
	 */
	private String oldsex;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Restores the pending image location, so a camera or crop result that arrives after the
		// activity was recreated still finds its file.
		if (savedInstanceState != null) {
			mImageCaptureUri = savedInstanceState.getParcelable("imageCaptureUri");
		}
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate.
		outState.putParcelable("imageCaptureUri", mImageCaptureUri);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so values changed while another screen was in front show again on
		// return.
		initData();
		NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.AccountProfile);
	}

	@Override
	public void finish()
	{
		// The caller always receives RESULT_OK, whatever was or wasn't edited.
		setResult(RESULT_OK);
		super.finish();
	}

	private void initView()
	{
		setActionBarTitle(R.string.pages_profile);
		setContentView(R.layout.setting_person_info);

		mImageProfile = (ImageView) findViewById(R.id.imageview_profile);
		mImageProfile.setOnClickListener(this);

		mLayoutNickname = (LinearLayout) findViewById(R.id.layout_modify_nickname);
		mLayoutNickname.setOnClickListener(this);
		mTextNickname = (TextView) findViewById(R.id.textview_nickname);
		mSexLinearLayout = (LinearLayout) findViewById(R.id.sex_layout);
		mTextSex = (TextView) findViewById(R.id.textview_sex);
		mSexLinearLayout.setOnClickListener(this);
		mSexMenu = getResources().getStringArray(R.array.sex_item_array);
		AlertDialog.Builder builder = new AlertDialog.Builder(PersonalInfoActivity.this);
		oldsex = GlobalInfoUser.userSexChar;
		builder.setItems(mSexMenu, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index follows the item order in sex_item_array, with 0 for male and 1 for
				// female. A request goes out only when the stored code is empty or the opposite
				// one. For example, if oldsex is "M" and the user picks item 0, only the label
				// changes.
				switch (which) {
					case 0:
						mSexSelection = SEX_SELECTION_MALE;
						mTextSex.setText("男");
						if (oldsex.equals("") || oldsex.equals("F")) {
							getModifyGender("F", "M");
						}
						break;
					case 1:
						mSexSelection = SEX_SELECTION_FEMALE;
						mTextSex.setText("女");
						if (oldsex.equals("") || oldsex.equals("M")) {
							getModifyGender("M", "F");
						}
						break;

					default:
						break;
				}
			}
		});
		mSexDialog = builder.create();

		mBirthLinearLayout = (LinearLayout) findViewById(R.id.birth_layout);
		mTextBirth = (TextView) findViewById(R.id.textview_birth);
		mBirthLinearLayout.setOnClickListener(this);
		mLodingBar = (RelativeLayout) findViewById(R.id.register_ProgressBar);

		View view = getLayoutInflater().inflate(R.layout.image_crop_row, null);
		((Button) view.findViewById(R.id.btn_camera_crop)).setOnClickListener(this);
		((Button) view.findViewById(R.id.btn_gellary_crop)).setOnClickListener(this);
		((Button) view.findViewById(R.id.btn_remove_Image)).setOnClickListener(this);
		((Button) view.findViewById(R.id.btn_cancle)).setOnClickListener(this);

		AlertDialog.Builder builder2 = new AlertDialog.Builder(PersonalInfoActivity.this);
		builder2.setView(view);
		mDialog = builder2.create();

		// The "profilepopup" flag in login.dat makes guests see the login alert once. Signed-in
		// users get the flag set too, so the alert doesn't appear for them later.
		if (GlobalInfoUser.isGuest) {
			if (!PreferenceManager.instance.pref("login.dat").getBoolean("profilepopup", false)) {
				LoginAlertFragment mLoginAlertFragment = LoginAlertFragment.newInstance("profileAlert").setCallbackListener(new LoginAlertFragment.CallbackListener() {
					@Override
					public void onCancel() {
						NClickUtil.nclick("tw.DialogProfileEditConfirm.closeBT", "", "", "");
					}

					@Override
					public void onBtn1() {
						NClickUtil.nclick("tw.DialogProfileEditConfirm.doneBT", "", "", "");
					}

					@Override
					public void onBtn2() {
					}

					@Override
					public void onBtn3() {
					}
				});
				DialogActivity.startActivity(this, mLoginAlertFragment, false, false, 9);
				PreferenceManager.instance.pref("login.dat").setBoolean("profilepopup", true).save();
			}
		} else {
			PreferenceManager.instance.pref("login.dat").setBoolean("profilepopup", true).save();
		}


	}

	private void initData()
	{
		// A null or empty URL falls back to the bundled profile_icon.
		String mImageUrl = GlobalInfoUser.getUserProfileUrl();
		if (mImageProfile != null) {
			if (mImageUrl != null && mImageUrl.length() > 0) {
				DefaultImageLoader.getInstance().displayImage(mImageUrl, mImageProfile);
			} else {
				mImageProfile.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon));
			}
		}
		if (mTextNickname != null) {
			mTextNickname.setText(GlobalInfoUser.userNickname);
		}
		if (mTextSex != null) {
			mTextSex.setText(GlobalInfoUser.userSex);
		}

		setBirthDay(GlobalInfoUser.userBirth);

	}

	/**
	 * Shows only the birth year, parsed from the "yyyy.MM.dd" form. For example, "1990.11.15"
	 * gives 1990, which is formatted into birthday_secret. An empty or unparsable value shows the
	 * unset text instead.
	 */
	private void setBirthDay(String birth) {
		if (mTextBirth != null) {
			if (!TextUtils.isEmpty(birth)) {
				Calendar birthCalendar = Calendar.getInstance();
				SimpleDateFormat fmtIn = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
				try {
					birthCalendar.setTime(fmtIn.parse(birth));
					mTextBirth.setText(getString(R.string.birthday_secret, birthCalendar.get(Calendar.YEAR)));
				} catch (ParseException e) {
					mTextBirth.setText(DrasaviaApplication.getIns().getText(R.string.unset));
					e.printStackTrace();
				}
			} else {
				mTextBirth.setText(DrasaviaApplication.getIns().getText(R.string.unset));
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// The nickname and sex checks are separate ifs ahead of the else-if chain; each view has
		// its own id, so only one branch acts per click.
		if (v.getId() == R.id.layout_modify_nickname) {
			modifyNickname();
		}
		if (v.getId() == R.id.sex_layout) {
			mSexDialog.show();
		}
		if (v.getId() == R.id.birth_layout) {
			changesBirth();
		} else if (v.getId() == R.id.imageview_profile) {
			registerPhoto();

		} else if (v.getId() == R.id.btn_camera_crop) {
			// The camera or gallery activity is started first, then the chooser dialog is closed.
			doTakePhotoAction();
			setDismiss(mDialog);
		} else if (v.getId() == R.id.btn_gellary_crop) {
			doTakeAlbumAction();
			setDismiss(mDialog);
		} else if (v.getId() == R.id.btn_remove_Image) {
			// The local profile URL is cleared, and the icon and toast update, only when the call
			// completes.
			ApiUtil.getIns().removeProfileImage(new Api.IResponseListener() {
				@Override
				public void onError(ConnectState connectState, String errorCode, String message, Object data) {
					PersonalInfoActivity.this.runOnUiThread(() -> ToastUtil.show(errorCode));
				}

				@Override
				public void onComplete(String result, Object data) {
					PersonalInfoActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							GlobalInfoUser.clearUserProfileImageURL();
							mImageProfile.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon));
							ToastUtil.show(R.string.toast_profile_delete_complete);
							EventManager.instance.dispatcher("changeuserprofileimage");
						}
					});
				}
			});
			setDismiss(mDialog);
		} else if (v.getId() == R.id.btn_cancle) {
			setDismiss(mDialog);
		}
	}

	/**
	 * Does nothing when the dialog is null or not showing, so it can be called from any button.
	 */
	private void setDismiss(AlertDialog mInfoDialog2) {

		if (mInfoDialog2 != null && mInfoDialog2.isShowing()) {
			mInfoDialog2.dismiss();
		}
	}

	private void modifyNickname()
	{
		Intent intent = new Intent(this, NicknameActivity.class);
		startActivityForResult(intent, REQUEST_CODE_MODIFY_NICKNAME);
	}

	private void registerPhoto()
	{
		mDialog.show();
	}

	private void doTakePhotoAction()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// On KitKat and older the URI comes from Utility.createUri, and on newer versions from
		// Utility.createProviderUri; the camera app writes the photo to that location.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			mImageCaptureUri = Utility.createUri(this);
		} else {
			mImageCaptureUri = Utility.createProviderUri(this);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, REQUEST_CODE_PICK_FROM_CAMERA);
	}

	private void doTakeAlbumAction()
	{
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent, REQUEST_CODE_PICK_FROM_ALBUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored and mImageCaptureUri keeps its value.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
			// The camera case falls through into the gallery case. A camera photo is already at
			// mImageCaptureUri, so only a gallery pick replaces it with the returned URI.
			case REQUEST_CODE_PICK_FROM_CAMERA: {
				;
			}
			case REQUEST_CODE_PICK_FROM_ALBUM: {
				if (requestCode == REQUEST_CODE_PICK_FROM_ALBUM) {
					mImageCaptureUri = data.getData();
				}

				Intent intent = new Intent("com.android.camera.action.CROP");
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
					// On versions above KitKat the crop activity is granted read access to the
					// source URI.
					intent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				// The crop source must be set before the next line replaces mImageCaptureUri with
				// the crop output location; in the other order the crop would read its own output
				// file.
				intent.setDataAndType(mImageCaptureUri, "image/*");
				mImageCaptureUri = Utility.createUriNonDelete("croppedProfileImage", this);
				// Requests a square 400 by 400 crop with a 1:1 aspect ratio, written as JPEG to
				// the new output URI.
				intent.putExtra("outputX", 400);
				intent.putExtra("outputY", 400);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				try {
					startActivityForResult(intent, REQUEST_CODE_CROP_FROM_CAMERA);
				} catch (ActivityNotFoundException e) {
					ToastUtil.show(R.string.application_notfound);
				}
				break;
			}
			case REQUEST_CODE_CROP_FROM_CAMERA: {
				// The file path of the crop output is what gets uploaded. An upload error is
				// silently ignored, so the avatar view keeps its old image.
				final String photoPath = mImageCaptureUri.getPath();
				ApiUtil.getIns().addProfileImage(photoPath, new Api.IResponseListener() {
					@Override
					public void onError(ConnectState connectState, String errorCode, String message, Object data) {
					}

					@Override
					public void onComplete(String result, Object data) {
						// Success is handed to mHandler, which starts the login refresh that
						// redisplays the new avatar.
						Message msg = new Message();
						Bundle bnd = new Bundle();
						bnd.putString("photoPath", photoPath);
						msg.setData(bnd);
						mHandler.sendMessage(msg);
					}
				});
				break;
			}
			case REQUEST_CODE_MODIFY_NICKNAME: {
				// Re-reads the nickname from GlobalInfoUser after NicknameActivity returns
				// RESULT_OK.
				mTextNickname.setText(GlobalInfoUser.userNickname);
				break;
			}
		}
	}

	/**
	 * Copies the stream in 4096-byte chunks until read returns a negative count; a read of 0
	 * writes nothing and loops. The output file is closed in finally, and any IOException gives
	 * false. The input stream is left open for the caller.
	 */
	private boolean copyToFile(InputStream inputStream, File destFile)
	{
		try {
			OutputStream out = new FileOutputStream(destFile);
			try {
				byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = inputStream.read(buffer)) >= 0) {
					out.write(buffer, 0, bytesRead);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * On error the label goes back to GlobalInfoUser.userSex and the error code is toasted. On
	 * success a toast is shown and oldsex is re-read, so later picks compare against the new
	 * value.
	 */
	public void getModifyGender(String oldgender, String gender) {
		ApiUtil.getIns().getModifyGenderUrl(oldgender, gender, new Api.IResponseListener() {
			@Override
			public void onError(ConnectState connectState, String errorCode, String message, Object data) {
				PersonalInfoActivity.this.runOnUiThread(() -> {
					mTextSex.setText(GlobalInfoUser.userSex);
					ToastUtil.show(errorCode);
				});
			}

			@Override
			public void onComplete(String result, Object data) {

				ToastUtil.show(getResources().getString(R.string.gender_changed));
				oldsex = GlobalInfoUser.userSexChar;

			}
		});
	}

	/**
	 * Both birthdays are sent in compact digit form. On error the code is toasted and the picker
	 * reopens through changesBirth. On success the year is shown from data.birthday in the JSON
	 * response; if either key is missing nothing changes, and parse failures are only printed.
	 */
	public void getModifyBirth(String oldbirth, String birth) {
		ApiUtil.getIns().getModifyBirthdayUrl(oldbirth, birth, new Api.IResponseListener() {
			@Override
			public void onError(ConnectState connectState, String errorCode, String errorDescription, Object data) {
				ToastUtil.show(errorCode);
				changesBirth();
			}

			@Override
			public void onComplete(String result, Object data) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.has("data")) {
						JSONObject dataObj = object.getJSONObject("data");
						if (dataObj.has("birthday")) {
							String birthdayDate = dataObj.getString("birthday");
							setBirthDay(birthdayDate);
							ToastUtil.show(getResources().getString(R.string.birth_changed));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 生年月日の変更
	 */
	private void changesBirth()
	{
		// The picker starts 20 years before the current year unless a stored birthday exists. In
		// that case the part before the first dot is used, so "1985.07.03" gives 1985. A parse
		// failure keeps the default.
		int startYear = Calendar.getInstance().get(Calendar.YEAR);
		startYear -= 20;
		// 開始時点の年を処理
		try {
			if (!"".equals(GlobalInfoUser.userBirth) && GlobalInfoUser.userBirth != null) {
				startYear = Integer.parseInt(GlobalInfoUser.userBirth.split("\\.", 0)[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		showBirthPickerDialog(startYear);
	}


	private void showBirthPickerDialog(int startYear) {
		// The picker opens on January 1 of startYear, because DatePickerDialog months are
		// zero-based.
		int startMonth = 0;
		int stargDay = 1;
		DatePickerDialog dpd = new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> {
			// Any exception in this handler is printed and the change is dropped.
			try {
				int currentYear = Calendar.getInstance().get(Calendar.YEAR);
				// Age is the difference in years only; month and day are ignored. With current
				// year Y, picked years Y-90 through Y-4 are accepted, and any other year shows the
				// year error toast.
				int age = currentYear - year;
				if (age >= 4 && age <= 90) {
					// The pick is compared with the stored dotted form, so choosing the same date
					// sends nothing. For example, year 1990, month index 10 and day 15 give
					// "1990.11.15" for the comparison and "19901115" as the new value.
					if (!(year + "." + DisplayUtil.pad(monthOfYear + 1) + "." + DisplayUtil.pad(dayOfMonth)).equals(GlobalInfoUser.userBirth)) {
						birthedit = year + DisplayUtil.pad(monthOfYear + 1) + DisplayUtil.pad(dayOfMonth);
						String oldbrith = "";
						// Concatenating the dot-separated parts turns the stored "yyyy.MM.dd" into
						// the compact form the API call receives.
						for (String memString : GlobalInfoUser.userBirth.split("\\.", 0)) {
							oldbrith += memString;
						}
						getModifyBirth(oldbrith, birthedit);
					}
				} else {
					ToastUtil.show(R.string.gender_popup_year_error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, startYear, startMonth, stargDay);
		dpd.show();
	}

	/**
	 * Runs after a successful upload. It calls setLogin and then redisplays the avatar from
	 * GlobalInfoUser.getUserProfileUrl, falling back to profile_icon when that URL is empty or the
	 * call fails; both view updates are posted to the UI thread.
	 */
	private class SequenceHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			ApiUtil.getIns().setLogin(new Api.IResponseListener() {

				@Override
				public void onError(ConnectState connectState, String errorCode, String message, Object data) {
					PersonalInfoActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mImageProfile.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon));
						}
					});
				}

				@Override
				public void onComplete(String result, Object data) {
					PersonalInfoActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String mImageUrl = GlobalInfoUser.getUserProfileUrl();
							if (mImageUrl != null && mImageUrl.length() > 0) {
								DefaultImageLoader.getInstance().displayImage(mImageUrl, mImageProfile);
							} else {
								mImageProfile.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon));
							}
						}
					});
				}
			});
		}
	}
}
