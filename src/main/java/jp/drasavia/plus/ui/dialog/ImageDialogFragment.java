/*
 * Shows a single image centred on a full-screen translucent black layer, with horizontal padding
 * given in dp. The image comes from either a drawable resource or a URL, chosen by the factory
 * that was called. Its source and padding travel in the arguments bundle and are saved in
 * onSaveInstanceState. When the view is rebuilt, the saved state is read instead of the arguments.
 * A tap on the layer, or running out of memory while building the image, finishes the host
 * activity.
 */
package jp.drasavia.plus.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.DisplayUtil;

public class ImageDialogFragment extends BaseFragment implements View.OnClickListener{

	private int mResource = 0;
	private String mUrl;
	private int padding = 0;
	/**
	 * True for a drawable resource and false for a URL. It is stored under "KEY_STATE".
	 */
	private boolean isResourceImage = true;

	/**
	 * コンストラクタ
	 */
	public ImageDialogFragment(){
	}

	/**
	 * インスタンス生成
	 * @param context context
	 * @param rid 画像リソースID
	 * @return ImageDialogFragment
	 */
	public static ImageDialogFragment newInstance(final Context context, final int rid){

		// "KEY_PADDING" is not set here, so getInt returns 0 and the image has no side padding.
		final ImageDialogFragment fragment = new ImageDialogFragment();
        final Bundle args = new Bundle();
        args.putBoolean("KEY_STATE", true);
        args.putInt("KEY_RESOURCE", rid);
        fragment.setArguments(args);

        return fragment;
	}

	/**
	 * インスタンス生成
	 * @param context context
	 * @param rid 画像リソースID
	 * @param padding 左右余白（ｄｐ）
	 * @return ImageDialogFragment
	 */
	public static ImageDialogFragment newInstance(final Context context, final int rid, final int padding){
		final ImageDialogFragment fragment = new ImageDialogFragment();
        final Bundle args = new Bundle();
        args.putBoolean("KEY_STATE", true);
        args.putInt("KEY_RESOURCE", rid);
        args.putInt("KEY_PADDING", padding);
        fragment.setArguments(args);

        return fragment;
	}

	/**
	 * インスタンス生成
	 * @param context context
	 * @param url 画像URL
	 * @param padding 左右余白（ｄｐ）
	 * @return ImageDialogFragment
	 */
	public static ImageDialogFragment newInstance(final Context context, final String url, final int padding){
		final ImageDialogFragment fragment = new ImageDialogFragment();
        final Bundle args = new Bundle();
        args.putBoolean("KEY_STATE", false);
        args.putString("KEY_URL", url);
        args.putInt("KEY_PADDING", padding);
        fragment.setArguments(args);

        return fragment;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// All four values are saved whatever the source type. On restore, only the field matching
		// "KEY_STATE" is read back.
		outState.putBoolean("KEY_STATE", isResourceImage);
		outState.putInt("KEY_RESOURCE", mResource);
		outState.putString("KEY_URL", mUrl);
		outState.putInt("KEY_PADDING", padding);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// Saved state takes precedence over the arguments, so the values recreated after a
		// configuration change match what was saved.
		if(savedInstanceState!=null){
			this.isResourceImage = savedInstanceState.getBoolean("KEY_STATE");
			if(this.isResourceImage){
				this.mResource = savedInstanceState.getInt("KEY_RESOURCE");
			}else{
				this.mUrl = savedInstanceState.getString("KEY_URL");
			}
			this.padding = savedInstanceState.getInt("KEY_PADDING");
		}else{
			this.isResourceImage = getArguments().getBoolean("KEY_STATE");
			if(this.isResourceImage){
				this.mResource = getArguments().getInt("KEY_RESOURCE");
			}else{
				this.mUrl = getArguments().getString("KEY_URL");
			}
			this.padding = getArguments().getInt("KEY_PADDING");

		}
        final RelativeLayout lay = new RelativeLayout(getActivity());
        lay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A semi-transparent black (alpha 0xAA) dims the screen behind the image.
        lay.setBackgroundColor(Color.parseColor("#AA000000"));
        lay.setGravity(Gravity.CENTER);
        // Padding is converted from dp to pixels, so it looks the same on every screen density.
        // For example, 16 dp is 32 px at 2× density.
        final int p = (int)DisplayUtil.convertDpToPixel(padding, getContext());
        lay.setPadding(p, 0, p, 0);

        lay.setOnClickListener(this);

        try{
        	final CustomImageView view = new CustomImageView(getActivity());
            lay.setGravity(Gravity.CENTER);
            lay.addView(view);
            if(this.isResourceImage){
            	view.setImageResource(this.mResource);
            }else{
            	DefaultImageLoader.getInstance().displayImage(this.mUrl, view);
            }
        }catch(OutOfMemoryError e){
        	getActivity().finish();
        }
        return lay;
	}

	@Override
	public void onClick(final View v) {
		// Any click that reaches the background layout dismisses the dialog by finishing its
		// activity.
		getActivity().finish();
	}



}
