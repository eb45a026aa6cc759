/*
 * Turns a vertical LinearLayout into a side menu of ImageButtonView children, each added by a
 * setButton call, with at most one child in the "on" state at a time. A click goes from onClick to
 * setButtonSelect. setButtonSelect finds the target child by a numeric tag, or else by its
 * position. It then turns the previously selected child off, turns the new one on, and notifies
 * the optional listener. The selected child is remembered in tempOnView between calls. Each setter
 * returns this so calls can be chained.
 */
package jp.drasavia.plus.ui.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.drasavia.ui.common.view.ImageButtonView;

/**
 * ClassName	SideMenuView<br>
 *
 *
 * Description	サイドメニューアクションViewクラス<br>
 *
 *<p/>
 */
public class SideMenuView extends LinearLayout implements View.OnClickListener {

				/**
				 * Child currently in the on state; null until the first selection succeeds, and
				 * compared by reference to suppress repeated notifications.
				 */
				private ImageButtonView tempOnView;
				/**
				 * Optional receiver of selection changes; every notification checks it for null,
				 * so it may be left unset.
				 */
				private ISideMenuButtonListener listenerButton;

				/**
				 *
				 *
				 * Description ボタンを選択されたときに呼び出されるリスナー<br>
				 */
				public interface ISideMenuButtonListener{
								/**
								 * Receives the index passed to setButtonSelect, which is a tag
								 * value or a child position depending on how the child was found.
								 */
								public void onSideButtonSelect(int index);
				};

				public SideMenuView(Context context) {
								super(context);
								init();
				}

				public SideMenuView(Context context, AttributeSet attrs) {
								super(context, attrs);
								init();
				}

				private void init(){
								this.setOrientation(LinearLayout.VERTICAL);
				}

				/**
				 * ボタンを選択されたときに呼び出されるリスナー
				 * @param listener
				 */
				public SideMenuView setButtonListener(ISideMenuButtonListener listener){
								listenerButton = listener;
								return this;
				}

				/**
				 * ボタン追加
				 * @param resNomal ノーマイメージLayoutID
				 * @param resSelect セレクトイメージLayoutID
				 */
				public SideMenuView setButton(int resNomal , int resSelect){

								// Passes resNomal again as the third argument, so the two-argument
								// form differs from the three-argument form only in that value.
								setButton(resNomal , resSelect , resNomal);

								return this;
				}

				/**
				 * ボタン追加<br>
				 * TagにIndexインを設定する
				 * @param resNomal ノーマイメージLayoutID
				 * @param resSelect セレクトイメージLayoutID
				 * @param resTag セレクトイメージLayoutID
				 */
				public SideMenuView setButton(int resNomal , int resSelect, int resTag){

								ImageButtonView image = new ImageButtonView(getContext());
								image.setImage(resNomal, resSelect,resTag);
								image.setOnClickListener(this);
								// Children are appended in call order, so a child's position
								// equals the number of setButton calls made before it.
								this.addView(image);

								return this;
				}

				/**
				 * ボタン追加<br>
				 * TagにIndexとObjectを設定する<br>
				 * @param resNomal ノーマイメージLayoutID
				 * @param resSelect セレクトイメージLayoutID
				 * @param resTag セレクトイメージLayoutID
				 * @param oTag Indexを外のキーとしてもう一つアクセス可能キー
				 */
				public SideMenuView setButton(int resNomal , int resSelect, int resTag ,  Object oTag){

								ImageButtonView image = new ImageButtonView(getContext());
								image.setImage(resNomal, resSelect,resTag);
								image.setOnClickListener(this);
								this.addView(image);
								// Sets the view tag after setImage, replacing any tag set earlier
								// on this view with oTag; setButtonSelect only matches it by index
								// if oTag's toString parses as an int.
								image.setTag(oTag);

								return this;
				}

				/**
				 *
				 * ボタン選択<br>
				 * タグのIndexとして動作
				 * @param index Index
				 */
				public SideMenuView setButtonSelect(int index){

								ImageButtonView focus = null;

								for(int i = 0 ; i < this.getChildCount() ; i ++){
												// First pass matches by tag value, not position; for
												// example, with tags "10" and "20",
												// setButtonSelect(20) selects the second child.
												boolean tagCheck = this.getChildAt(i).getTag() != null;
												if(tagCheck){
																try{
																				if(Integer.parseInt(this.getChildAt(i).getTag().toString()) == index){
																								focus = (ImageButtonView)this.getChildAt(i);

																								// When the tag match is already selected, nothing is
																								// switched or reported, so selecting twice notifies
																								// only once.
																								if(focus != tempOnView){
																												if(tempOnView != null) tempOnView.setOff();

																												focus.setOn();
																												tempOnView = focus;
																												if(listenerButton != null) listenerButton.onSideButtonSelect(index);
																								}
																								// Stops at the first child whose tag matches, so if
																								// two children have equal tags the later one can
																								// never be selected by tag.
																								break;
																				}
																}catch(Exception e){
																				// tag is not numeric; skip this child
																}
												}
								}

								// Falls back to position when no tag matched; setButtonSelect(1)
								// with tags "10" and "20" selects the second child by position.
								if(focus == null){
												if(index < this.getChildCount()){
																focus = (ImageButtonView)this.getChildAt(index);
												}
								}

								if(focus != null){
												// After a tag match above, tempOnView already equals
												// focus, so this return keeps the listener from
												// firing a second time.
												if(focus == tempOnView) return this;
												if(tempOnView != null) tempOnView.setOff();
												focus.setOn();
												tempOnView = focus;
												if(listenerButton != null) listenerButton.onSideButtonSelect(index);
								}

								return this;
				}

				/**
				 * ボタン無効化<br>
				 * @param index Index
				 */
				public SideMenuView setButtonDisable(int index){

								// Indexes by child position only, ignoring tags; an index past the
								// end is ignored.
								if(index < this.getChildCount()){
												((ImageButtonView)this.getChildAt(index)).setEnabled(false);
								}

								return this;
				}

				/**
				 * ボタン非表示化<br>
				 * @param index Index
				 */
				public SideMenuView setButtonGone(int index){

								// Same position-only lookup as setButtonDisable; GONE also removes
								// the child's space from the vertical layout.
								if(index < this.getChildCount()){
												((ImageButtonView)this.getChildAt(index)).setVisibility(View.GONE);
								}

								return this;
				}


				/* (非 Javadoc)
				 * @see android.view.View.OnClickListener#onClick(android.view.View)
				 */
				@Override
				public void onClick(View v) {
								// A numeric tag makes the tag value the selection index; otherwise
								// the loop below passes the clicked child's position.
								if(v.getTag() != null){
												try{
																setButtonSelect(Integer.parseInt(v.getTag().toString()));
																return;
												}catch(Exception e){
																// tag is not numeric; fall back to the child index
												}
								}

								// Compares by reference to find the clicked child's position,
								// because it has no usable numeric tag.
								for(int i = 0 ; i < this.getChildCount() ; i ++){
												if(this.getChildAt(i) == v){
																setButtonSelect(i);
												}
								}
				}
}
