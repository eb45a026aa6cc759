/*
 * Builds a full-screen overlay that shows an optional image, a title, a two-line message and an
 * action/close button pair over a gradient backdrop, laid out differently in portrait and
 * landscape. The outer view owns two inner layouts: MessageLayout stacks the image, title and
 * message, and ButtonLayout places the two buttons. Each inner layout recomputes its own layout
 * params in updateLayout(orientation), and the outer updateLayout drives both and places the
 * buttons below the message block. A relayout runs at construction, after every image change, and
 * from a global layout listener whenever the orientation flips. show() and hide() fade the
 * backdrop in and out; hide() detaches the view from the given WindowManager when the fade ends.
 */
package com.veldetix.sdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldetix.sdk.util.AFResourceUtil;
import com.veldetix.sdk.util.converter.DpToPx;

public class AFImagePushView extends RelativeLayout {

    /**
     * Per instance, so each layout listener compares against the orientation its own view last
     * laid out.
     */
    private int currentOrientation;
    /**
     * Shared by all instances and advanced twice per instance, so the message and button layouts
     * of different overlays never get the same id; the button layout's BELOW rule finds the
     * message layout by this id.
     */
    private static int viewIdBase = 30000;

    private RelativeLayout bgLayout = null;
    private RelativeLayout frameLayout = null;
    private MessageLayout msgLayout = null;
    private ButtonLayout btnLayout = null;
    private ImageView bgImageView = null;
    /**
     * Either 1.0 or 0.85, set once in the constructor and passed into every DpToPx.convert call
     * here and in both inner classes.
     */
    private Float screenRate = 1.0f;

