/*
 * Lets a user enter a nickname, birth date, sex and profile photo, then registers them through
 * AccountApi. onCreate gets an access token and SNS screen name, either from a "json" intent extra
 * or from UserInfo. initViews builds the widgets and loadUserInfo fills them from stored values. A
 * photo taken with the camera or picked from the gallery goes through onActivityResult to a crop
 * activity, and ImageUpdateHandler shows the cropped result. submitRegistration checks the fields,
 * registers the profile and uploads the chosen image, whose success makes ProfileLoadHandler
 * reload the picture from the server.
 */
package jp.drasavia.ui.setting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import jp.drasavia.core.AppConfig;
import jp.drasavia.core.ApiCallbacks.ApiCallback;
import jp.drasavia.core.ServerUrls;
import jp.drasavia.core.UserInfo;
import jp.drasavia.data.storage.StoragePaths;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.DisplayUtil2;
import jp.drasavia.util.FacebookButtonBinder;
import jp.drasavia.util.Logger;
import jp.drasavia.util.Navigator;
import jp.drasavia.util.StringUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.plus.ui.activity.validate.NickNameValidater;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.ui.common.base.BaseActivity;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.drasavia.R;

public class ModifyPersonInfoCustomizeActivity extends BaseActivity implements View.OnClickListener {
	private TextView registerButton;

	/**
	 * Field left at its initial value; only selectedSex below drives the sex choice.
	 */
	private int pendingSexIndex = 0;
	private InputMethodManager inputMethodManager;

	private EditText nicknameInput;
	private TextView manButton;
	private TextView womanButton;
	private TextView policyButton;
	private TextView guideButton;
	private TextView birthText;
	private String [] sexItems;

	private ImageView profileImage;
	private Bitmap profileBitmap;
	private RelativeLayout progressLayout;
	private String snsScreenName = "";
	private boolean facebookConnected = true;
	/**
	 * Built once in initViews around the camera/gallery/remove/cancel row; its buttons report to
	 * this activity's onClick.
	 */
	private android.app.AlertDialog imageChooserDialog;

	/**
	 * Set in onCreate from the "json" extra's common.accessToken, or from UserInfo.accessToken
	 * when no extra is given, and sent with registerProfile.
	 */
	private String accessToken;

	/**
	 * Holds the camera output target, then the gallery pick, then the crop output; after a crop it
	 * points at the cropped image that submitRegistration prefers for upload.
	 */
	private Uri photoUri;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int CAMERA_REQUEST_CODE = 0;
	private static final int GALLERY_PICK_REQUEST_CODE = 1;
	private static final int CROPPING_REQUEST_CODE = 2;

	private File tempImageFile = null;
	/**
	 * 0 means no choice, 1 man and 2 woman; submitRegistration maps 1 to "M" and 2 to "F" and
	 * refuses 0.
	 */
	private int selectedSex = 0;

	private ImageUpdateHandler imageUpdateHandler = new ImageUpdateHandler();
	private ProfileLoadHandler profileLoadHandler = new ProfileLoadHandler();

	/**
	 * Null-safe and only dismisses a dialog that is showing, so cancel or a second call does
	 * nothing extra.
	 */
	private void dismissDialog (AlertDialog dlg) {
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
	}

