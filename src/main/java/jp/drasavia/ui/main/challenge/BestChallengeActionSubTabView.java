/*
 * Builds a horizontal tab strip of text items separated by thin dividers, which can be swapped for
 * a search box, and reports tab picks and submitted search text to one OnTabMenuListner. setItem
 * fills the strip, while clicks and setCurrentIndex move the bold, underlined focus and forward
 * the pick through onSelect. The view also listens on EventManager for three named events that
 * show or hide the new icon on the feature tab and clear the search box, so destroy should be
 * called to drop that registration and the listener. DrasaviaState.isShowNewChallengeFeatureIcon
 * is shared state that is read whenever a tab is built.
 */
package jp.drasavia.ui.main.challenge;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.manager.EventManager;
import jp.drasavia.utils.DebugUtil;

import tw.drasavia.R;

public class BestChallengeActionSubTabView extends LinearLayout implements View.OnClickListener,EventManager.IEventListener {
    private OnTabMenuListner listener;
    /**
     * Number of labels passed to the last setItem; setCurrentIndex clamps to it. Divider views are
     * not counted.
     */
    private int childCount = 0;
    /**
     * Logical index of the focused tab, -1 until one is set; it is compared with MenuItem.index,
     * not with the child position in layoutContent.
     */
    private int currentIndex = -1;
    private LinearLayout layoutContent;
    /**
     * Created once and reused; setSearchMode adds it to layoutContent in place of the tabs.
     */
    private MenuSearch mSearchBox;

    public BestChallengeActionSubTabView(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        initView();
    }

