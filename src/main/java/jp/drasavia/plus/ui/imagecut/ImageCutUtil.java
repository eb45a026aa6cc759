/*
 * Computes crop-frame rectangles while edges or corners are dragged, and writes a bitmap out for
 * sharing, profile upload, the gallery or the wallpaper. The rectangle methods take a mask of
 * dragged edges built from the scale bits. They edit prevRect in place and return it. Free mode
 * moves each axis on its own, while the other mode moves paired edges by one shared offset that
 * getMaxDistance bounds. The share, profile and gallery methods compress the bitmap to JPEG at
 * quality 100 in memory before writing a file, and the share and profile paths get their file from
 * createImageFile.
 */
package jp.drasavia.plus.ui.imagecut;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import androidx.core.content.FileProvider;

import jp.drasavia.manager.EventManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.utils.ToastUtil;

/**
 * @brief イメージカット共通処理
 */
public class ImageCutUtil
{
	public static boolean isEditMode = false;
	public static boolean isFreeSelectMode = false;

	/**
	 * Each edge owns a distinct bit, so callers OR them into flg; left plus top is 0x06, and the
	 * corner branches below compare against such exact sums.
	 */
	private static int scaleLeft = 0x02;
	private static int scaleRight = 0x08;
	private static int scaleTop = 0x04;
	private static int scaleBottom = 0x10;

	/**
	 * ２点から距離を取得( 半径 )
	 * 
	 * @param nowX
	 * @param nowY
	 * @return (int)
	 */
	private static int getDistance( float nowX, float nowY ) {
		// Distance from the point to (0, 0), truncated to int; for (3, 4) this gives 5.
		return (int) getDistance( nowX, nowY, 0, 0);
	}

	/**
	 * ２点から距離を取得( 半径 )
	 * 
	 * @param nowX
	 * @param nowY
	 * @param baseRect
	 * @return (int)
	 */
	private static int getDistance( float nowX, float nowY, Rect baseRect ) {
		// Measures to half of right plus left and half of bottom plus top; for left 10, top 20,
		// right 110, bottom 220 that point is (65, 130).
		return (int) getDistance( nowX, nowY, baseRect.right / 2 + baseRect.left, baseRect.bottom / 2 + baseRect.top);
	}

	/**
	 * ２点から距離を取得( 半径 )
	 * 
	 * @param nowX
	 * @param nowY
	 * @param baseX
	 * @param baseY
	 * @return (float)
	 */
	private static float getDistance( float nowX, float nowY, float baseX, float baseY ) {
		return (float) Math.sqrt( Math.pow( nowX - baseX, 2 ) + Math.pow( nowY - baseY, 2 ) );
	}

	/**
	 * フリーモード時のスケールチェック
	 */
	public static Rect getScaleFreeMode( int minCut, Rect pinchRect, Rect prevRect, Rect originRect, int baseX, int baseY, int flg )
	{
		// chkRect is the same object as prevRect, so the caller's rectangle is changed and also
		// returned.
		Rect chkRect = prevRect;
		// Left
		if ( ( scaleLeft & flg ) > 0 )
		{
			// The new left edge is the drag-start edge plus baseX, clamped to stay at least minCut
			// from the right edge and not past pinchRect. Example: minCut 100, right 500, origin
			// left 100, baseX 350 gives 450, above 400, so left becomes 400.
			chkRect.left = originRect.left + baseX;
			// 画像カットの最小値チェック
			if ( ( chkRect.left ) > ( chkRect.right - minCut ) )
			{
				chkRect.left = chkRect.right - minCut;
			}
			else if ( ( chkRect.left ) < pinchRect.left )
			{
				chkRect.left = pinchRect.left;
			}
		}
		// Right
		else if ( ( scaleRight & flg ) > 0 )
		{
			// Right is checked only when the left bit is absent, so a mask with both horizontal
			// bits moves just the left edge.
			chkRect.right = originRect.right + baseX;
			// 画像カットの最小値チェック
			if ( chkRect.right < chkRect.left + minCut )
			{
				chkRect.right = chkRect.left + minCut;
			}
			else if ( chkRect.right > pinchRect.right )
			{
				chkRect.right = pinchRect.right;
			}
		}
		// Top
		if ( ( scaleTop & flg ) > 0 )
		{
			// The vertical axis is handled independently of the horizontal one, so a corner mask
			// moves one edge on each axis in a single call; top wins over bottom the same way.
			chkRect.top = originRect.top + baseY;
			// 画像カットの最小値チェック
			if ( chkRect.top > chkRect.bottom - minCut )
			{
				chkRect.top = chkRect.bottom - minCut;
			}
			else if ( chkRect.top < pinchRect.top )
			{
				chkRect.top = pinchRect.top;
			}
		}
		// Bottom
		else if ( ( scaleBottom & flg ) > 0 )
		{
			chkRect.bottom = originRect.bottom + baseY;
			// 画像カットの最小値チェック
			if ( chkRect.bottom < chkRect.top + minCut )
			{
				chkRect.bottom = chkRect.top + minCut;
			}
			else if ( chkRect.bottom > pinchRect.bottom )
			{
				chkRect.bottom = pinchRect.bottom;
			}
		}
		return chkRect;
	}