	/**
	 * Writes the bitmap as a PNG to path; the try-with-resources closes the stream, and any
	 * failure is only logged, so callers cannot tell whether the file was written.
	 */
	public static void saveBitmap (String path, Bitmap bmp) {
		try (FileOutputStream fOut = new FileOutputStream(path)) {
			bmp.compress (Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush ();
		} catch (Exception e) {
			Log.d ("test", " ============ error msg :" + e.toString());
		}
	}

	/**
	 * Run from a message sent after a profile image upload succeeds: fetches user info again and
	 * shows the new profile URL, falling back to the bundled icon.
	 */
	private class ProfileLoadHandler extends Handler {
		@Override
		public void handleMessage (Message msg) {
			super.handleMessage (msg);

			AccountApi.requestUserInfo (new ApiCallback(){
				@Override public void onSuccess () {
					// The API callback may arrive off the UI thread, so view changes are posted
					// with runOnUiThread.
					runOnUiThread (new Runnable(){
						@Override public void run() {
							String profileImagePath = UserInfo.getUserProfileUrl();
							if (profileImagePath != null && profileImagePath.length() > 0) {
								ListImageLoader.getInstance().displayImage (profileImagePath, profileImage);
							} else {
								profileImage.setImageDrawable (getResources().getDrawable (R.drawable.profile_icon));
							}

							// finishRequest is only called on the success path here; the failure
							// path only resets the icon.
							AccountApi.finishRequest ();
						}
					});
				}
				
				@Override public void onFailure (String message) {
					runOnUiThread (new Runnable(){
						@Override public void run() {
							profileImage.setImageDrawable (getResources().getDrawable (R.drawable.profile_icon));
						}
					});
				}
			});
		}
	}

	/**
	 * Returns false and shows a dialog when the nickname is empty; closing the dialog puts focus
	 * back on the nickname box and forces the soft keyboard open so the user can type at once.
	 */
	private boolean validateNickname (String nickname) {
		boolean flag = true;

		if (StringUtil.isEmpty (nickname)) {
			flag = false;
			DialogBuilder.create (this)
				.setOptions (true, true, false)
					.setMessage (R.string.temp_empty_nickname)
						.setPositiveButton (R.string.ok)
							.setOnDismissListener (new DialogInterface.OnDismissListener () {
								@Override
								public void onDismiss (DialogInterface var) {
									nicknameInput.requestFocus ();
									inputMethodManager.showSoftInput (nicknameInput, InputMethodManager.SHOW_FORCED);
									inputMethodManager.showSoftInputFromInputMethod (nicknameInput.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
								}
							}).show ();
		}

		return flag;
	}

	/**
	 * Same pattern as validateNickname for the birth date, but its dismiss listener does nothing.
	 */
	private boolean validateBirth (String birth) {
		boolean result = true;

		if (StringUtil.isEmpty (birth)) {
			result = false;
			DialogBuilder.create (this)
				.setOptions (true, true, false)
					.setMessage (R.string.temp_empty_birth)
						.setPositiveButton (R.string.ok)
							.setOnDismissListener (new DialogInterface.OnDismissListener () {
								@Override
								public void onDismiss (DialogInterface dialog) {
								}
							}).show ();
		}

		return result;
	}

	private void initViews() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// setContentView must come before every findViewById below, or the lookups find no views.
		setContentView (R.layout.setting_modify_personal_info_tw);

		profileImage = (ImageView) findViewById (R.id.imageview_profile);
		profileImage.setOnClickListener (this);

		LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent because it becomes the content of the chooser AlertDialog, not
		// part of the page layout.
		View imageLinearView = inflater.inflate (R.layout.image_crop_row, null);

		Button btnCamera = (Button) imageLinearView.findViewById (R.id.btn_camera_crop);
		btnCamera.setOnClickListener (this);
		Button btnGallery = (Button) imageLinearView.findViewById (R.id.btn_gellary_crop);
		btnGallery.setOnClickListener (this);
		Button btnRemove = (Button) imageLinearView.findViewById (R.id.btn_remove_Image);
		btnRemove.setOnClickListener (this);
		Button btnCancel = (Button) imageLinearView.findViewById (R.id.btn_cancle);
		btnCancel.setOnClickListener (this);

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder (this);
		builder.setView (imageLinearView);

		imageChooserDialog = builder.create ();

		nicknameInput = ((EditText) findViewById (R.id.nickname_input_box));
		nicknameInput.addTextChangedListener (new NickNameValidater.NickNameTextWatcher());

		manButton = (TextView) findViewById (R.id.man_button);
		manButton.setOnClickListener(this);
		womanButton = (TextView) findViewById (R.id.woman_button);
		womanButton.setOnClickListener(this);

		// Called only after both sex buttons are found, since it sets their backgrounds; it starts
		// the screen with neither chosen.
		setSexSelection(0);	

		birthText = ((TextView) findViewById (R.id.birth_input_box));
		birthText.setOnClickListener(this);

		registerButton = (TextView) findViewById (R.id.reg_button);
		// The register button gets no listener here; its click wiring is handed to
		// FacebookButtonBinder.
		FacebookButtonBinder.bind (this, registerButton);

		sexItems = this.getResources().getStringArray (R.array.sex_item_array);

		guideButton = (TextView) findViewById (R.id.btn_guide);
		guideButton.setOnClickListener(this);
		policyButton = (TextView) findViewById (R.id.btn_policy);
		policyButton.setOnClickListener(this);

		progressLayout = (RelativeLayout) findViewById(R.id.login_ProgressBar);
	}

	/**
	 * The default nickname is shown first and replaced only when a stored nickname is non-empty; a
	 * stored birth date in yyyyMMdd is shown as yyyy/MM/dd, e.g. "19900307" becomes "1990/03/07".
	 */
	private void loadUserInfo () {
		setNickname (UserInfo.defaultNickname);

		if (!"".equals (UserInfo.userNickname) && UserInfo.userNickname != null) {
			setNickname (UserInfo.userNickname);
		}

		if (!"".equals(UserInfo.userBirth) && UserInfo.userBirth != null) {
			setBirthDate (StringUtil.convertDateFormat (UserInfo.userBirth, "yyyyMMdd", "yyyy/MM/dd"));
		}

		loadProfileImage();
	}

	private void showImageDialog () {
		imageChooserDialog.show();
	}

	private void startCameraCapture () {
		Intent cameraIntent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);

		// The camera writes its full image to photoUri through EXTRA_OUTPUT, so onActivityResult
		// reads the picture from photoUri rather than from the returned intent.
		photoUri = StringUtil.createCameraImageUri (this);
		cameraIntent.putExtra (MediaStore.EXTRA_OUTPUT, photoUri);
		cameraIntent.putExtra ("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult (cameraIntent, CAMERA_REQUEST_CODE);
	}

	private void startGalleryPick () {
		Intent galleryIntent = new Intent (Intent.ACTION_PICK);
		galleryIntent.setType (MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult (galleryIntent, GALLERY_PICK_REQUEST_CODE);
	}

	/**
	 * Checks run in order nickname, birth date, sex; the first failure shows its own dialog and
	 * stops, so at most one prompt appears per tap.
	 */
	private void submitRegistration () {
		String nicknameStr = nicknameInput.getText().toString();
		String birthDate = this.birthDate;

		if (validateNickname (nicknameStr)) {
			if (birthDate != null && "".equals (birthDate) == false) {
				// A birth date set from stored data is in yyyy/MM/dd; removing slashes gives the
				// yyyyMMdd sent to the server, e.g. "1990/03/07" becomes "19900307". Picker dates
				// already have no slashes.
				birthDate = birthDate.replace("/", "");
			}

			if (validateBirth (birthDate)) {
				if (selectedSex == 0) {
					showEmptySexDialog ();
				} else {
					String sexStr = "";
					if (selectedSex == 1) {
						sexStr = "M";
					} else if (selectedSex == 2) {
						sexStr = "F";
					}

					try {
						// The nickname is URL-encoded before sending; if encoding fails the raw
						// text is sent.
						nicknameStr = URLEncoder.encode (nicknameStr, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// The progress overlay is hidden again only on failure; on success the screen
					// finishes instead.
					progressLayout.setVisibility (View.VISIBLE);

					// The image currently in the view is saved from its drawing cache as a PNG in
					// the cache directory; when there is no cache bitmap, the path is cleared so
					// nothing from it is uploaded.
					profileImagePath = StoragePaths.cacheDirectory + "/fbprofileimage.png";
					profileBitmap = profileImage.getDrawingCache ();
					if (profileBitmap != null) {
						saveBitmap (profileImagePath, profileBitmap);
					} else {
						profileImagePath = null;
					}

					profileImage.setDrawingCacheEnabled (false);

					Log.d ("test", " ============ upload 0    sex:"+sexStr+" birth:"+birthDate+" nickName:"+nicknameStr);
					AccountApi.registerProfile (accessToken, sexStr, birthDate, nicknameStr, new ApiCallback(){
						@Override
						public void onSuccess () {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									String profileImagePath = null;
									// A newly picked or cropped photoUri wins over the PNG saved
									// above; the saved PNG is used only when photoUri is null.
									if (photoUri != null) {
										profileImagePath = photoUri.getPath();
										Log.d("test", " ============ upload 1 :" + profileImagePath);
									} else if (ModifyPersonInfoCustomizeActivity.this.profileImagePath != null && ModifyPersonInfoCustomizeActivity.this.profileImagePath.length() > 0) {
										profileImagePath = ModifyPersonInfoCustomizeActivity.this.profileImagePath;
										Log.d("test", " ============ upload 2 :" + profileImagePath);
									}

									if (profileImagePath != null && profileImagePath.length() > 0) {
										Log.d ("test", " ============ upload 3 :"+profileImagePath);

										AccountApi.uploadProfileImage (profileImagePath, new ApiCallback () {
											@Override
											public void onSuccess()
											{
												Log.d ("test", " ============ upload 4 :");
												// A successful upload triggers ProfileLoadHandler,
												// which reloads user info and shows the server's
												// image.
												profileLoadHandler.sendMessage (new Message());
											}

											@Override
											public void onFailure (String message)
											{
												Log.d ("test", " ============ upload msg :"+message);
											}
										});
									}

									// These steps run right after the upload is started, without
									// waiting for its callback.
									AccountApi.finishRequest();

									ToastUtil.show (R.string.register_alert_complete);
									setResult (RESULT_OK);
									finish ();
								}
							});
						}

						@Override
						public void onFailure (String message) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The overlay is hidden so the user can correct the form and
									// tap register again.
									setResult (RESULT_CANCELED);
									progressLayout.setVisibility(View.GONE);
								}
							});
						}
					});
				}
			}
		}
	}

	private void showEmptySexDialog () {
		DialogBuilder.create (this)
			.setOptions (true, true, false)
				.setMessage (R.string.temp_empty_sex)
					.setPositiveButton (R.string.ok)
						.setOnDismissListener (new DialogInterface.OnDismissListener () {
							@Override
							public void onDismiss (DialogInterface var) {}
						}).show ();
	}

	public void hideKeyboard () {
		InputMethodManager imm = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow (getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * Marks the chosen button orange and the other grey, and stores the index; indexes other than
	 * 0, 1 or 2 change nothing.
	 */
	public void setSexSelection (int idx) {
		if (idx == 0) {
			manButton.setBackgroundResource (R.drawable.tutorial_btn_bg_grey);
			womanButton.setBackgroundResource (R.drawable.tutorial_btn_bg_grey);

			selectedSex = 0;
		} else if (idx == 1) {
			manButton.setBackgroundResource (R.drawable.tutorial_btn_bg_orange);
			womanButton.setBackgroundResource (R.drawable.tutorial_btn_bg_grey);

			selectedSex = 1;
		} else if (idx == 2) {
			manButton.setBackgroundResource (R.drawable.tutorial_btn_bg_grey);
			womanButton.setBackgroundResource (R.drawable.tutorial_btn_bg_orange);

			selectedSex = 2;
		}
	}

	public void setNickname (String nickName) {
		nicknameInput.setText (nickName);
	}

	/**
	 * Holds the birth date as text, either yyyy/MM/dd from setBirthDate or yyyyMMdd from the date
	 * picker; submitRegistration normalizes both forms.
	 */
	private String birthDate;

	public void setBirthDate (String birth) {
		birthText.setText (birth);
		birthText.setTextColor (getResources().getColor (R.color.text_color_01));
		birthDate = birth;
	}

	/**
	 * Turns the drawing cache on before loading, so that submitRegistration can later read the
	 * displayed bitmap with getDrawingCache; with no profile URL the cache stays off.
	 */
	public void loadProfileImage () {
		if (UserInfo.getUserProfileUrl() != null && !"".equals(UserInfo.getUserProfileUrl())) {
			try {
				if (UserInfo.getUserProfileUrl() != null && UserInfo.getUserProfileUrl().length() > 0) {
					profileImage.setDrawingCacheEnabled (true);
					ListImageLoader.getInstance().displayImage (UserInfo.getUserProfileUrl(), profileImage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent (KeyEvent event) {
		// Both down and up back-key events are consumed here and never reach super, so the back
		// key does not close this screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	/* 파일 다루기 관련 */

	private class ImageUpdateHandler extends Handler {
		@Override
		public void handleMessage (Message msg) {
			super.handleMessage(msg);

			runOnUiThread (new Runnable () {
				@Override public void run () {
					String profileImagePath = null;
					if (photoUri != null) {
						profileImagePath = photoUri.getPath();
					}
					if (profileImagePath != null && profileImagePath.length() > 0) {
						profileImage.setImageDrawable (getResources().getDrawable (R.drawable.photo));
						profileImage.setImageURI (photoUri);
					} else {
						profileImage.setImageDrawable (getResources().getDrawable (R.drawable.photo));
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Canceled or failed results are ignored, leaving photoUri and the image unchanged.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
				case GALLERY_PICK_REQUEST_CODE: {
					// There is no break, so the gallery case falls through into the camera case
					// and the picked image is sent to cropping as well.
					photoUri = data.getData();
				}
				case CAMERA_REQUEST_CODE:{

					Intent cropImageIntent = new Intent ("com.android.camera.action.CROP");

					// The crop input is set from photoUri before photoUri is replaced below with
					// the crop output target.
					cropImageIntent.setDataAndType (photoUri, "image/*");

					photoUri = StringUtil.createImageUri("croppedProfileImage", this);

					// Requests a 400 x 400 output with a 1:1 aspect ratio, written as JPEG to the
					// new photoUri.
					cropImageIntent.putExtra ("outputX", 400);
					cropImageIntent.putExtra ("outputY", 400);
					cropImageIntent.putExtra ("aspectX", 1);
					cropImageIntent.putExtra ("aspectY", 1);
					cropImageIntent.putExtra ("output", photoUri);
					cropImageIntent.putExtra ("outputFormat", Bitmap.CompressFormat.JPEG.toString());

					try {
						// Devices without an activity for this crop action end up here and only
						// get a toast.
						startActivityForResult (cropImageIntent, CROPPING_REQUEST_CODE);
					}
					catch (android.content.ActivityNotFoundException e) {
						ToastUtil.show (R.string.application_notfound);
					}
				}
				break;

				case CROPPING_REQUEST_CODE:
					photoUri.getPath ();
					imageUpdateHandler.sendMessage (new Message());
				break;
			}
		}
	}

	@Override
	public void onClick (View v) {
		int id = v.getId();

		if (id == R.id.reg_button) {
			submitRegistration ();

		} else if (v.getId() == R.id.imageview_profile) {
			showImageDialog ();

		} else if (v.getId() == R.id.btn_camera_crop) {
			startCameraCapture ();
			dismissDialog (imageChooserDialog);

		} else if (v.getId() == R.id.btn_gellary_crop) {
			startGalleryPick ();
			dismissDialog (imageChooserDialog);

		} else if (v.getId() == R.id.btn_remove_Image) {
			// The displayed image and photoUri are cleared. profileImagePath keeps its value.
			photoUri = null;
			profileImage.setImageDrawable (getResources().getDrawable (R.drawable.photo));
			ToastUtil.show (R.string.toast_profile_delete_complete);

		} else if (v.getId() == R.id.btn_cancle) {
			dismissDialog(imageChooserDialog);

		} else if (id == R.id.man_button) {
			setSexSelection (1);

		} else if (id == R.id.woman_button) {
			setSexSelection (2);

		} else if (id == R.id.birth_input_box) {
			// Id 1 is the date-picker case in onCreateDialog.
			showDialog(1);

		} else if (id == R.id.btn_guide) {
			Navigator.openWebView (ModifyPersonInfoCustomizeActivity.this, ServerUrls.getGuideUrl(), 0);

		} else if (id == R.id.btn_policy) {
			Navigator.openWebView (ModifyPersonInfoCustomizeActivity.this, ServerUrls.getPolicyUrl(), 1);
		}
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);

		setPageTitle (R.string.pages_snsregist);

		try {
			// The pending screen name is used once and cleared, so a later launch does not reuse
			// it.
			if (!"".equals (AppConfig.pendingScreenName)) {
				snsScreenName = AppConfig.pendingScreenName;
				AppConfig.pendingScreenName = "";
			}

			// Parse order: data.neoIdNo into UserInfo, common.accessToken, then data.snsList; a
			// missing key throws JSONException, leaving later fields unset while the screen still
			// builds.
			if (getIntent().getStringExtra ("json") != null) {
				JSONObject responseJson = new JSONObject (getIntent().getStringExtra ("json"));

				UserInfo.userNeoID = responseJson.getJSONObject ("data").getString ("neoIdNo");
				accessToken = responseJson.getJSONObject ("common").getString ("accessToken");

				JSONArray snsList = responseJson.getJSONObject ("data").getJSONArray ("snsList");

				// Each connected entry overwrites the previous one, so the last connected facebook
				// or twitter entry sets snsScreenName and facebookConnected.
				for (int i = 0; i < snsList.length(); i++) {
					JSONObject provider = snsList.getJSONObject (i);

					if (provider.getString ("connect").equals ("true")) {
						if (provider.getString ("provider").equals ("facebook")) {
							facebookConnected = true;
							snsScreenName = provider.getString("screenName");
						} else if (provider.getString ("provider").equals ("twitter")) {
							facebookConnected = false;
							snsScreenName = provider.getString("screenName");
						}
					}
				}
			} else {
				accessToken = UserInfo.accessToken;
				Logger.debug ("accessToken loaded: " + (accessToken != null && accessToken.length() > 0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// initViews must run before loadUserInfo, which writes into the views it creates.
		initViews();
		loadUserInfo();
	}

	@Override
	protected Dialog onCreateDialog (int id) {
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		// The picker opens at January 1 twenty years before the current year: month 0 is January,
		// so in year Y it shows Y-20, month 0, day 1. Other ids return null.
		int defaultYear = currentYear - 20;

		DatePickerDialog datePickerDlg = null;

		switch (id) {
			case 1:
				datePickerDlg = new DatePickerDialog (this, dateSetListener, defaultYear, 0, 1);
			break;
		}

		return datePickerDlg;
	}

	@Override
	protected void onDestroy () {
		super.onDestroy();

		// Closes the soft keyboard using the window's decor view token, so no particular field has
		// to hold focus.
		hideKeyboard();
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener () {
		@Override
		public void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, so 1 is added: March arrives as 2 and is shown as 3. The
			// text keeps slashes, while birthDate stores the same date without them.
			birthText.setText (year + "/" + DisplayUtil2.toTwoDigits (monthOfYear + 1) + "/" + DisplayUtil2.toTwoDigits (dayOfMonth));
			birthText.setTextColor (getResources().getColor (R.color.text_color_01));
			birthDate = year + DisplayUtil2.toTwoDigits (monthOfYear + 1) + DisplayUtil2.toTwoDigits (dayOfMonth);
		}
	};

	/**
	 * Set in submitRegistration and read by its success callback; removing the image in onClick
	 * does not clear it.
	 */
	String profileImagePath;
}
