/*
 * Fills a list header with an author's type, name and profile picture, and opens a detail dialog
 * screen when its detail area is tapped. The views are inflated once during construction.
 * setAuthorInfo then caches the four strings that onClick later forwards as extras, so it must run
 * before a tap for those extras to be non-null. Setting the info also writes the picture URL, or
 * an empty string, into the shared UserInfo thumbnail.
 */
package jp.drasavia.ui.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.core.UserInfo;
import jp.drasavia.data.UserProfile;
import jp.drasavia.ui.detailview.imageloader.ListImageLoader;
import jp.drasavia.util.DisplayUtil;
import jp.drasavia.util.DisplayUtil2;

import tw.drasavia.R;

@SuppressLint("NewApi")
public class PersonalInfoAuthorHeaderView extends LinearLayout implements View.OnClickListener{
	
	private TextView typeNameText;
	private TextView commentText;
	
	private RelativeLayout detailLayout;
	private ImageView profileImageView;
	private PersonalInfoAuthorActivity activity;
	private UserProfile userProfile = null;
	
	public PersonalInfoAuthorHeaderView(Context context) {
		super(context);
		// The host must be a PersonalInfoAuthorActivity; any other Context makes this cast throw
		// ClassCastException.
		this.activity = (PersonalInfoAuthorActivity)context;
		initViews();
	}
	
	public PersonalInfoAuthorHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (PersonalInfoAuthorActivity)context;
		initViews();
		
	}
	
	private void initViews(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout and returns this view, so
		// v.findViewById and plain findViewById below search the same tree.
		View v = inflater.inflate(R.layout.setting_person_info_author_list_header, this);
		
		profileImageView =	(ImageView)findViewById(R.id.author_profile_image);
		typeNameText = (TextView)v.findViewById(R.id.author_type_name);
		commentText = (TextView)v.findViewById(R.id.author_comment);
		detailLayout = (RelativeLayout)v.findViewById(R.id.cartoonist_detail_content);
		detailLayout.setOnClickListener(this);
	}
	
	private String title;
	private String imageUrl;
	private String artistName;
	private String artistType;
	public void setAuthorInfo(String title, String imageUrl, String artistName, String artistType){
		this.title = title;
		this.imageUrl = imageUrl;
		this.artistName = artistName;
		this.artistType = artistType;
		typeNameText.setText(artistType);
		commentText.setText(artistName);
		
		if(imageUrl != null && imageUrl.length() > 0){
			ListImageLoader.getInstance().displayImage(imageUrl, this.profileImageView);
			UserInfo.setThumbnailUrl(imageUrl);
		}else{
			profileImageView.setImageDrawable(getResources().getDrawable(R.drawable.profile_icon));
			UserInfo.setThumbnailUrl("");
		}
	}
	
	@Override
	public void onClick(View v){
		if(DisplayUtil.isClickable()){
			if(v.getId()==R.id.cartoonist_detail_content){
				Intent intent = new Intent(this.activity, CartoonistInfoDialogActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("artistname", artistName);
				intent.putExtra("profileimage", imageUrl);
				intent.putExtra("artisttype", artistType);
				activity.startActivity(intent);
			}
		}
	}
	public void setSize(int height){
		// The height is 56 dp converted to pixels plus the caller's extra height. For example, if
		// the conversion gives 168 px and height is 40, the header is 208 px tall.
		// AbsListView.LayoutParams is the type a ListView expects for its child views.
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) DisplayUtil2.dpToPx(56.0F, this.getContext()) + height));
	}
}