	/*
	 * 正方形切り出しチェック
	 */
	public static Rect getScaleCheckRect( int flg, Rect pinchRect, Rect prevRect )
	{
		// Returns prevRect unchanged whatever flg and pinchRect hold.
		return prevRect;
	}

	/*
	 * 正方形切り出しチェック
	 */
	private static int getLeft( Rect prevRect )
	{
		// Left edge that makes the width equal the height with right fixed; right 300, top 50,
		// bottom 250 gives 100.
		return prevRect.right - prevRect.bottom + prevRect.top;
	}

	private static int getTop( Rect prevRect )
	{
		return prevRect.bottom - prevRect.right + prevRect.left;
	}

	/**
	 * getRight and getBottom grow from the fixed left or top edge instead; left 100, top 50,
	 * bottom 250 gives a right of 300.
	 */
	private static int getRight( Rect prevRect )
	{
		return prevRect.left + prevRect.bottom - prevRect.top;
	}

	private static int getBottom( Rect prevRect )
	{
		return prevRect.top + prevRect.right - prevRect.left;
	}

	/*
	 * 枠が必ず八角形になるようにする
	 */
	private static int getMaxDistance( Rect pinchRect, Rect originRect, int flg )
	{
		// For a corner, returns the signed offset to pinchRect along the axis with the smaller
		// gap, so moving both edges by it stays inside on both axes. Example: pinch left 0, origin
		// left 50, pinch top 10, origin top 30; 50 is not below 20, so it returns -20.
		if ( flg == ( scaleLeft | scaleTop ) )
		{
			if ( Math.abs( pinchRect.left - originRect.left ) < Math.abs( pinchRect.top - originRect.top ) )
			{
				return pinchRect.left - originRect.left;
			}
			else
			{
				return pinchRect.top - originRect.top;
			}
		}
		else if ( flg == ( scaleLeft | scaleBottom ) )
		{
			if ( Math.abs( pinchRect.left - originRect.left ) < Math.abs( pinchRect.bottom - originRect.bottom ) )
			{
				return pinchRect.left - originRect.left;
			}
			else
			{
				// Negated because getScaleNoneFreeMode adds this value to the left edge but
				// subtracts it from the bottom edge.
				return originRect.bottom - pinchRect.bottom;
			}
		}
		else if ( flg == ( scaleRight | scaleTop ) )
		{
			if ( Math.abs( pinchRect.right - originRect.right ) < Math.abs( pinchRect.top - originRect.top ) )
			{
				return originRect.right - pinchRect.right;
			}
			else
			{
				return pinchRect.top - originRect.top;
			}
		}
		else if ( flg == ( scaleRight | scaleBottom ) )
		{
			if ( Math.abs( pinchRect.right - originRect.right ) < Math.abs( pinchRect.bottom - originRect.bottom ) )
			{
				return pinchRect.right - originRect.right;
			}
			else
			{
				return pinchRect.bottom - originRect.bottom;
			}
		}
		/*
		 * 移動方向に合わせて変更
		 */
		else if ( flg == ( scaleLeft | scaleBottom | scaleTop ) )
		{
			// With three edges, the main edge moves the full offset and each side edge moves half,
			// so a side reaches pinchRect after twice its gap. Example: left gap 60 gives chk 30;
			// a bottom 10 short of pinchRect returns -20 instead of -60.
			int chk = Math.abs( pinchRect.left - originRect.left ) / 2;

			if ( Math.abs( pinchRect.bottom - originRect.bottom ) < Math.abs( pinchRect.top - originRect.top ) )
			{
				// 下辺動く
				if ( Math.abs( pinchRect.bottom - originRect.bottom ) < chk )
				{
					return ( originRect.bottom - pinchRect.bottom ) * 2;
				}
			}
			else
			{
				// 上辺動く
				if ( Math.abs( pinchRect.top - originRect.top ) < chk )
				{
					return ( pinchRect.top - originRect.top ) * 2;
				}
			}

			return pinchRect.left - originRect.left;

		}
		else if ( flg == ( scaleRight | scaleTop | scaleBottom ) )
		{
			int chk = Math.abs( pinchRect.right - originRect.right ) / 2;

			if ( Math.abs( pinchRect.bottom - originRect.bottom ) < Math.abs( pinchRect.top - originRect.top ) )
			{
				// 下辺動く
				if ( Math.abs( pinchRect.bottom - originRect.bottom ) < chk )
				{
					return ( pinchRect.bottom - originRect.bottom ) * 2;
				}
			}
			else
			{
				// 上辺動く
				if ( Math.abs( pinchRect.top - originRect.top ) < chk )
				{
					return ( originRect.top - pinchRect.top ) * 2;
				}
			}
			return pinchRect.right - originRect.right;
		}
		else if ( flg == ( scaleTop | scaleRight | scaleLeft ) )
		{
			int chk = Math.abs( pinchRect.top - originRect.top ) / 2;

			if ( Math.abs( pinchRect.right - originRect.right ) < Math.abs( pinchRect.left - originRect.left ) )
			{
				// 右辺動く
				if ( Math.abs( pinchRect.right - originRect.right ) < chk )
				{
					return ( originRect.right - pinchRect.right ) * 2;
				}
			}
			else
			{
				// 左辺動く
				if ( Math.abs( pinchRect.left - originRect.left ) < chk )
				{
					return ( pinchRect.left - originRect.left ) * 2;
				}
			}

			return pinchRect.top - originRect.top;

		}
		else if ( flg == ( scaleLeft | scaleBottom | scaleRight ) )
		{
			int chk = Math.abs( pinchRect.bottom - originRect.bottom ) / 2;

			if ( Math.abs( pinchRect.right - originRect.right ) < Math.abs( pinchRect.left - originRect.left ) )
			{
				// 右辺動く
				if ( Math.abs( pinchRect.right - originRect.right ) < chk )
				{
					return ( pinchRect.right - originRect.right ) * 2;
				}
			}
			else
			{
				// 左辺動く
				if ( Math.abs( pinchRect.left - originRect.left ) < chk )
				{
					return ( originRect.left - pinchRect.left ) * 2;
				}
			}

			return pinchRect.bottom - originRect.bottom;
		}
		else
		{
			// Any other mask, including a single edge, gives 0.
			return 0;
		}
	}

