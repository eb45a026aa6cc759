/*
 * Holds static reading state shared across store screens: the open content reader, the EPUB item
 * paths and the vertical mode flag. It also sorts taps into screen edge regions. destory releases
 * the shared list and reader.
 */
package jp.drasavia.ui.store;

import android.view.MotionEvent;

import java.util.ArrayList;

import jp.mediado.mdbooks.io.ContentReader;

public class StoreCommonData {

	public static ContentReader reader = null;
	public static ArrayList<String> mArrItemEpubPath = null;
	public static boolean mIsVerticalMode = false;

	public static final float STATE_SINGLE_TAP_AREA = .25f;
	public static final int STATE_SINGLE_TAP_NONE	=  0;
	public static final int STATE_SINGLE_TAP_TOP	= 10;
	public static final int STATE_SINGLE_TAP_BOTTOM	= 11;
	public static final int STATE_SINGLE_TAP_LEFT	= 12;
	public static final int STATE_SINGLE_TAP_RIGHT	= 13;

	public static void destory(){
		if( mArrItemEpubPath != null ){
			mArrItemEpubPath.clear();
			mArrItemEpubPath = null;
		}

		// Exceptions from closing the reader are swallowed. reader is set to null only after close
		// succeeds, so it stays set if close throws.
		try{
			if(reader != null){
				reader.setListener(null);
				reader.close();
				reader = null;
			}
		}catch(Exception e){

		}

		if( mArrItemEpubPath != null ){
			mArrItemEpubPath.clear();
			mArrItemEpubPath = null;
		}
	}

	/**
	 * Each edge band is a quarter of its dimension. Example: width 1000, height 2000, tap at (100,
	 * 1000). x < 250 gives LEFT, and y lies between 500 and 1500 so top stays NONE, giving LEFT.
	 * Any exception returns NONE.
	 */
	public static int getDerection(MotionEvent event, float width, float height){
		int derection = STATE_SINGLE_TAP_NONE;
		try{
			float x = event.getX();
			float y = event.getY();

			int left = STATE_SINGLE_TAP_NONE;
			float leftEndX		= width * STATE_SINGLE_TAP_AREA;
			float rightStartX	= width * (1-STATE_SINGLE_TAP_AREA);
			if(x < leftEndX){
				left = STATE_SINGLE_TAP_LEFT;
			}else if( x > rightStartX ){
				left = STATE_SINGLE_TAP_RIGHT;
			}

			int top = STATE_SINGLE_TAP_NONE;

			float topEndY		= height * STATE_SINGLE_TAP_AREA;
			float bottomStartY	= height * (1-STATE_SINGLE_TAP_AREA);

			if(y < topEndY){
				top = STATE_SINGLE_TAP_TOP;
			}else if( y > bottomStartY){
				top = STATE_SINGLE_TAP_BOTTOM;
			}

			// corner taps count as no direction
			if(top != 0 && left != 0 ) top = left = 0;

			// After corner taps are cleared, at most one of top and left is nonzero.
			if(top != 0){
				derection = top;
			}else if(left != 0){
				derection = left;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return derection;
	}
}
