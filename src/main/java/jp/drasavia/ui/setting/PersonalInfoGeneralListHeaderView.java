/*
 * Builds the profile header shown above the favourites list: avatar, translucent background,
 * gender icon, and comment, recommend and share counts, plus an edit button on the user's own
 * profile. Construction inflates one of two layouts depending on isSelf and always starts
 * loadProfile. The loadProfile callback fills the views on the UI thread and caches the nickname,
 * gender and URLs. onClick passes those cached values to the reply, recommend and share screens,
 * while the edit screen gets values held in UserInfo. The refresh methods and setNickName let the
 * host activity update parts of the header without refetching.
 */
package jp.drasavia.ui.setting;
import jp.drasavia.plus.ui.setting.PersonalInfoActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.drasavia.core.ApiCallbacks;
import jp.drasavia.core.UserInfo;
import jp.drasavia.data.UserProfile;
import jp.drasavia.util.AccountApi;
import jp.drasavia.util.DisplayUtil;
import jp.drasavia.util.DisplayUtil2;
import jp.drasavia.util.TrackingLogger;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;

import tw.drasavia.R;

@SuppressLint("NewApi")
public class PersonalInfoGeneralListHeaderView extends LinearLayout implements View.OnClickListener{
	
	private LinearLayout commentLayout;
	private LinearLayout recommendLayout;
	private LinearLayout shareLayout;
	
	private TextView commentCount;
	private TextView recommendCount;
	private TextView shareCount;
	
	private ImageView profileImage;
	private ImageView genderImage;
	private ImageView backgroundImage;
	private ImageView genderIconView;
	private boolean loaded = false;
	private boolean refreshing = false;
	private LinearLayout editLayout;
	
	private PersonalInfoGeneralListActivity activity;
	public String nickname = "";
	private String gender = "";
	private String thumbnailUrl = "";
	private String backgroundUrl = "";
	private int userId = -1;
	private boolean isSelf = false;
	private UserProfile profile = null;
	
	public PersonalInfoGeneralListHeaderView(Context context, int userId, boolean isSelf) {
		super(context);
		// The host must be a PersonalInfoGeneralListActivity, or this cast throws. The reference
		// is used to start screens and to set the action bar title.
		this.activity = (PersonalInfoGeneralListActivity)context;
		this.userId = userId;
		// Both fields are set before initViews because it picks the layout from isSelf. Both
		// branches below make the same call, so the profile is always fetched.
		this.isSelf = isSelf;
		initViews();
		if(this.isSelf){
			loadProfile();
		}else{
			loadProfile();
		}
	}
	
	public PersonalInfoGeneralListHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// On this path userId stays -1 and isSelf stays false, so the non-editable layout is used
		// and the profile is requested for user -1.
		this.activity = (PersonalInfoGeneralListActivity)context;
		