    public BestChallengeActionSubTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        initView();
    }

    private void initView(){
        mSearchBox      = new MenuSearch(getContext());
        setGravity(Gravity.CENTER);

        // Holds either the tabs and dividers or the search box, because setItem and setSearchMode
        // each empty it first.
        layoutContent = new LinearLayout(getContext());
        layoutContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT));
        layoutContent.setOrientation(LinearLayout.HORIZONTAL);
        layoutContent.setGravity(Gravity.CENTER_VERTICAL);
        addView(layoutContent);

        // These registrations stay in place until destroy calls removeEventListener.
        EventManager.instance.addEventListener("newchallengefeatureshow", this, true);
        EventManager.instance.addEventListener("newchallengefeaturehide", this, true);
        EventManager.instance.addEventListener("newchallengesearchtextclear", this, true);

    }

    private int getPixelToDp(int pixel) {
        int DP = 0;
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float fpixels = metrics.densityDpi;
            float fdpi = 160;
            float fdp = pixel / (fpixels / fdpi);

            DP = (int) fdp;
        } catch (Exception e) {

        }
        return DP;
    }

    /**
     * Converts dp to pixels for the current display density and truncates the result; for example,
     * 9 dp at a density of 2.0 gives 18 px. Any exception leaves the result at 0.
     */
    private int getDpToPixel(int DP) {
        int pixel = 0;
        float fdp = DP;
        try {
            pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fdp, getResources().getDisplayMetrics());
        } catch (Exception e) {

        }
        return pixel;
    }

    /**
     * Forwards only when a listener is set, so a selection made before setOnTabMenuListener is
     * dropped.
     */
    private void onSelect(int index){
        if(listener != null){
            listener.onSelect(index);
        }
    }
    private void onWatcher(CharSequence str){
        DebugUtil.d("//////",str);
        if(listener != null){
            listener.onWatcher(str);
        }
    }

    public void setOnTabMenuListener(OnTabMenuListner listener){
        this.listener = listener;
    }

    public void setCurrentIndex(int index){
        setCurrentIndex(index,true);
    }
    /**
     * Moves focus to index and notifies the listener when isEvent is true. An index past the end
     * is clamped, so with 2 tabs an index of 5 becomes 1; low values are not clamped. Picking the
     * current index again returns early with no event, which ends the round trip when the listener
     * moves a pager that calls back here with the same index.
     */
    public void setCurrentIndex(int index,boolean isEvent){
        if(index >= childCount){
            index = childCount - 1;
        }
        if(currentIndex == index) return;
        currentIndex = index;

        // Walks every child but skips MenuLine dividers, focusing the one MenuItem whose index
        // matches and clearing focus on the rest.
        for (int i = 0, cnt = layoutContent.getChildCount(); i < cnt; i++) {
            if(layoutContent.getChildAt(i) instanceof MenuItem){
                MenuItem menu = (MenuItem)layoutContent.getChildAt(i);
                if(menu.index==currentIndex){
                    menu.setFocus(true);
                }else{
                    menu.setFocus(false);
                }
            }
        }
        if(isEvent){
            onSelect(currentIndex);
        }
    }

    /**
     * Rebuilds the strip from labels, each of which must be a String or the cast throws. Items get
     * indexes 0 to n-1 in order, with a divider between neighbours, so 2 labels give 3 children:
     * item, line, item.
     */
    public void setItem(int index, Object... objs) {
        childCount = objs.length;
        // Leaves search mode first, which also clears any typed text and hides the keyboard.
        setSearchMode(false);
        layoutContent.removeAllViews();
        boolean isFocus = false;

        int inx = 0;
        for (Object obj : objs) {
            isFocus = inx == index;

            MenuItem menu = new MenuItem(getContext(),(String)obj, inx, isFocus);
            menu.setOnClickListener(this);
            layoutContent.addView(menu);
            if (++inx < objs.length) {
                layoutContent.addView(new MenuLine(getContext()));
            }
        }
        // Passes false so that building the tabs does not fire onSelect; the item at index already
        // got its focus in its constructor.
        setCurrentIndex(index,false);

    }
    /**
     * Both modes start from an empty layoutContent, so leaving search mode leaves the strip empty
     * until setItem refills it.
     */
    public void setSearchMode(boolean isSearchMode){
        layoutContent.removeAllViews();
        if(isSearchMode){
            layoutContent.addView(mSearchBox);
        }else{
            mSearchBox.clear();
        }
    }
    public void hideKeyboard(){
        mSearchBox.hide();
    }

    @Override
    public void onEventListener(final String type, final Object e){
        // The flag is stored in DrasaviaState as well, so MenuItems built later show or hide the new
        // icon to match.
        if(type == "newchallengefeatureshow"){
            // Only tabs whose label contained the feature string have TYPE_FEATURE, so the other
            // tabs keep their icon state.
            MenuItem menu;
            int max = layoutContent.getChildCount();
            for (int i = 0; i < max; i++) {
                if(layoutContent.getChildAt(i) instanceof MenuItem){
                    menu = ((MenuItem)layoutContent.getChildAt(i));
                    if(menu.type == menu.TYPE_FEATURE){
                        menu.iconNew.setVisibility(VISIBLE);
                    }
                }
            }
            DrasaviaState.isShowNewChallengeFeatureIcon = true;
        }else if(type == "newchallengefeaturehide"){
            MenuItem menu;
            int max = layoutContent.getChildCount();
            for (int i = 0; i < max; i++) {
                if(layoutContent.getChildAt(i) instanceof MenuItem){
                    menu = ((MenuItem)layoutContent.getChildAt(i));
                    if(menu.type == menu.TYPE_FEATURE){
                        menu.iconNew.setVisibility(GONE);
                    }
                }
            }
            DrasaviaState.isShowNewChallengeFeatureIcon = false;
        }else if(type == "newchallengesearchtextclear"){
            // Clears the text even while the box is not shown, which also hides its clear button
            // and the keyboard.
            mSearchBox.clear();
        }

    }

    @Override
    public void onClick(View v) {
        // setItem gives this click listener only to MenuItems, so the cast holds for clicks that
        // come from the strip.
        MenuItem menu = (MenuItem)v;
        setCurrentIndex(menu.index);
    }

    /**
     * Drops the listener and unregisters this view from EventManager; call it when the owner is
     * torn down.
     */
    public void destroy(){
        listener = null;
        EventManager.instance.removeEventListener(this);
    }


    /**
     * A single tab made of an inflated text box with an underline and a new icon, given weight 1
     * so that all tabs share the width equally.
     */
    class MenuItem extends LinearLayout {
        private TextView textView;
        private LinearLayout line;
        public ImageView iconNew;
        public final int TYPE_FEATURE = 1;

        public int index = -1;
        public String text = "";
        public int type = 0;

        public MenuItem(Context context,String text, int index,boolean isFocus) {
            super(context);
            this.index = index;
            this.text = text;

            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT,1f));
            setOrientation(LinearLayout.VERTICAL);

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view               = inflater.inflate(R.layout.challenge_sub_tab_text_box, null);

            addView(view);

            textView     = (TextView)view.findViewById(R.id.main_sub_tab_text);
            line         = (LinearLayout)view.findViewById(R.id.main_sub_tab_line);
            iconNew      = (ImageView)view.findViewById(R.id.main_sub_tab_icon);

            // Marks the tab as the feature tab when its label contains the feature string resource
            // anywhere, not only when it equals that string.
            if(text.indexOf(getResources().getString(R.string.challenge_tab_feature)) >= 0){
                type = TYPE_FEATURE;
            }
            // Reads the shared flag so that a tab built after a show event still shows the icon.
            if(DrasaviaState.isShowNewChallengeFeatureIcon && type == TYPE_FEATURE){
                iconNew.setVisibility(VISIBLE);
            }

            textView.setText(text);

            if(isFocus)    setFocus(true);

        }
        /**
         * Both states use the same text colour; focus differs only in bold type and the visible
         * underline.
         */
        public void setFocus(boolean isOn){
            if(isOn){
                textView.setTextColor(getResources().getColor(R.color.text_color_01));
                textView.setTypeface(null, Typeface.BOLD);
                line.setVisibility(VISIBLE);
            }else{
                textView.setTextColor(getResources().getColor(R.color.text_color_01));

                textView.setTypeface(null, Typeface.NORMAL);
                line.setVisibility(GONE);
            }
        }
    }
    /**
     * Search field with a clear button that is shown only while text is present; submitting passes
     * the text through onWatcher to the listener.
     */
    class MenuSearch extends RelativeLayout {
        private RelativeLayout mButtonLayout;
        private EditText textView;
        private ImageView mButton;

        public int index = -1;
        public String text = "";

        public MenuSearch(Context context) {
            super(context);



            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with this view as root, so the layout's views become children of this
            // RelativeLayout.
            View view               = inflater.inflate(R.layout.main_sub_menu_search, this);
            textView     = (EditText)view.findViewById(R.id.main_sub_menu_search_text);

            textView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Empty text hides the clear button and any other text shows it.
                    if(s.equals("") || s.length() == 0){
                        mButtonLayout.setVisibility(View.GONE);
                    }else{
                        mButtonLayout.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    DebugUtil.d("/////event",event);
                    DebugUtil.d("/////actionId",actionId);
                    DebugUtil.d("/////v.getText",v.getText());
                    boolean isPass = false;
                    // Submits on DONE from the soft keyboard, which arrives without a key event,
                    // or on the key-down of an Enter key event. Returning true consumes the action.
                    if ((event == null && actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                        // user pressed enter or DONE on IME keyboard
                        onWatcher(v.getText());
                        // After the text has been handed to the listener, closes the soft keyboard
                        // through the application-level InputMethodManager.
                        InputMethodManager mImm = (InputMethodManager) DrasaviaApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mImm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        isPass = true;
                    }
                    return isPass;
                }
            });
            mButton     = (ImageView)view.findViewById(R.id.main_sub_menu_search_button);

            mButtonLayout = (RelativeLayout)view.findViewById(R.id.main_sub_menu_search_button_layout);
            mButtonLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clear();
                }
            });
            // Starts hidden because the field starts empty and the watcher runs only on a change.
            mButtonLayout.setVisibility(View.GONE);

        }

        /**
         * Setting empty text also runs the watcher, which hides the button as well; hide() then
         * closes the keyboard.
         */
        public void clear(){
            textView.setText("");
            mButtonLayout.setVisibility(View.GONE);

            hide();
        }

        public void hide(){
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        }
    }

    /**
     * Divider between tabs: 1 dp wide and full height, holding a 9 dp tall bar in the border
     * colour, centred vertically.
     */
    class MenuLine extends LinearLayout {

        public MenuLine(Context context) {
            super(context);

            setLayoutParams(new LinearLayout.LayoutParams(getDpToPixel(1), LinearLayout.LayoutParams.MATCH_PARENT));
            setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout view = new LinearLayout(getContext());
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDpToPixel(9)));
            view.setBackgroundResource(R.color.list_border_line);
            addView(view);


        }
    }

    /**
     * onSelect receives the logical tab index, and onWatcher receives the search text when it is
     * submitted.
     */
    public interface OnTabMenuListner{
        void onSelect(int index);
        void onWatcher(CharSequence str);
    }

}
