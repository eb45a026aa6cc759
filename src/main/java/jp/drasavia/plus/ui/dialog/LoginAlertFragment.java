/*
 * Shows one of several login-related alert screens inside a hosting activity, chosen by a type
 * string passed through the arguments Bundle. onCreate reads that type. onCreateView maps it first
 * to an index and then to a title string and a content layout, which the inner LoginAlertView
 * inflates into the content container and wires up. The close icon and each button that the chosen
 * layout contains all follow the same path: a fast-click guard, then the optional
 * CallbackListener, then a result code set on the hosting activity before that activity is
 * finished.
 */
package jp.drasavia.plus.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.utils.TextLinkerUtil;

public class LoginAlertFragment extends BaseFragment{


    /**
     * Alert type keys accepted by newInstance; each one selects its own title and content layout
     * in onCreateView.
     */
    public static final String TYPE_ERROR_ALERT = "errorAlert";
    public static final String TYPE_LOGIN_ALERT = "loginAlert";
    public static final String TYPE_RECOMMEND_ALERT = "recommendAlert";
    public static final String TYPE_PURCHASE_ALERT = "purchaseAlert";
    public static final String TYPE_SEX_ALERT = "sexAlert";
    public static final String TYPE_ADULT_ALERT = "adultAlert";
    public static final String TYPE_REMINDER_ALERT = "reminderAlert";
    public static final String TYPE_PROFILE_ALERT = "profileAlert";

    /**
     * Result codes set on the hosting activity: RESULT_CANCEL comes from the close icon, and
     * RESULT_BTN1 and RESULT_BTN2 come from the content buttons.
     */
    public static final int RESULT_CANCEL = 900;

    public static final int RESULT_BTN1 = 901;
    public static final int RESULT_BTN2 = 902;
    public static final int RESULT_BTN3 = 903;

    public static final int REQUEST_CODE = 9;

    /**
     * Argument key under which newInstance stores the alert type and from which onCreate reads it
     * back.
     */
    private static final String ALERT_TYPE = "alerttype";

    private String mType;

    /**
     * Held only in this field and not in the arguments Bundle, so it stays null unless
     * setCallbackListener is called on this instance; every click handler checks it for null
     * before use.
     */
    public CallbackListener mCallbackListener;

    LinearLayout mLayout;
    RelativeLayout mContent;
    TextView mTitle;

    ImageView mClose;

    public interface CallbackListener {
        void onCancel();

        void onBtn1();

        void onBtn2();

        void onBtn3();
    }

