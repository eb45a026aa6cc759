/*
 * Shows a short-lived vertical scroll indicator. showAtPosition sizes the bar image and places it
 * from a scroll position, makes it visible, and queues a hide 200 ms later. Each call cancels the
 * pending hide first, so the bar stays up while calls keep coming and fades once they stop.
 */
package jp.drasavia.ui.detailview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tw.drasavia.R;

public class DetailScrollBar extends RelativeLayout{

    public DetailScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public DetailScrollBar(Context context) {
        super(context);
        this.initView();
    }

    private void initView(){
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.detail_scroll_bar_layout, this);
        this.barView = (ImageView) view.findViewById(R.id.scroll_bar_view);
    }

    private ImageView barView;
    private HideRunnable hideAction = new HideRunnable();

    /**
     * A zero top margin puts the bar back at the top of this layout.
     */
    public void resetMargins(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.barView.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        this.barView.setLayoutParams(params);
    }

    /**
     * The height is the integer quotient currentY / height, floored at 50. For example, 3000 / 20
     * gives 150, while 500 / 20 gives 25, which becomes 50.
     */
    public void updateHeight(int height, int currentY){
        int offset = currentY / height;

        if(offset <= 50){
        	this.barView.getLayoutParams().height = 50;
        }else{
        	this.barView.getLayoutParams().height = offset;
        }
    }

    public void showAtPosition(int currentY, int offsetLength, int height){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.barView.getLayoutParams();

        // Example: currentY 500, offsetLength 2000, height 800 gives a step of 0.25 and a top
        // margin of 200 px. The bar length is 2000 / 500 = 4, raised to the 50 px minimum.
        float step = (float)currentY / offsetLength;
        int offset = (int) (step * height);

        // A currentY of 0 skips the division and gives length 0, which the minimum then turns into
        // 50.
        int length = currentY == 0 ? 0 : offsetLength / currentY;

        if(length <= 50){
        	params.height = 50;
        }else{
        	params.height = length;
        }

        params.setMargins(0, offset, 0, 0);

        this.barView.setLayoutParams(params);

        this.barView.setVisibility(View.VISIBLE);

        // Removing the queued hide keeps at most one pending, so the 200 ms delay restarts from
        // the latest call.
        this.barView.removeCallbacks(hideAction);
        this.barView.postDelayed(hideAction, 200);
    }

    private class HideRunnable implements Runnable{
        public void run() {
            // Fades alpha from 1 to 0 over 500 ms and marks the bar invisible in the same step.
            AnimationSet animationSet = new AnimationSet(true);
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(500);
            animationSet.addAnimation(animation);

            DetailScrollBar.this.barView.setAnimation(animation);
            DetailScrollBar.this.barView.setVisibility(View.INVISIBLE);
        }
    }
}