	/**
	 * フリーモード以外のスケールチェック
	 * 
	 * @param minCut
	 * @param pinchRect
	 * @param prevRect
	 * @param originRect
	 * @param baseX
	 * @param baseY
	 * @param flg
	 * @return
	 */
	public static Rect getScaleNoneFreeMode( int minCut, Rect pinchRect, Rect prevRect, Rect originRect, int baseX, int baseY, int flg )
	{
		// Paired edges share one offset so the frame keeps its proportions. A mask that matches no
		// branch returns prevRect untouched.
		int max = getMaxDistance( pinchRect, originRect, flg );
		Rect chkRect = prevRect;
		int chk = 0;
		if ( flg == ( scaleLeft | scaleTop ) )
		{

			// Takes the larger drag, then the larger of that and max; outward moves are negative
			// here, so max caps growth. Example: baseX -30, baseY -50, max -20 gives -30, then
			// -20.
			chk = ( baseX > baseY ) ? baseX : baseY;
			chk = ( max > chk ) ? max : chk;
			chkRect.left = originRect.left + chk;
			chkRect.top = originRect.top + chk;

			// 最小カットチェック
			if ( chkRect.left > chkRect.right - minCut )
			{
				// If the frame would be narrower than minCut, both edges snap to exactly minCut
				// from the opposite edges.
				chkRect.left = chkRect.right - minCut;
				chkRect.top = chkRect.bottom - minCut;
			}
		}
		else if ( flg == ( scaleLeft | scaleBottom ) )
		{

			// Picks the dominant drag and gives a downward move the same sign as a leftward one,
			// because the bottom edge moves by the negated value.
			chk = ( Math.abs( baseX ) >= Math.abs( baseY ) ) ? -1 * baseY : baseX;
			chk = ( max > chk ) ? max : chk;
			chkRect.left = originRect.left + chk;
			chkRect.bottom = originRect.bottom - chk;

			// 最小カットチェック
			if ( chkRect.left > chkRect.right - minCut )
			{
				chkRect.left = chkRect.right - minCut;
				chkRect.bottom = chkRect.top + minCut;
			}
		}
		else if ( flg == ( scaleRight | scaleTop ) )
		{

			chk = ( Math.abs( baseX ) < Math.abs( baseY ) ) ? -1 * baseX : baseY;
			chk = ( max > chk ) ? max : chk;
			chkRect.right = originRect.right - chk;
			chkRect.top = originRect.top + chk;

			// 最小カットチェック
			if ( chkRect.right < chkRect.left + minCut )
			{
				chkRect.right = chkRect.left + minCut;
				chkRect.top = chkRect.bottom - minCut;
			}
		}
		else if ( flg == ( scaleRight | scaleBottom ) )
		{

			// Outward moves are positive here, so the smaller of the drags, and then of it and
			// max, is used.
			chk = ( baseX >= baseY ) ? baseY : baseX;
			chk = ( max >= chk ) ? chk : max;
			chkRect.right = originRect.right + chk;
			chkRect.bottom = originRect.bottom + chk;

			// 最小カットチェック
			if ( chkRect.right < chkRect.left + minCut )
			{
				chkRect.right = chkRect.left + minCut;
				chkRect.bottom = chkRect.top + minCut;
			}
		}
		/*
		 * 移動方向に合わせて変更
		 */
		else if ( flg == ( scaleLeft | scaleBottom | scaleTop ) )
		{
			// 最小チェック NOT - max
			if ( originRect.left + baseX > originRect.right - minCut )
			{
				// Past the minimum, baseX is reset so the width becomes exactly minCut; otherwise
				// max limits outward growth.
				baseX = ( originRect.right - originRect.left - minCut );
			}
			else
			{
				// 最大チェック MAX - base
				baseX = ( max > baseX ) ? max : baseX;
			}
			// 左右動く
			chkRect.left = originRect.left + baseX;

			// 上、下半分を動く
			chkRect.top = originRect.top + baseX / 2;
			// Integer division truncates toward zero: baseX -41 moves left by 41 but top and
			// bottom by 20 each, so the height grows by 40.
			chkRect.bottom = originRect.bottom - baseX / 2;
		}
		else if ( flg == ( scaleRight | scaleTop | scaleBottom ) )
		{

			// 最小チェック MIN
			if ( originRect.right + baseX < originRect.left + minCut )
			{
				// Mirror of the left case: the right edge stays minCut from the left edge, and
				// positive moves are capped by max.
				baseX = originRect.left - originRect.right + minCut;
			}
			else
			{
				// 最大チェック MAX - base
				baseX = ( max < baseX ) ? max : baseX;
			}
			// 左右動く
			chkRect.right = originRect.right + baseX;

			// 上、下半分を動く
			chkRect.top = originRect.top - baseX / 2;
			chkRect.bottom = originRect.bottom + baseX / 2;
		}
		else if ( flg == ( scaleTop | scaleRight | scaleLeft ) )
		{

			// 最小チェック WARN - max
			if ( originRect.top + baseY > originRect.bottom - minCut )
			{
				// Vertical form of the left-drag case: top moves by baseY, and left and right each
				// move half of it.
				baseY = ( originRect.bottom - originRect.top - minCut );
			}
			else
			{
				// 最大チェック MAX - base
				baseY = ( max > baseY ) ? max : baseY;
			}
			// 上下動く
			chkRect.top = originRect.top + baseY;

			// 左右半分を動く
			chkRect.left = originRect.left + baseY / 2;
			chkRect.right = originRect.right - baseY / 2;
		}
		else if ( flg == ( scaleBottom | scaleRight | scaleLeft ) )
		{
			// 最小チェック WARN - min
			if ( originRect.bottom + baseY < originRect.top + minCut )
			{
				baseY = ( originRect.top - originRect.bottom + minCut );
			}
			else
			{
				// 最大チェック MAX - base
				baseY = ( max < baseY ) ? max : baseY;
			}
			// 上下動く
			chkRect.bottom = originRect.bottom + baseY;

			// 左右半分を動く
			chkRect.left = originRect.left - baseY / 2;
			chkRect.right = originRect.right + baseY / 2;
		}

		return chkRect;
	}