    /**
     * Stores the type in the arguments Bundle so that getArguments still returns it when the
     * system recreates the fragment.
     */
    public static LoginAlertFragment newInstance(String alerType) {
        LoginAlertFragment view = new LoginAlertFragment();
        Bundle args = new Bundle();
        args.putString(ALERT_TYPE, alerType);
        view.setArguments(args);
        return view;
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public LoginAlertFragment setCallbackListener(CallbackListener callbackListener) {
        this.mCallbackListener = callbackListener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mType stays null, and the switch on a null String in onCreateView
        // throws NullPointerException, so instances are expected to come from newInstance.
        if(getArguments() != null)
            mType = getArguments().getString(ALERT_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_alert_fragment,container,false);

        mLayout = (LinearLayout)view.findViewById(R.id.login_alert_layout);

        mContent = (RelativeLayout)view.findViewById(R.id.login_alert_content);
        mTitle = (TextView)view.findViewById(R.id.login_alert_title);

        mClose = (ImageView)view.findViewById(R.id.login_alert_popup_close);
        // The callback runs first so the listener sees the cancel while the activity is still
        // alive, and setResult comes before finish so the caller receives RESULT_CANCEL.
        mClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // 以下の条件の場合、終了
                if(!DrasaviaUtil.enableClickFastCheck()){
                    return;
                }
                // コールバックあり
                if(mCallbackListener != null){
                    mCallbackListener.onCancel();
                }
                getActivity().setResult(RESULT_CANCEL);
                getActivity().finish();
            }
        });

        // Maps the type string to an index; a type not listed here leaves -1, which falls to the
        // default branch below. For example, TYPE_ADULT_ALERT gives 3, which selects the adult
        // title and login_alert_adult_view.
        int m = -1;
        switch(mType) {
            case TYPE_ERROR_ALERT:
                m = 6;
                break;
            case TYPE_LOGIN_ALERT:
                m = 7;
                break;
            case TYPE_PROFILE_ALERT:
                m = 0;
                break;
            case TYPE_PURCHASE_ALERT:
                m = 2;
                break;
            case TYPE_ADULT_ALERT:
                m = 3;
                break;
            case TYPE_RECOMMEND_ALERT:
                m = 1;
                break;
            case TYPE_REMINDER_ALERT:
                m = 4;
                break;
            case TYPE_SEX_ALERT:
                m = 5;
                break;
        }

        LoginAlertView mView;
        // Each index sets the title and builds the content from its own layout; index 7 and any
        // unknown value share the generic login title and login_alert_view.
        switch(m){
            case 0:
                mTitle.setText(getString(R.string.login_alert_profile_title));
                // Only the profile layout gets a link: the link part string becomes a clickable
                // span inside the text of login_alert_linktext, and tapping it logs a click event
                // and opens the privacy policy page in a web view.
                mView = new LoginAlertView(getContext(), R.layout.login_alert_profile_view)
                        .setLinkText(R.id.login_alert_linktext, getResources().getString(R.string.login_alert_profile_info_link_part), new TextLinkerUtil.OnLinkClickListener() {
                            @Override
                            public void onLinkClick(int index) {
                                NClickUtil.nclick("tw.DialogProfileEditConfirm.link","","","");
                                ActivityUtil.startActivityWebviewNoAuth(getContext(), GlobalInfoPath.getURLtoPolicyPage(), getResources().getString(R.string.privacy_policy));
                            }
                        });
                break;
            case 1:
                mTitle.setText(getString(R.string.login_alert_recommend_title));
                mView = new LoginAlertView(getContext(), R.layout.login_alert_recommend_view);
                break;
            case 2:
                mTitle.setText(getString(R.string.login_alert_purchase_title));
                mView = new LoginAlertView(getContext(), R.layout.login_alert_purchase_view);
                break;
            case 3:
                mTitle.setText(getString(R.string.login_alert_adult_title));
                mView = new LoginAlertView(getContext(), R.layout.login_alert_adult_view);
                break;
            case 4:
                mTitle.setText(getString(R.string.login_alert_reminder_title));
                mView = new LoginAlertView(getContext(), R.layout.login_alert_reminder_view);
                break;
            case 5:
                mTitle.setText(getString(R.string.login_alert_sex_title));
                mView = new LoginAlertView(getContext(), R.layout.login_alert_sex_view);
                break;
            case 6:
                mTitle.setText(getString(R.string.login_error_account_get_title));
                mView = new LoginAlertView(getContext(), R.layout.login_alert_error_view);
                break;
            case 7:
            default:
                mTitle.setText(getString(R.string.login_alert_title));
                mView = new LoginAlertView(getContext(), R.layout.login_alert_view);
        }

        // The content view chosen above is the only view added to the container, so the switch
        // alone decides what the alert body shows.
        mContent.addView(mView);


        return view;
    }

    /**
     * Inner, non-static class, so its click handlers reach the fragment's mCallbackListener and
     * getActivity directly.
     */
    public class LoginAlertView extends RelativeLayout {

        ImageView mBtn1;
        ImageView mBtn2;

        View mView;
        Context mContext;

        public LoginAlertView(Context context, int viewId) {
            super(context);
            mContext = context;
            // With a non-null root, inflate attaches the layout to this view and returns this view
            // itself, so later lookups through mView search the inflated layout.
            mView = LayoutInflater.from(context).inflate(viewId, this);

            setBtn();

        }

        /**
         * Replaces the TextView's current text with a linkable version in which linkStr, stored
         * under key 0, is the clickable part; id must name a TextView inside the inflated layout,
         * or getText fails on a null view.
         */
        public LoginAlertView setLinkText(int id, String linkStr, TextLinkerUtil.OnLinkClickListener listener){
            SparseArray<String> links = new SparseArray<>();
            links.append(0,linkStr);

            TextView tv = (TextView)mView.findViewById(id);

            String text = tv.getText().toString();
            tv.setText(TextLinkerUtil.getLinkableText(text, links, listener));
            // LinkMovementMethod is what makes the clickable spans respond to taps; without it the
            // text shows but the link does nothing.
            tv.setMovementMethod(LinkMovementMethod.getInstance());

            return this;
        }

        /**
         * Each button is optional: a layout without login_alert_btn1 or login_alert_btn2 leaves
         * that field null, and that button gets no listener.
         */
        public void setBtn() {

            mBtn1 = (ImageView) mView.findViewById(R.id.login_alert_btn1);
            mBtn2 = (ImageView) mView.findViewById(R.id.login_alert_btn2);


            if(mBtn1 != null)
            mBtn1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 以下の条件の場合、終了
                    if (!DrasaviaUtil.enableClickFastCheck()) {
                        return;
                    }
                    // コールバックあり
                    if (mCallbackListener != null) {
                        mCallbackListener.onBtn1();
                    }
                    // As with the close icon, the callback runs before the result is set and the
                    // activity finished; button 2 below does the same with onBtn2 and RESULT_BTN2.
                    getActivity().setResult(RESULT_BTN1);
                    getActivity().finish();
                }
            });

            if(mBtn2 != null)
            mBtn2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 以下の条件の場合、終了
                    if (!DrasaviaUtil.enableClickFastCheck()) {
                        return;
                    }
                    // コールバックあり
                    if (mCallbackListener != null) {
                        mCallbackListener.onBtn2();
                    }
                    getActivity().setResult(RESULT_BTN2);
                    getActivity().finish();
                }
            });

        }


    }


}
