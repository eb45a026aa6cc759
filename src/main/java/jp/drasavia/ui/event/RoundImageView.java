/*
 * Draws the image clipped to a circle or a rounded rectangle by painting through a BitmapShader
 * instead of letting ImageView draw it. The shape code (0 circle, 1 rounded rectangle) and a
 * corner radius come from styled attributes. onSizeChanged stores the geometry for the current
 * shape, and onDraw rebuilds the shader from the current drawable on every pass before painting.
 * Shape and radius survive recreation in a Bundle that wraps ImageView's own saved state.
 */
package jp.drasavia.ui.event;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import tw.drasavia.ResourceIds;

public class RoundImageView extends ImageView {

    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();
    private BitmapShader shader;
    /**
     * Bounds for the rounded-rectangle shape, set only in onSizeChanged when type is 1.
     */
    private RectF rect;

    /**
     * Circle center coordinate and radius (half of size); size is the shorter view side. Both are
     * set only when type is not 1.
     */
    private int radius;
    private int size;
    /**
     * Corner radius in pixels; setBorderRadius converts its dp argument before storing it.
     */
    private int borderRadius;
    // 0: circle, 1: rounded rectangle
    private int type;

    public RoundImageView(Context context) {
        this(context, null);
    }
    
    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.RoundImageView);
        // index 0: border radius, index 1: round type
        borderRadius = typedArray.getDimensionPixelSize(0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics()));
        // type still holds its field default of 0 here, so the attribute is read with 0 (circle)
        // as the fallback.
        if(type == 1){
            type = typedArray.getInt(1, 1);
        }else{
            type = typedArray.getInt(1, 0);
        }
        typedArray.recycle();
    }

    /**
     * A BitmapDrawable's own bitmap is reused; any other drawable is rendered once into a new
     * ARGB_8888 bitmap at its intrinsic size (the view's size when it has none).
     */
    private Bitmap toBitmap(Drawable drawable) {
    	Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
        	bitmap = ((BitmapDrawable)drawable).getBitmap();
        }else{
        	int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, getWidth());
        	int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, getHeight());
        	bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        	Canvas canvas = new Canvas(bitmap);
        	drawable.setBounds(0, 0, width, height);
        	drawable.draw(canvas);
        }
        return bitmap;
    }

    private void updateShader() {
        Drawable drawable = getDrawable();
        if (null == drawable) {
            return;
        }

        Bitmap bitmap = toBitmap(drawable);
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = 1.0f;
        // Circle: scale so the bitmap's shorter side equals size. For example, size 200 and a
        // 100x400 bitmap give scale 2. With no translation, the circle shows the top-left 200x200
        // of the enlarged image.
        if(type == 0){
	        int bSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
	        scale = size * 1.0f / bSize;
	        
        }else if(type == 1){
        	// Rounded rectangle: the larger of the two axis ratios makes the bitmap cover the
        	// whole view. For example, a 300x200 view and a 150x150 bitmap give 2.0 and 1.33, so
        	// scale is 2 and the bottom 100 px fall outside the rect.
        	if(bitmap.getWidth()!=getWidth() || bitmap.getHeight()!=getHeight()){
        		float scaleX = getWidth() * 1.0f / bitmap.getWidth();
        		float scaleY = getHeight() * 1.0f / bitmap.getHeight();
        		scale = Math.max(scaleX, scaleY);
        	}
        }
        matrix.setScale(scale, scale);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
    }

    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	Log.e("TAG", "onDraw");
        if (getDrawable() == null) {
            return;
        }

        // The shader is rebuilt before each paint, so a newly set drawable shows on the next draw.
        updateShader();
        if(type == 1){
            canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);
        }else{
			canvas.drawCircle(radius, radius, radius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if(state instanceof Bundle){
			Bundle bundle = ((Bundle) state);
			super.onRestoreInstanceState(bundle.getParcelable("state_instance"));
			type = bundle.getInt("state_type");
			borderRadius = bundle.getInt("state_border_radius");
			
		}else{
			super.onRestoreInstanceState(state);
		}
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// Own fields are stored beside ImageView's state under the keys onRestoreInstanceState
		// reads back. The radius saved is already in pixels.
		bundle.putParcelable("state_instance", super.onSaveInstanceState());
		bundle.putInt("state_type", type);
		bundle.putInt("state_border_radius", borderRadius);
		return bundle;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(type == 1){
			rect = new RectF(0, 0, w, h);
		}else{
			size = Math.min(w, h);
			radius = size / 2;
		}
	}
    
	public void setBorderRadius(int borderRadius){
		// The argument is in dp, so 8 at density 2.0 becomes 16 px. The view redraws only when the
		// pixel value changes.
		int pxVal = dpToPx(borderRadius);
		if(this.borderRadius!= pxVal){
			this.borderRadius = pxVal;
			invalidate();
		}
	}
}