	/**
	 * Builds a timestamped JPEG path in the app's external cache share folder. It first deletes
	 * every regular file already there, while subfolders are kept.
	 */
	private static File createImageFile( Activity activity )
	{
		String tempPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		tempPath = String.format( "%s/Android/data/%s/cache/image/share/", tempPath, activity.getPackageName() );
		String tempName = "tmp_" + System.currentTimeMillis() + ".jpg";
		File tempBaseDir = new File( tempPath );

		// delete old temp files first
		if ( tempBaseDir.exists() )
		{
			File[] files = tempBaseDir.listFiles();
			for ( File f : files )
			{
				{
					// FIXME::時間でそれなりに消す
					if ( !f.isDirectory() )
						f.delete();
				}
			}
		}

		// If the folder cannot be made, writing the file in the caller throws an IOException and
		// the caller returns early.
		if ( !tempBaseDir.exists() )
			tempBaseDir.mkdirs();

		return new File( tempPath, tempName );
	}

	public static void sendShareImage( Activity activity, Bitmap bitmap, String shareText )
	{
		File file = createImageFile( activity );
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress( Bitmap.CompressFormat.JPEG, 100, bytes );

		// write bitmap into file
		try
		{
			file.createNewFile();
			FileOutputStream os = new FileOutputStream( file );
			try
			{
				os.write( bytes.toByteArray() );
			}
			finally
			{
				// close runs even when write throws, and an IOException from close reaches the
				// catch below.
				os.close();
			}
		}
		catch ( IOException e )
		{
			// A failed write is logged and no chooser is shown.
			e.printStackTrace();
			return;
		}

		// Through the app's FileProvider (res/xml/toolkit_file_paths.xml): Android 7 and newer refuse
		// a file: URI handed to another app.
		Uri uri = FileProvider.getUriForFile( activity, activity.getPackageName() + ".fileprovider", file );
		Intent intent = new Intent( android.content.Intent.ACTION_SEND );

		// shareText goes into both the text and the title extras, and the chooser lets the user
		// pick the receiving app.
		intent.setType( "image/jpeg" );
		intent.putExtra( android.content.Intent.EXTRA_STREAM, uri );
		intent.putExtra( android.content.Intent.EXTRA_TEXT, shareText );
		intent.putExtra( android.content.Intent.EXTRA_TITLE, shareText );

		activity.startActivity( Intent.createChooser( intent, "Share Image" ) );
	}