		initViews();
		if(this.isSelf){
			loadProfile();
		}else{
			loadProfile();
		}
	}

	private void initViews(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v;
		
		// Only the own-profile layout wires a click on the edit area. The other layout hides it,
		// so the edit branch in onClick cannot fire there.
		if(this.isSelf){
			v = inflater.inflate(R.layout.setting_person_info_general_list_header, this);
			this.editLayout = (LinearLayout)v.findViewById(R.id.txt_personinfo_edit_layout);
			this.genderIconView = (ImageView) v.findViewById(R.id.imageview_profile_gender);
			this.editLayout.setOnClickListener(this);
			this.editLayout.setVisibility(View.VISIBLE);
		}else{
			v = inflater.inflate(R.layout.setting_person_info_general_list_header_comment, this);
			this.editLayout = (LinearLayout)v.findViewById(R.id.txt_personinfo_edit_layout);
			this.genderIconView = (ImageView) v.findViewById(R.id.imageview_profile_gender);
			this.editLayout.setVisibility(View.GONE);
		}
		this.profileImage = (ImageView)findViewById(R.id.imageview_profile);
		this.profileImage.setOnClickListener(this);
		
		this.profileImage =(ImageView)findViewById(R.id.imageview_profile);
		
		this.genderImage = (ImageView)findViewById(R.id.imageview_profile_gender);
		
		this.backgroundImage = (ImageView)findViewById(R.id.person_info_list_background_image);

		this.commentLayout = (LinearLayout)v.findViewById(R.id.txt_comment_layout);
		this.commentCount = (TextView)v.findViewById(R.id.txt_comment_num);
		this.commentLayout.setOnClickListener(this);
		
		this.recommendLayout = (LinearLayout)v.findViewById(R.id.txt_recommend_layout);
		this.recommendCount = (TextView)v.findViewById(R.id.txt_recommend_num);
		this.recommendLayout.setOnClickListener(this);
		
		this.shareLayout = (LinearLayout)v.findViewById(R.id.txt_share_layout);
		this.shareCount = (TextView)v.findViewById(R.id.txt_share_num);
		this.shareLayout.setOnClickListener(this);
		
	}
	
	public void loadProfile(){
		AccountApi.requestUserProfile(this.userId, new ApiCallbacks.UserProfileCallback() {
			@Override
			public void onError(String message){
				super.onError(message);
			}

			@Override
			public void onProfileLoaded(final UserProfile profile){
				PersonalInfoGeneralListHeaderView.this.profile = profile;
				// View updates are posted through runOnUiThread so they run on the UI thread,
				// whatever thread the callback arrives on.
				PersonalInfoGeneralListHeaderView.this.activity.runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	
		                try{
		                	commentCount.setText(String.valueOf(profile.commentCount));
		                	recommendCount.setText(String.valueOf(profile.recommendCount));
		                	shareCount.setText(String.valueOf(profile.shareCount));
			    			String url = profile.thumbnailUrl;
			    			
			    			// With a URL, the same image fills both the avatar and the background
			    			// and becomes the shared UserInfo thumbnail. Without one, the bundled
			    			// icon fills both and the shared thumbnail is set to an empty string.
			    			if(url != null && url.length() > 0){
			    				ListImageLoader.getInstance().displayImage(url, profileImage);
			    				ListImageLoader.getInstance().displayImage(url, backgroundImage);
			    				backgroundImage.setAlpha(0.8f);
			    				UserInfo.setThumbnailUrl(url);
			    			}else{
			    				profileImage.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon));
			    				backgroundImage.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon));
			    				backgroundImage.setAlpha(0.8f);
			    				UserInfo.setThumbnailUrl("");
			    			}
			    			thumbnailUrl = url;
			    			nickname = profile.nickname;
			    			gender = profile.gender;
			    			backgroundUrl = profile.backgroundUrl;
			    			// The header overwrites the activity's action bar title with the
			    			// loaded nickname.
			    			activity.getSupportActionBar().setTitle(nickname);
							// Taken together, these two checks show the female icon only for "F";
							// "M", any other value, or null ends on the male icon.
							if ("M".equals(gender)) {
								genderImage.setImageDrawable(getResources().getDrawable(R.drawable.setting_icon_male));
							}
							if ("F".equals(gender)) {
								genderImage.setImageDrawable(getResources().getDrawable(R.drawable.setting_icon_female));
							} else{
								genderImage.setImageDrawable(getResources().getDrawable(R.drawable.setting_icon_male));
							}
		                }catch(Exception e){
		                	e.printStackTrace();
		                }
		            }
				});
			}
		});		
	}
	
	public void refreshBackground() {
		// Loads the shared UserInfo thumbnail URL into the background image. A null or empty value
		// shows the default background drawable rather than the profile icon that loadProfile
		// uses.
		String userBg = UserInfo.getThumbnailUrl();

		if(userBg != null && userBg.length() > 0){
			ListImageLoader.getInstance().displayImage(userBg, backgroundImage);	
		}else{
			backgroundImage.setImageDrawable(getResources().getDrawable(R.drawable.default_profile_bg_image));
		}
		backgroundUrl = userBg;
	}
	
	public void refreshThumbnail() {
		// Uses the same source as refreshBackground but targets the avatar and falls back to the
		// profile icon. thumbnailUrl is updated so the next button tap forwards the new URL.
		String userBg = UserInfo.getThumbnailUrl();
		if(userBg != null && userBg.length() > 0){
			ListImageLoader.getInstance().displayImage(userBg, profileImage);	
		}else{
			profileImage.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon));
		}
		thumbnailUrl = userBg;
	}
	
	@Override
	public void onClick(View v){
		// Taps are ignored while DisplayUtil.isClickable(2000L) returns false.
		if(DisplayUtil.isClickable(2000L)){
			if(v.getId()==R.id.txt_personinfo_edit_layout){
				TrackingLogger.sendEvent("tw.user.profile.edit.btn", "", "", "");
				// The edit screen receives the nickname, thumbnail and background from UserInfo
				// rather than from this header's cached fields. It is started with request code
				// 38.
				Intent intent = new Intent(this.activity, PersonalInfoActivity.class);
				intent.putExtra("personal_info_userid", this.userId);
				intent.putExtra("usernickname", UserInfo.userNickname);
				intent.putExtra("userThumbnail", UserInfo.getThumbnailUrl());
				intent.putExtra("userBgImage", UserInfo.getBackgroundImageUrl());
				intent.putExtra("userGender", this.gender);
				this.activity.startActivityForResult(intent, 38);
			}else if(v.getId()==R.id.txt_recommend_layout){
				TrackingLogger.sendEvent("tw.user.recommend.btn", "", "", "");
				Intent intent = new Intent(this.activity, PersonalInfoRecommendActivity.class);
				intent.putExtra("personal_info_userid", this.userId);
				// These cached fields hold "" until loadProfile's callback has run, so a tap
				// before then forwards empty strings.
				intent.putExtra("usernickname", this.nickname);
				intent.putExtra("userThumbnail", this.thumbnailUrl);
				intent.putExtra("userGender", this.gender);
				this.activity.startActivity(intent);
			}else if(v.getId()==R.id.txt_comment_layout){
				TrackingLogger.sendEvent("tw.user.comment.reply.btn", "", "", "");
				Intent intent = new Intent(this.activity, PersonalInfoReplyActivity.class);
				intent.putExtra("personal_info_userid", this.userId);
				intent.putExtra("usernickname", this.nickname);
				intent.putExtra("userThumbnail", this.thumbnailUrl);
				intent.putExtra("userGender", this.gender);
				// A negative request code makes this behave like startActivity, so no result comes
				// back to the activity.
				this.activity.startActivityForResult(intent, -1);
			}else if(v.getId()==R.id.txt_share_layout){
				TrackingLogger.sendEvent("tw.user.share.btn", "", "", "");
				Intent intent = new Intent(this.activity, PersonalInfoShareActivity.class);
				intent.putExtra("personal_info_userid", this.userId);
				intent.putExtra("usernickname", this.nickname);
				intent.putExtra("userThumbnail", this.thumbnailUrl);
				intent.putExtra("userGender", this.gender);
				this.activity.startActivity(intent);
			}
		}
	}
	
	public void setNickName(String name){
		// Only the cached field changes; later recommend, reply and share taps forward it, but no
		// view is redrawn.
		this.nickname = name;
	}
	
	public void setSize(int height){
		// Uses the same sizing as the author header: 56 dp in pixels plus height, wrapped in
		// AbsListView.LayoutParams for use inside a ListView.
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) DisplayUtil2.dpToPx(56.0F, this.getContext()) + height));
	}
}