    public AFImagePushView(Context context) {
        super(context);

        // 画面サイズを元に、比率を求めます。
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        // DENSITY_XHIGH is 320 dpi. For example, a 240 dpi screen gets 0.85, while screens at 320
        // dpi or more keep 1.0.
        if (densityDpi < DisplayMetrics.DENSITY_XHIGH) {
            this.screenRate = 0.85f;
        }

        // 背景色をTransparentに設定
        this.setBackgroundColor(Color.TRANSPARENT);

        // 背景レイアウト
        bgLayout = new RelativeLayout(context);
        bgLayout.setBackgroundColor(Color.TRANSPARENT);   // 背景色をTransparentに
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);    // 横中寄せ
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);  // 縦中寄せ
        // Hierarchy: this view, then the full-size bgLayout, which holds the full-size gradient
        // image view and the centered, wrap-content frameLayout, which in turn holds msgLayout at
        // the top and btnLayout below it.
        this.addView(bgLayout, rlp);

        // 背景設定用のイメージビュー
        bgImageView = new ImageView(context);
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);    // 縦中央寄せ
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);  // 横中央寄せ
        // Added before frameLayout, so the gradient draws behind the text and buttons.
        bgLayout.addView(bgImageView, rlp);

        // タイトル、メッセージ、ボタンを囲むレイアウト
        frameLayout = new RelativeLayout(context);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);   // 背景色をTransparentに
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);    // 横中寄せ
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);  // 縦中寄せ
        bgLayout.addView(frameLayout, rlp);

        // タイトル、メッセージ、ボタンを登録
        // タイトル、メッセージレイアウト
        msgLayout = new MessageLayout(context);
        msgLayout.setBackgroundColor(Color.TRANSPARENT);   // 背景色をTransparentに
        msgLayout.setId(viewIdBase++);
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        frameLayout.addView(msgLayout, rlp);

        // ボタンレイアウト
        btnLayout = new ButtonLayout(context);
        btnLayout.setBackgroundColor(Color.TRANSPARENT);   // 背景色をTransparentに
        btnLayout.setId(viewIdBase++);
        // Added without layout params; updateLayout() assigns them just below.
        frameLayout.addView(btnLayout);

        // レイアウトを更新
        updateLayout();

        // Runs on every layout pass and is never removed. The current orientation is compared with
        // this view's last orientation, so the full relayout only happens when it has flipped.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int orientation = getContext().getResources().getConfiguration().orientation;
                if (currentOrientation != orientation) {
                    updateLayout();
                }
                currentOrientation = orientation;
            }
        });
    }

    /**
     * Returns a new drawable on each call. Any orientation other than portrait, including
     * undefined, gets the left-to-right gradient, and the zero radius keeps the corners square.
     */
    private Drawable createGradient(int orientation) {

        GradientDrawable.Orientation go;
        // 縦向きの場合
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            go = GradientDrawable.Orientation.TOP_BOTTOM;
        } else {
            go = GradientDrawable.Orientation.LEFT_RIGHT;
        }
        GradientDrawable gd = new GradientDrawable(go, new int[]{0x80000000, 0xFF000000, 0xFF000000, 0x80000000});
        gd.setCornerRadius(0);
        return gd;
    }

    /**
     * Rebuilds every orientation-dependent size and rule: the backdrop gradient, the message
     * block, the button row's gap below it, and the buttons. It is safe to call repeatedly because
     * each call replaces the layout params rather than adding to them.
     */
    private void updateLayout() {
        Context aContext = this.getContext();
        int orientation = aContext.getResources().getConfiguration().orientation;
        currentOrientation = orientation;
        // 背景画像
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Set as the image view's background, so it stretches to the full-size view.
            bgImageView.setBackground(createGradient(orientation));
        } else {
            bgImageView.setBackgroundDrawable(createGradient(orientation));
        }

        msgLayout.updateLayout(orientation);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.addRule(RelativeLayout.BELOW, msgLayout.getId());
        // Gap between message block and buttons: 20 dp in portrait, 14 dp otherwise, both
        // converted with screenRate.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            rlp.topMargin = DpToPx.convert(20f, screenRate, aContext);   // 画面サイズ比で換算
        } else {
            rlp.topMargin = DpToPx.convert(14f, screenRate, aContext);   // 画面サイズ比で換算
        }
        btnLayout.setLayoutParams(rlp);
        btnLayout.updateLayout(orientation);
    }

    /**
     * Fades bgLayout from opaque to transparent over 300 ms. wm must be the WindowManager this
     * view was added to.
     */
    public void hide(final WindowManager wm) {
        Animation anm = new AlphaAnimation(1.0f, 0.0f);        // (開始α値, 終了α値)
        anm.setDuration(300);        // 0.3秒で消去
        anm.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal waits for onAnimationEnd, so the view stays attached for the whole fade.
                wm.removeView(AFImagePushView.this);
            }
        });
        // Only bgLayout is animated. It holds all visible content, while the root itself is
        // transparent.
        bgLayout.startAnimation(anm);
    }

    public void setActionTitle(String title) {
        btnLayout.setActionTitle(title);
    }

    public void setActonOnClickListener(View.OnClickListener listener) {
        btnLayout.setActonOnClickListener(listener);
    }

    /**
     * bgLayout fills the view, so taps that no button handles reach this listener.
     */
    public void setBackgroundOnClickListener(View.OnClickListener listener) {
        bgLayout.setOnClickListener(listener);
    }

    public void setCloseOnClickListener(View.OnClickListener listener) {
        btnLayout.setCloseOnClickListener(listener);
    }

    public void setCloseTitle(String title) {
        btnLayout.setCloseTitle(title);
    }

    //
    // Setter Methods
    //
    public void setImage(int resId) {
        msgLayout.setImage(resId);
        // Relayout right away so the new image is rescaled and its view resized; the image view
        // starts at 0×0.
        updateLayout();
    }

    public void setImage(Bitmap bitmap) {
        msgLayout.setImage(bitmap);
        updateLayout();
    }

    public void setImage(Drawable drawable) {
        msgLayout.setImage(drawable);
        updateLayout();
    }

    /**
     * Changes text only; the text views keep their fixed widths and line counts, so no relayout is
     * triggered.
     */
    public void setMessage(String message) {
        msgLayout.setMessage(message);
    }

    public void setTitle(String title) {
        msgLayout.setTitle(title);
    }

    /**
     * Fades bgLayout in over 400 ms. The sound and the vibration fire when the fade starts, not
     * when it ends; a null soundUri means no sound.
     */
    public void show(final Uri soundUri, final boolean isVibrated) {
        // アニメーションの作成
        Animation anm = new AlphaAnimation(0.0f, 1.0f);        // (開始α値, 終了α値)
        anm.setDuration(400);        // 0.4秒で表示
        anm.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // サウンドを鳴動
                if (soundUri != null) {
                    // Any failure (bad URI, prepare error) is swallowed, so the overlay still
                    // shows silently. The player is released after playback completes, or on failure.
                    MediaPlayer mp = null;
                    try {
                        mp = new MediaPlayer();
                        mp.setDataSource(getContext(), soundUri);
                        // The stream type is set before prepare() so it takes effect for this
                        // playback.
                        mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                        mp.prepare();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // The listener's own parameter is the same player, so it is
                                // released once playback finishes.
                                mp.release();
                            }
                        });
                        mp.start();
                    } catch (Exception e) {
                        // Release the player that could not start.
                        if (mp != null) {
                            mp.release();
                        }
                    }
                }

                // バイブレーション
                if (isVibrated) {
                    try {
                        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        // Vibrates for 500 ms. Any exception, including a null service, is ignored
                        // so the overlay still shows.
                        vibrator.vibrate(500);
                    } catch (Exception e) {
                        // 何もしない。
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        bgLayout.startAnimation(anm);
    }

    /**
     * Holds the action and close buttons at one shared size, stacked with the action button on top
     * in portrait, and side by side with close on the left in landscape.
     */
    private class ButtonLayout extends RelativeLayout {

        private Button closeButton = null;
        private Button actionButton = null;

        /**
         * Per-instance ids 20000 and 20001; they only need to be unique inside this layout for its
         * BELOW and RIGHT_OF rules.
         */
        private int viewBase = 20000;

        public ButtonLayout(Context context) {
            super(context);

            Float rate;
            // Text scale: at screenRate 0.85 the rate is 0.765, so the text is 19 × 0.765 ≈ 14.5
            // dip; at 1.0 it stays 19 dip.
            if (screenRate != 1f) {
                rate = screenRate * 0.9f;
            } else {
                rate = screenRate;
            }

            actionButton = new Button(context);
            actionButton.setId(viewBase++);

            closeButton = new Button(context);
            closeButton.setId(viewBase++);

            {
                {
                    actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19 * rate);
                    actionButton.setTextColor(Color.WHITE);

                    StateListDrawable sld = new StateListDrawable();
                    // StateListDrawable uses the first state that matches, so the pressed entry
                    // must come before WILD_CARD, which matches every state.
                    sld.addState(new int[]{android.R.attr.state_pressed}, AFResourceUtil.getDrawableFromAsset(context, "fresca_push_btn_s.png"));
                    sld.addState(StateSet.WILD_CARD, AFResourceUtil.getDrawableFromAsset(context, "fresca_push_btn_f.png"));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        actionButton.setBackground(sld);
                    } else {
                        actionButton.setBackgroundDrawable(sld);
                    }
                    addView(actionButton);
                }
                {
                    closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19 * rate);
                    closeButton.setTextColor(Color.WHITE);

                    StateListDrawable sld = new StateListDrawable();
                    sld.addState(new int[]{android.R.attr.state_pressed}, AFResourceUtil.getDrawableFromAsset(context, "fresca_push_btn_s.png"));
                    // Same pressed image as the action button, but a different asset for the
                    // default state.
                    sld.addState(StateSet.WILD_CARD, AFResourceUtil.getDrawableFromAsset(context, "fresca_push_btn_d.png"));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        closeButton.setBackground(sld);
                    } else {
                        closeButton.setBackgroundDrawable(sld);
                    }
                    addView(closeButton);
                }
            }
        }

        public void setActionTitle(String title) {
            actionButton.setText(title);
        }

        public void setActonOnClickListener(View.OnClickListener listener) {
            actionButton.setOnClickListener(listener);
        }

        public void setCloseOnClickListener(View.OnClickListener listener) {
            closeButton.setOnClickListener(listener);
        }

        public void setCloseTitle(String title) {
            closeButton.setText(title);
        }

        /**
         * Both buttons are 185×41 dp converted with screenRate. Portrait centers both and puts
         * close 3 dp below action; otherwise close sits at the left edge and action is placed to
         * its right.
         */
        public void updateLayout(int orientation) {
            Context aContext = this.getContext();
            int width = DpToPx.convert(185f, screenRate, aContext);   // 画面サイズ比で換算
            int height = DpToPx.convert(41f, screenRate, aContext);   // 画面サイズ比で換算

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            actionButton.setLayoutParams(rlp);

            rlp = new RelativeLayout.LayoutParams(width, height);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rlp.addRule(RelativeLayout.BELOW, actionButton.getId());
                rlp.topMargin = DpToPx.convert(3f, screenRate, aContext);     // 画面サイズ比で換算
            } else {
                // No position rule here, so the close button sits at the layout's top-left.
                rlp.rightMargin = DpToPx.convert(6f, screenRate, aContext);    // 画面サイズ比で換算
            }
            closeButton.setLayoutParams(rlp);

            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                // Replaces the params given to the action button above, so in landscape it follows
                // the close button instead of sitting at the top-left with it.
                rlp = new RelativeLayout.LayoutParams(width, height);
                rlp.addRule(RelativeLayout.RIGHT_OF, closeButton.getId());
                rlp.rightMargin = DpToPx.convert(6f, screenRate, aContext);  // 画面サイズ比で換算
                actionButton.setLayoutParams(rlp);
            }
        }
    }

    /**
     * Stacks the image, then the title below it, then the message below the title, all centered
     * horizontally.
     */
    private class MessageLayout extends RelativeLayout {

        private ImageView imageView = null;
        private TextView titleTextView = null;
        private TextView messageTextView = null;

        /**
         * Per-instance ids 10000 to 10002, used by the BELOW rules in updateLayout.
         */
        private int viewBase = 10000;

        @SuppressWarnings("deprecation")
        public MessageLayout(Context context) {
            super(context);

            {
                imageView = new ImageView(context);
                imageView.setId(viewBase++);
                // Starts at 0×0, so the image takes no space until scaleImage sizes it from a
                // bitmap; a non-bitmap drawable leaves it at 0×0.
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(0, 0);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);    // 横中寄せ
                imageView.setLayoutParams(rlp);
                imageView.setBackgroundColor(Color.TRANSPARENT);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                addView(imageView);
            }

            // Fixed at 1, so title and message sizes are 20 and 15 dip whatever screenRate is.
            Float rate = 1f;

            {
                titleTextView = new TextView(context);
                titleTextView.setId(viewBase++);
                titleTextView.setTextColor(0xFFFFFF99);   // ARGB
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20 * rate);
                titleTextView.setLines(1);
                titleTextView.setGravity(Gravity.CENTER);
                addView(titleTextView);
            }
            {
                messageTextView = new TextView(context);
                messageTextView.setId(viewBase++);
                messageTextView.setTextColor(0xFFCCCCCC);   // ARGB
                messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15 * rate);
                messageTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                // Exactly two lines tall whatever the text length, so the button row does not move
                // when the message changes.
                messageTextView.setLines(2);
                addView(messageTextView);
            }
        }

        /**
         * Scales the bitmap so its longer side equals the target. A square uses `width`, a
         * wider-than-tall one `height_h`, and a taller one `height_v`. With target 266 px, a
         * 400×200 bitmap gives ratio 0.665 and becomes 266×133. Nothing happens with no drawable
         * or a ColorDrawable, nor with any other drawable that is not a BitmapDrawable.
         */
        private void scaleImage(ImageView view, int width, int height_h, int height_v) {
            // The foreground drawable wins. setImage(Bitmap) sets it, and so does every earlier
            // scaling, while the other setters set only the background and clear the foreground.
            Drawable drawable = view.getDrawable();
            if (drawable == null) {
                drawable = view.getBackground();
            }
            if (drawable == null || drawable.getClass().equals(ColorDrawable.class) || !(drawable instanceof BitmapDrawable)) {
                return;
            }
            Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
            int bw = bmp.getWidth();
            int bh = bmp.getHeight();
            // A square bitmap keeps the first target; only a non-square one switches to height_h
            // or height_v.
            int tpWidth = width;
            // 正方形でない場合
            if (bw != bh) {
                // 横長
                if (bw > bh) {
                    tpWidth = height_h;
                }
                // 縦長
                else if (bh > bw) {
                    tpWidth = height_v;
                }
            }
            // The smaller ratio makes the longer side meet the target. A taller 200×400 bitmap
            // with target 212 gives w 1.06 and h 0.53, uses 0.53, and becomes 106×212. A ratio
            // above 1 enlarges, so a 100×100 bitmap with target 155 grows 1.55 times.
            float w = (float) tpWidth / bw;
            float h = (float) tpWidth / bh;
            float ratio = w;
            // 小さい方の比率を使用
            if (w > h) {
                ratio = h;
            }
            //画像のサイズを変更する
            Matrix m = new Matrix();
            m.postScale(ratio, ratio);
            // filter=true smooths the resampled pixels.
            Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, 0, bw, bh, m, true);
            Drawable tpDrawable = new BitmapDrawable(getResources(), bmp2);

            int viewWidth = bmp2.getWidth();
            int viewHeight = bmp2.getHeight();
            // The scaled copy becomes the foreground, so later layouts scale from this copy rather
            // than from the drawable first supplied.
            view.setImageDrawable(tpDrawable);
            // The cast holds because the constructor gave this view RelativeLayout.LayoutParams;
            // setting them back requests a new layout at the bitmap's exact size.
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            rlp.width = viewWidth;
            rlp.height = viewHeight;
            view.setLayoutParams(rlp);
        }

        //
        // Setter Methods
        //
        public void setImage(int resId) {
            // Clearing the foreground makes scaleImage fall back to the new background; otherwise
            // an earlier scaled bitmap would still win.
            imageView.setImageDrawable(null);
            imageView.setBackgroundResource(resId);
        }

        public void setImage(Bitmap bitmap) {
            // Only the foreground is set; a background from an earlier setter stays in place.
            imageView.setImageBitmap(bitmap);
        }

        public void setImage(Drawable drawable) {
            imageView.setImageDrawable(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                imageView.setBackground(drawable);
            } else {
                imageView.setBackgroundDrawable(drawable);
            }
        }

        public void setMessage(String message) {
            messageTextView.setText(message);
        }

        public void setTitle(String title) {
            titleTextView.setText(title);
        }

        /**
         * Works out the image targets and the text widths for the given orientation, then sizes
         * the image and places the title and message under it.
         */
        public void updateLayout(int orientation) {
            Context aContext = this.getContext();
            int width_h = DpToPx.convert(266f, screenRate, aContext);   // 画面サイズ比で換算
            int height_h = DpToPx.convert(155f, screenRate, aContext);   // 画面サイズ比で換算
            int width_v;

            // 縦向きの場合
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 画面サイズが小さいときは画像を縮める
                if (screenRate < 1f) {
                    // On smaller screens the tall-image target shrinks: if width_h is 266 px,
                    // width_v becomes (int) 212.8 = 212.
                    width_v = (int) (width_h * 0.8f);
                } else {
                    width_v = width_h;
                }
            } else {
                // In landscape a tall image is held to the same target as a square one.
                width_v = height_h;
            }
            // The arguments are passed crosswise to the parameter names: a square image targets
            // height_h, a wide one width_h, and a tall one width_v.
            scaleImage(imageView, height_h, width_h, width_v);

            {
                int width;
                if (screenRate < 1f) {
                    // Text is widened when screenRate is below 1: a width_h of 266 px gives (int)
                    // 332.5 = 332.
                    width = (int) (width_h * 1.25f);
                } else {
                    width = width_h;
                }

                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);    // 横中寄せ
                // When the image is still 0×0, the title sits at the top of this layout.
                rlp.addRule(RelativeLayout.BELOW, imageView.getId());
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    rlp.topMargin = DpToPx.convert(18f, screenRate, aContext);   // 画面サイズ比で換算
                } else {
                    rlp.topMargin = DpToPx.convert(12f, screenRate, aContext);   // 画面サイズ比で換算
                }
                titleTextView.setLayoutParams(rlp);
            }
            {
                int width;
                if (screenRate < 1f) {
                    width = (int) (width_h * 1.25f);
                } else {
                    width = width_h;
                }
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);    // 横中寄せ
                rlp.addRule(RelativeLayout.BELOW, titleTextView.getId());
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    rlp.topMargin = DpToPx.convert(9f, screenRate, aContext);   // 画面サイズ比で換算
                } else {
                    rlp.topMargin = DpToPx.convert(9f, screenRate, aContext);   // 画面サイズ比で換算
                }
                messageTextView.setLayoutParams(rlp);
            }
        }
    }
}