	public static void setProfileImage( final Activity activity, Bitmap bitmap )
	{
		File file = createImageFile( activity );
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress( Bitmap.CompressFormat.JPEG, 100, bytes );

		// write bitmap into file
		try
		{
			file.createNewFile();
			FileOutputStream os = new FileOutputStream( file );
			try
			{
				os.write( bytes.toByteArray() );
			}
			finally
			{
				os.close();
			}
		}
		catch ( IOException e )
		{
			e.printStackTrace();
			return;
		}

		// Turning the file into a file: URI and taking its path yields the absolute path that
		// addProfileImage receives.
		Uri uri = Uri.fromFile( file );

		String localPath = uri.getPath();

		ApiUtil.getIns().addProfileImage( localPath, new Api.IResponseListener()
		{
			@Override
			public void onError( ConnectState pCS, String pEC, String pED, Object pData )
			{
			}

			@Override
			public void onComplete( String pJson, Object pData )
			{
				// The event is posted to the UI thread, so changeuserprofileimage listeners run
				// there.
				activity.runOnUiThread( new Runnable()
				{
					@Override
					public void run()
					{
						EventManager.instance.dispatcher( "changeuserprofileimage" );
					}
				} );
			}
		} );
	}

	public static void downloadImage( Activity activity, Bitmap bitmap )
	{
		String tempPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String tempName;
		File file;

		// Saved images go to a Pictures/drasavia folder under a millisecond-stamped name; nothing
		// there is deleted first.
		tempPath += "/Pictures/drasavia";
		tempName = "drasavia_" + System.currentTimeMillis() + ".jpg";

		File tempBaseDir = new File( tempPath );

		if ( !tempBaseDir.exists() )
			tempBaseDir.mkdirs();

		file = new File( tempPath, tempName );

		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress( Bitmap.CompressFormat.JPEG, 100, bytes );

		// write bitmap into file
		try
		{
			file.createNewFile();
			FileOutputStream os = new FileOutputStream( file );
			try
			{
				os.write( bytes.toByteArray() );
			}
			finally
			{
				os.close();
			}

			// With a null activity the file is still written, but it is not registered with
			// MediaStore and no toast is shown.
			if ( activity != null )
			{
				// The row names the file by its _data path so the gallery can list it; a failed
				// write skips this and the toast, and only prints the stack trace.
				ContentValues image = new ContentValues();
				image.put( "datetaken", System.currentTimeMillis() );
				image.put( "mime_type", "image/jpeg" );
				image.put( "_data", file.getAbsolutePath() );
				activity.getContentResolver().insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image );

				ToastUtil.show( activity.getResources().getString( R.string.toast_image_cut_downlaod_complete ) );
			}
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
	}

	public static void setWallpaper( Activity activity, Bitmap bitmap )
	{
		WallpaperManager instance = WallpaperManager.getInstance( activity );
		try
		{
			// A failure is only printed, and the caller gets no result.
			instance.setBitmap( bitmap );
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
	}
}
