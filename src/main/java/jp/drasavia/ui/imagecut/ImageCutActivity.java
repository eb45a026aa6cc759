/*
 * Lets the user cut a region out of a screenshot of another view, then save it, share it or set it
 * as a profile picture. launch copies the view's drawing cache into a static bitmap and starts the
 * activity, and onCreate shows that bitmap and fixes the screen orientation. A one-shot layout
 * listener works out where the bitmap sits on screen (imageRect and scale) and only then builds
 * the CropView overlay, because the overlay's mask is sized from imageRect. Touches on the overlay
 * move or resize cropRect in screen coordinates; getBitmap divides by scale to cut the matching
 * source pixels. The three mode flags isMaxMode and isFreeMode (plus isPortrait) are shared by the
 * activity, the buttons and the overlay.
 */
package jp.drasavia.ui.imagecut;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.drasavia.core.AppConfig;
import jp.drasavia.ui.common.dialog.DialogBuilder;
import jp.drasavia.util.DisplayUtil;
import jp.drasavia.util.DisplayUtil2;
import jp.drasavia.util.FacebookButtonBinder;
import jp.drasavia.util.ImageRecycler;
import jp.drasavia.util.Navigator;

import tw.drasavia.R;

/**
 * Outer activity that owns the static source bitmap, the screen mapping and the crop mode, all
 * read directly by its inner views.
 */
@SuppressLint("NewApi")
public class ImageCutActivity extends Activity implements OnClickListener
{
	/**
	 * Static so the snapshot taken in launch reaches the new activity. onDestroy recycles it,
	 * but for a configuration change.
	 */
	private static Bitmap sourceBitmap = null;
	/**
	 * Text handed to CropImageUtil.shareImage; only updated by launch when the snapshot succeeds.
	 */
	private static String shareText = "";

	/**
	 * Transparent overlay that draws the dimmed mask, frame and grid over the image and turns
	 * touches into changes of cropRect.
	 */
	class CropView extends ImageView implements OnTouchListener
	{
		/**
		 * Smallest crop side, in screen pixels, handed to the resize helpers.
		 */
		private final int minSize = 200;
		/**
		 * Crops with either side below this many source pixels are shared without the background
		 * strip and logo.
		 */
		private final int logoMinSize = 256;
		/**
		 * Live crop rectangle in the overlay's screen coordinates, kept inside imageRect by the
		 * touch code.
		 */
		public Rect cropRect = new Rect( 0,0,0,0 );
		/**
		 * Crop as it was when the current gesture began; each move applies its total offset to
		 * this snapshot, so rounding never builds up.
		 */
		private Rect lastCropRect = new Rect( 0,0,0,0 );
		private Point touchOrigin = null;

		private Bitmap maskBitmap = null;
		private Canvas maskCanvas = null;
		private Paint fillPaint = null;
		private Paint maskPaint = null;
		private Paint borderPaint = null;
		private Paint gridPaint = null;
		private Paint edgePaint = null;

		public CropView(Context context)
		{
			super(context);

			setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );

			// Mask covers exactly the displayed image, so imageRect must already be set before a
			// CropView is constructed.
			maskBitmap = Bitmap.createBitmap(
				imageRect.right - imageRect.left,
				imageRect.bottom - imageRect.top,
				Bitmap.Config.ARGB_8888
			);
			maskCanvas = new Canvas( maskBitmap );

			fillPaint = new Paint();

			maskPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
			maskPaint.setFilterBitmap(false);
			// DST_IN keeps what is already on the canvas only in proportion to the mask's alpha,
			// so the crop area, painted opaque, stays fully visible.
			maskPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.DST_IN ) );

			borderPaint = new Paint( Paint.ANTI_ALIAS_FLAG );;
			borderPaint.setStyle( Paint.Style.STROKE );
			borderPaint.setPathEffect( new CornerPathEffect( 2 ) );
			borderPaint.setStrokeWidth(5);
			borderPaint.setColor( Color.WHITE );

			gridPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
			gridPaint.setStyle( Paint.Style.STROKE );
			gridPaint.setStrokeWidth( 2 );
			gridPaint.setColor( Color.WHITE );
			gridPaint.setAlpha( 100 );

			edgePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
			edgePaint.setStyle( Paint.Style.STROKE );
			edgePaint.setPathEffect( new CornerPathEffect( 2 ) );
			edgePaint.setStrokeWidth( 5 );
			edgePaint.setColor( getResources().getColor( R.color.drasavia ) );

			setOnTouchListener( this );
		}
		
		/**
		 * Puts the crop back to the default for the current mode and makes it the gesture
		 * baseline.
		 */
		public void resetCrop()
		{
			if( isMaxMode )
			{
				cropRect = new Rect( imageRect );
			}
			else
			{
				int sz = 0;

				if( isPortrait )
				{
					sz = imageRect.right - imageRect.left;
					cropRect.left = imageRect.left;
					cropRect.right = imageRect.right;
					// Centres a square whose side is the image width: top is the midpoint of the
					// image minus half the side. With imageRect 90..991 wide (side 901) and
					// 0..1600 tall, top is (1600 - 901 + 0) / 2 = 349 and bottom 1250.
					cropRect.top = ( ( imageRect.bottom - sz ) + imageRect.top ) / 2;
					cropRect.bottom = cropRect.top + sz;
				}
				else
				{
					sz = imageRect.bottom - imageRect.top;
					cropRect.left = ( ( imageRect.right - sz ) + imageRect.left ) / 2;
					cropRect.right = cropRect.left + sz;
					cropRect.top = imageRect.top;
					cropRect.bottom = imageRect.bottom;
				}

				if( isFreeMode )
				{
					// Free mode insets the square by a tenth of its side on every edge, e.g. 90
					// pixels for a side of 901, leaving visible room to grab the edges.
					int szrect = sz / 10;
					cropRect.left += szrect;
					cropRect.right -= szrect;
					cropRect.top += szrect;
					cropRect.bottom -= szrect;
				}
			}
			lastCropRect = new Rect( cropRect );
			invalidate();
		}

		/**
		 * Cuts the crop out of the full-resolution source by mapping screen pixels back through 1
		 * / scale.
		 */
		public Bitmap getBitmap()
		{
			float mul = 1 / scale;

			// With scale 0.5, a crop starting 100 screen pixels right of imageRect.left starts at
			// source x 200.
			int l = (int)( ( cropRect.left - imageRect.left  ) * mul );
			int t = (int)( ( cropRect.top - imageRect.top  ) * mul );
			int w = (int)( ( cropRect.right - cropRect.left ) * mul );
			int h = (int)( ( cropRect.bottom - cropRect.top ) * mul );

			Bitmap ret = null;
			int ofs = 0;
			// Rounding can push the cut past the source edge; the larger overflow is taken off
			// both width and height, so a square crop stays square.
			if( ( w + l ) > sourceBitmap.getWidth() || ( h + t ) > sourceBitmap.getHeight() )
			{
				if( ( w + l - sourceBitmap.getWidth() ) > ( h + t - sourceBitmap.getHeight() ) )
				{
					ofs = w + l - sourceBitmap.getWidth();
				}
				else
				{
					ofs = h + t - sourceBitmap.getHeight();
				}
			}
			if( ofs > 0 )
			{
				w -= ofs;
				h -= ofs;
			}
			try
			{
				ret = Bitmap.createBitmap(
					sourceBitmap,
					l,
					t,
					w,
					h
				);
			}
			catch ( IllegalArgumentException e )
			{
				// Fallback when the rectangle is still invalid: the largest square from the
				// top-left corner, its side the shorter source dimension.
				int s =
						sourceBitmap.getWidth() > sourceBitmap.getHeight() ?
						sourceBitmap.getHeight() :
						sourceBitmap.getWidth();

				ret = Bitmap.createBitmap( sourceBitmap, 0, 0 , s, s );
			}

			return ret;
		}

		/**
		 * Returns the plain crop when it is small, otherwise a copy with a stretched background
		 * strip along the bottom and the logo in the bottom-right corner.
		 */
		public Bitmap getBitmapWithLogo()
		{
			Bitmap ret = getBitmap();
			int w = ret.getWidth();
			int h = ret.getHeight();
			if( w < logoMinSize || h < logoMinSize )
			{
				return ret;
			}

			Bitmap img = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
			Canvas c = new Canvas( img );
			c.drawBitmap( ret, 0, 0, null );

			Bitmap cbk = BitmapFactory.decodeResource( getResources(), R.drawable.crop_background );
			float ratio = (float)w / cbk.getWidth();
			Matrix matrix = new Matrix();
			// Scales only horizontally, so the strip spans the crop's full width and keeps the
			// drawable's own height.
			matrix.postScale( ratio, 1 );
			cbk = Bitmap.createBitmap(
				cbk,
				0,
				0, 
				cbk.getWidth(), 
				cbk.getHeight(),
				matrix,
				true
			);
			c.drawBitmap( cbk, 0, h - cbk.getHeight(), null );

			Bitmap logo = BitmapFactory.decodeResource( getResources(), R.drawable.crop_logo );
			// Logo sits 10 pixels in from the right and bottom edges.
			c.drawBitmap( logo, w - logo.getWidth() - 10, h - logo.getHeight() - 10, null );
			logo.recycle();

			return img;
		}

		/**
		 * Builds the profile preview from a fresh cut, so later edits to cropRect don't change it.
		 */
		public ProfilePreviewView getProfilePreview()
		{
			return new ProfilePreviewView( getApplicationContext(), getBitmap() );
		}

		@Override
		protected void onDraw( Canvas canvas )
		{
			super.onDraw( canvas );

			// Rebuilds the mask on each frame: fill it all with the dim colour, then paint the
			// crop area with fillPaint's default opaque black.
			maskBitmap.eraseColor( getContext().getResources().getColor( R.color.actionbar_default ) );
			maskCanvas.drawRect( 
				cropRect.left - imageRect.left, 
				cropRect.top - imageRect.top, 
				cropRect.right - imageRect.left, 
				cropRect.bottom - imageRect.top, 
				fillPaint 
			);

			// Mask is drawn at imageRect's origin because its own coordinates start at the image's
			// top-left corner.
			canvas.drawBitmap( maskBitmap, imageRect.left, imageRect.top, maskPaint );

			canvas.drawRect( cropRect, borderPaint );

			// Vertical and horizontal centre lines, drawn faint through gridPaint's alpha of 100.
			canvas.drawLine(
				( cropRect.right + cropRect.left ) / 2,
				cropRect.top,
				( cropRect.right + cropRect.left ) / 2,
				cropRect.bottom,
				gridPaint
			);
			canvas.drawLine(
				cropRect.left,
				( cropRect.bottom + cropRect.top ) / 2,
				cropRect.right,
				( cropRect.bottom + cropRect.top ) / 2,
				gridPaint
			);

			// Only the edges being dragged get the accent colour; with dragEdges at 0 nothing is
			// highlighted.
			if( ( dragEdges & leftFlag ) > 0 )
			{
				canvas.drawLine( 
					cropRect.left,
					cropRect.top,
					cropRect.left,
					cropRect.bottom,
					edgePaint
				);
			}
			if( ( dragEdges & rightFlag ) > 0 )
			{
				canvas.drawLine( 
					cropRect.right,
					cropRect.top,
					cropRect.right,
					cropRect.bottom,
					edgePaint
				);
			}
			if( ( dragEdges & topFlag ) > 0 )
			{
				canvas.drawLine( 
					cropRect.left,
					cropRect.top,
					cropRect.right,
					cropRect.top,
					edgePaint
				);
			}
			if( ( dragEdges & bottomFlag ) > 0 )
			{
				canvas.drawLine( 
					cropRect.left,
					cropRect.bottom,
					cropRect.right,
					cropRect.bottom,
					edgePaint
				);
			}
		}

		/**
		 * True when the gesture began away from every edge and drags the whole rectangle.
		 */
		private boolean isMoving = false;
		private int dragEdges = 0;
		/**
		 * Single-bit flags, ORed together so one touch can hold up to two edges in free mode or
		 * three in fixed mode.
		 */
		private int leftFlag = 0x02;
		private int topFlag = 0x04;
		private int rightFlag = 0x08;
		private int bottomFlag = 0x10;
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			switch( event.getAction() )
			{
			case MotionEvent.ACTION_DOWN:
				// Remembers where the finger went down; every later move is measured from this
				// point.
				touchOrigin = new Point( Float.valueOf( event.getX() ).intValue(), Float.valueOf( event.getY() ).intValue() );
				
				//左右
				if( Math.abs( cropRect.right - touchOrigin.x ) < 100 && touchOrigin.y > cropRect.top && touchOrigin.y < cropRect.bottom )
				{
					// An edge counts as grabbed within 100 pixels of it and inside the crop's span
					// on the other axis; right is tested before left, and bottom before top, when
					// both are in range.
					dragEdges = rightFlag;
				}
				else if( Math.abs( cropRect.left - touchOrigin.x ) < 100 && touchOrigin.y > cropRect.top && touchOrigin.y < cropRect.bottom )
				{
					dragEdges = leftFlag;
				}
				//上下
				if( Math.abs( cropRect.bottom - touchOrigin.y ) < 100 && touchOrigin.x > cropRect.left && touchOrigin.x < cropRect.right )
				{
					dragEdges |= bottomFlag;
				}
				else if( Math.abs( cropRect.top - touchOrigin.y ) < 100 && touchOrigin.x > cropRect.left && touchOrigin.x < cropRect.right )
				{
					dragEdges |= topFlag;
				}
				
				//自由モード以外
				if( ! isFreeMode )
				{
					if( dragEdges == rightFlag || dragEdges == leftFlag )
					{
						dragEdges |= topFlag;
						dragEdges |= bottomFlag;
					}
					else if( dragEdges == bottomFlag || dragEdges == topFlag )
					{
						dragEdges |= rightFlag;
						dragEdges |= leftFlag;
					}
				}
				
				
				// No edge hit means the touch moves the rectangle instead of resizing it.
				isMoving = dragEdges == 0;

				if( isMaxMode )
				{
					if( isMoving )
					{
						// In max mode a move can't shift a crop that fills the image, so the
						// gesture is declined and no further events for it reach this listener.
						return false;
					}
					else
					{
						// Grabbing an edge in max mode drops into free mode; the buttons are
						// refreshed without resetting the crop.
						isMaxMode = false;
						isFreeMode = true;
						updateSelection( false );
					}
				}
				
				// Returns before invalidate, so edge highlighting first shows on the next move.
				return true;
				
			case MotionEvent.ACTION_UP:
				isMoving = false;
				// Commits the result as the baseline for the next gesture.
				lastCropRect = new Rect( cropRect );
				dragEdges = 0;
				break;

			case MotionEvent.ACTION_MOVE:
				int dx = (int)( event.getX() - touchOrigin.x );
				int dy = (int)( event.getY() - touchOrigin.y );
				int w = lastCropRect.right - lastCropRect.left;
				int h = lastCropRect.bottom - lastCropRect.top;
				
				if( isMoving )
				{
					// Moving clamps against the image bounds on each axis separately while w and h
					// are kept, so the size never changes during a move.
					if( dx > 0 && lastCropRect.right + dx > imageRect.right )
					{
						cropRect.left = imageRect.right - w;
					}
					else if( dx < 0 && lastCropRect.left + dx < imageRect.left )
					{
						cropRect.left = imageRect.left;
					}
					else
					{
						cropRect.left = lastCropRect.left + dx;
					}
					cropRect.right = w + cropRect.left;
					
					if( dy > 0 && lastCropRect.bottom + dy > imageRect.bottom )
					{
						cropRect.top = imageRect.bottom - h;
					}
					else if( dy < 0 && lastCropRect.top + dy < imageRect.top )
					{
						cropRect.top = imageRect.top;
					}
					else
					{
						cropRect.top = lastCropRect.top + dy;
					}
					cropRect.bottom = h + cropRect.top;
				}
				else
				{
					if( isFreeMode )
					{
						cropRect = CropImageUtil.resizeFree( minSize, imageRect, cropRect, lastCropRect, dx, dy, dragEdges );
						// A free resize that ends exactly on imageRect switches into max mode, and
						// leaving it switches back; only the button icons change, never the crop.
						if( imageRect.equals( cropRect ) && !isMaxMode )
						{
							isMaxMode = true;
							updateSelection( false );
						}
						else if( !imageRect.equals( cropRect ) && isMaxMode )
						{
							isMaxMode = false;
							updateSelection( false );
						}
					}
					else
					{
						cropRect = CropImageUtil.resizeFixedRatio( minSize, imageRect, cropRect, lastCropRect, dx, dy, dragEdges );
					}
				}
				break;
			}
			invalidate();
			return false;
		}
	}
	
	/**
	 * Lets the user choose a square from a non-square crop by scrolling a preview whose short side
	 * is fixed.
	 */
	public class ProfilePreviewView extends RelativeLayout
	{
		private ImageView previewImage = null;
		private ImageView helpView = null;
		private ScrollView verticalScroll;
		private HorizontalScrollView horizontalScroll;
		private RelativeLayout container;
		private Bitmap bitmap = null;
		
		public ProfilePreviewView( Context context, Bitmap bitmap )
		{
			super(context);
			View v = ( (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ).inflate( R.layout.image_cut_profile_edit, this );
			this.bitmap = bitmap;
			
			verticalScroll = (ScrollView)v.findViewById( R.id.profile_cut_scrollview );
			horizontalScroll = (HorizontalScrollView)v.findViewById( R.id.profile_cut_horizonview );
			container = (RelativeLayout)v.findViewById( R.id.profile_cut_relativeview );
			helpView = (ImageView)v.findViewById( R.id.profile_cut_helpview );
			
			previewImage = new ImageView( context );
			previewImage.setScaleType( ImageView.ScaleType.FIT_CENTER );
			
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Bitmap wkbmp = null;
			
			// Preview short side defaults to 180dp, replaced by the profile_preview_size dimension
			// when that resource exists.
			int size = DisplayUtil.dpToPx( 180,context );
			try
			{
				size = (int)context.getResources().getDimension( R.dimen.profile_preview_size );
			}
			catch( Resources.NotFoundException e ){}
			
			if( w == h )
			{
				wkbmp = Bitmap.createScaledBitmap( bitmap, size, size, false );
				container.addView( previewImage );
				helpView.setVisibility( View.GONE );
			}
			else if( w < h )
			{
				// Tall crop: width becomes size and height keeps the ratio, e.g. 400x600 with size
				// 360 gives 360x540 in the vertical scroller.
				wkbmp = Bitmap.createScaledBitmap( bitmap, size, h * size / w, false );
				verticalScroll.addView( previewImage );
				helpView.setImageResource( R.drawable.image_cut_profile_help_h );
				helpView.setVisibility( View.VISIBLE );
			}
			else
			{
				wkbmp = Bitmap.createScaledBitmap( bitmap, w * size / h, size, false );
				horizontalScroll.addView( previewImage );
				helpView.setImageResource( R.drawable.image_cut_profile_help_w );
				helpView.setVisibility( View.VISIBLE );
			}
			
			// Help hint stays fully visible for one second, fades over 500 ms, then is hidden at
			// the end of the animation.
			AlphaAnimation alphaAnimation = new AlphaAnimation( 1, 0 );
			alphaAnimation.setDuration( 500 );
			alphaAnimation.setStartOffset( 1000 );
			alphaAnimation.setInterpolator( new AccelerateInterpolator( 1 ) );
			alphaAnimation.setAnimationListener( new Animation.AnimationListener()
			{
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation)
				{
					helpView.setVisibility( View.GONE );
				}
			});
			helpView.startAnimation( alphaAnimation );
			
			previewImage.setImageBitmap( wkbmp );
		}

		/**
		 * Returns the square that matches the current scroll position, or the bitmap itself when
		 * it is already square.
		 */
		public Bitmap getBitmap()
		{
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			if( w == h )
			{
				return bitmap;
			}

			Bitmap ret = null;
			int x = 0;
			int y = 0;
			if( w < h )
			{
				// Turns the scroll offset back into source pixels: with h 600, a measured height
				// of 540 and scrollY 90, y is 90 * 600 / 540 = 100; y is then clamped so a w-sided
				// square fits.
				y = verticalScroll.getScrollY() * h / previewImage.getMeasuredHeight();
				if( y + w > h )
				{
					y = h - w;
				}
				h = w;
			}
			else
			{
				x = horizontalScroll.getScrollX() * w / previewImage.getMeasuredWidth();
				if( x + h > w )
				{
					x = w - h;
				}
				w = h;
			}

			try
			{
				ret = Bitmap.createBitmap(
					bitmap,
					x,
					y,
					w,
					h
				);
			}
			catch ( IllegalArgumentException e )
			{
				// Same top-left square fallback as CropView.getBitmap when the computed square is
				// invalid.
				int s =
						bitmap.getWidth() > bitmap.getHeight() ?
						bitmap.getHeight() :
						bitmap.getWidth();

				ret = Bitmap.createBitmap( bitmap, 0, 0 , s, s );
			}

			return ret;
		}
				
	}

	private RelativeLayout cropLayout = null;
	private LinearLayout buttonLayout = null;
	private ImageView cutImageView = null;
	private CropView cropView = null;
	/**
	 * Screen pixels per source pixel, from fitting the source height to the image view's height.
	 */
	private float scale = 1;
	/**
	 * On-screen bounds of the displayed source, set by layoutListener before CropView is built.
	 */
	private Rect imageRect = new Rect( 0, 0, 0, 0 );

	private boolean isPortrait = true;
	private boolean isMaxMode = false;
	/**
	 * Modes: max fills the whole image; free resizes edges on their own; both false means the
	 * fixed-ratio square.
	 */
	private boolean isFreeMode = true;
	
	private ImageView closeButton;
	private TextView shareButton;
	private TextView profileButton;
	private ImageView rectButton;
	private ImageView maxButton;
	private ImageView freeButton;
	
	/**
	 * Copies the view's current drawing cache into the static bitmap; if that throws a
	 * NullPointerException nothing is stored and the activity is not started.
	 */
	public static void launch( Activity activity, View backView, String shareText )
	{
		try
		{
			backView.setDrawingCacheEnabled( true );
			sourceBitmap = Bitmap.createBitmap( backView.getDrawingCache() );
			backView.setDrawingCacheEnabled( false );

			ImageCutActivity.shareText = shareText;
		}
		catch ( NullPointerException e )
		{
		}

		if( sourceBitmap != null )
		{
			activity.startActivity( new Intent( activity, ImageCutActivity.class ) );
		}
	}
	
	/**
	 * Refreshes the three mode icons from the flags; passing true also resets the crop for the new
	 * mode.
	 */
	private void updateSelection( boolean isAll )
	{
		// The rect icon is only shown as selected when neither max nor free is set.
		rectButton.setImageDrawable(
			( ( isMaxMode | isFreeMode ) ? getResources().getDrawable( R.drawable.image_cut_sel_rect ) : getResources().getDrawable( R.drawable.image_cut_sel_rect_on ) )
		);
		freeButton.setImageDrawable(
			( !isMaxMode && isFreeMode ? getResources().getDrawable( R.drawable.image_cut_sel_free_on ) : getResources().getDrawable( R.drawable.image_cut_sel_free ) )
		);
		maxButton.setImageDrawable(
			( isMaxMode ? getResources().getDrawable( R.drawable.image_cut_sel_max_on ) : getResources().getDrawable( R.drawable.image_cut_sel_max ) )
		);
		if( isAll )
		{
			cropView.resetCrop();
		}
	}

	@Override
	public void finish()
	{
		super.finish();
		// Turns off the closing animation, matching the zero transition set in onCreate.
		overridePendingTransition( 0,0 );
	}
	
	@Override
	public void onClick(final View v)
	{
		if( v == closeButton )
		{
			finish();
		}
		else if( v == rectButton )
		{
			isMaxMode = false;
			isFreeMode = false;
			updateSelection(true);
		}
		else if( v == freeButton )
		{
			isMaxMode = false;
			isFreeMode = true;
			updateSelection(true);
		}
		else if( v == maxButton )
		{
			// isFreeMode is left unchanged, so leaving max mode by dragging an edge always lands
			// in free mode.
			isMaxMode = true;
			updateSelection(true);
		}
		else if( v == shareButton )
		{
			try
			{
				// Errors, including running out of memory while building the image, are swallowed,
				// so the dialog just doesn't appear.
				final Bitmap bitmap = cropView.getBitmapWithLogo();
				
				DialogBuilder.create( this )
				.setImage( bitmap )
				.setTitle( R.string.iamgecut_popup_title_select )
				.setButtons( R.string.iamgecut_popup_button_download, new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						CropImageUtil.saveImage( ImageCutActivity.this, bitmap );
					}
				},
				R.string.iamgecut_popup_button_share, new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						CropImageUtil.shareImage( ImageCutActivity.this, bitmap, ImageCutActivity.shareText );
					}
				}).show();
			}
			catch( OutOfMemoryError e ){}
			catch( Exception e ){}
		}
		else if( v == profileButton )
		{
			if( AppConfig.isLogin )
			{
				try
				{
					final ProfilePreviewView preview = cropView.getProfilePreview();
					
					//ダイアログ表示
					DialogBuilder.create( this )
					.setView( preview )
					.setTitle( R.string.iamgecut_popup_title_profile )
					.setButton( R.string.iamgecut_popup_button_profile, new OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							// Login is checked again when the button is pressed, since it can
							// change while the dialog is open.
							if( AppConfig.isLogin )
							{
								CropImageUtil.setProfileImage( ImageCutActivity.this, preview.getBitmap() );
							}
							else
							{
								Navigator.startLogin( ImageCutActivity.this, 0 );
							}
						}
					} )
					.setCancelable( false )
					.show();
				}
				catch( OutOfMemoryError e ){}
				catch( Exception e ){}
			}
			else
			{
				// Not logged in: goes to login instead of showing the preview.
				Navigator.startLogin( this, 1 );
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		overridePendingTransition( 0,0 );

		// Without a snapshot, no layout is set and the activity shows nothing.
		if( sourceBitmap != null )
		{
			// Orientation follows the current display shape unless forcePortrait is set, and is
			// requested explicitly so it stays fixed while cropping.
			isPortrait = DisplayUtil2.getDisplayWidth( getApplicationContext() ) < ( DisplayUtil2.getDisplayHeight( getApplicationContext() ) );
			if( AppConfig.forcePortrait )
			{
				isPortrait = true;
			}

			if( isPortrait )
			{
				this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
			}
			else
			{
				this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
			}

			setContentView( R.layout.image_cut_activity );
			
			buttonLayout = (LinearLayout)findViewById( R.id.imagecut_btn_layout );
			cropLayout = (RelativeLayout)findViewById( R.id.imagecut_layout );
			cutImageView = (ImageView)findViewById( R.id.imagecut_imageview );
			
			closeButton = (ImageView)this.findViewById( R.id.imagecut_btn_close );
			shareButton = (TextView)this.findViewById( R.id.imagecut_btn_share );
			profileButton = (TextView)this.findViewById( R.id.imagecut_btn_profile );
			
			rectButton = (ImageView)findViewById( R.id.imagecut_btn_sel_rect );
			maxButton = (ImageView)findViewById( R.id.imagecut_btn_sel_max );
			freeButton = (ImageView)findViewById( R.id.imagecut_btn_sel_free );
			FacebookButtonBinder.bind( this, closeButton, shareButton, profileButton, rectButton, maxButton, freeButton );
			
			cutImageView.setImageBitmap( sourceBitmap );

			// Sizes are only known after layout, so the crop setup waits for the first layout
			// pass.
			cutImageView.getViewTreeObserver().addOnGlobalLayoutListener( layoutListener );
		}
	}

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
	{
		public void onGlobalLayout()
		{
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
			{
				// Removes itself first so the setup runs only once; the older method name is
				// needed before Jelly Bean.
				cutImageView.getViewTreeObserver().removeOnGlobalLayoutListener( this );
			}
			else
			{
				cutImageView.getViewTreeObserver().removeGlobalOnLayoutListener( this );
			}

			// Fits by height: a 1080x1920 source in a 1600-pixel-tall view gives scale 0.8333.
			scale =
				(float)cutImageView.getHeight() /
				sourceBitmap.getHeight();

			// Width and left edge of the image on screen: continuing the example, right is 900,
			// left is (1080 - 900) / 2 = 90, and right becomes 900 + 90 + 1 = 991.
			imageRect.right = (int)( sourceBitmap.getWidth() * scale );
			imageRect.left = ( sourceBitmap.getWidth() - imageRect.right ) / 2;
			imageRect.right = imageRect.right + imageRect.left + 1; //1 誤差を補正
			imageRect.top = cutImageView.getTop();
			imageRect.bottom = cutImageView.getHeight() + cutImageView.getTop();

			// Built only now because its mask bitmap is sized from the imageRect just computed.
			cropView = new CropView( ImageCutActivity.this );
			cropLayout.addView( cropView );
			
			// Sets the icons and places the first crop for the starting mode.
			updateSelection(true);
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Recreated for a configuration change, such as its orientation request: the new
		// activity shows the same static bitmap, so nothing is recycled.
		if( isChangingConfigurations() )
		{
			return;
		}
		ImageRecycler.recycle( cutImageView );
		if( cropView != null )
		{
			ImageRecycler.recycle( cropView.maskBitmap );
			ImageRecycler.recycle( cropView );
		}
		// The shared static bitmap is recycled and cleared, so each launch must supply a fresh one.
		ImageRecycler.recycle( sourceBitmap );
		sourceBitmap = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

}
