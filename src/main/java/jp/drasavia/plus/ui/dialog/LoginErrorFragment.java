/*
 * Shows a login error screen whose layout is chosen by a type string, either leave-reset or
 * guest-retry, with guest-retry as the fallback. onCreate reads the type from the arguments, and
 * onCreateView builds a LoginAlertView from the matching layout. That view looks up the user
 * number, up to three buttons and two links, and wires only those the layout contains. Every click
 * passes a fast-click guard and is handed to the CallbackListener together with the hosting
 * activity, and nothing here finishes that activity. Once the view exists, changeUI switches which
 * message and buttons are shown.
 */
package jp.drasavia.plus.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.utils.DrasaviaUtil;

public class LoginErrorFragment extends BaseFragment{


    /**
     * Type keys for newInstance; any other value falls back to the guest-retry layout.
     */
    public static final String TYPE_LEAVE_RESET = "reavingreset";
    public static final String TYPE_GUEST_RETRY = "guestretry";

    private static final String VIEW_TYPE = "viewtype";

    private String mType;

    /**
     * Set through setCallbackListener and not kept in the arguments, so while it is null, clicks
     * do nothing past the fast-click check.
     */
    public CallbackListener mCallbackListener;

    /**
     * Public so the host can call changeUI; it stays null until onCreateView has run.
     */
    public LoginAlertView mLoginAlertView;


    /**
     * Each method receives the activity returned by getActivity at click time.
     */
    public interface CallbackListener {
        void onCancel(Activity activity);

        void onBtn1(Activity activity);

        void onBtn2(Activity activity);

        void onBtn3(Activity activity);

        void onLink1(Activity activity);

        void onLink2(Activity activity);
    }

    public static final int REQUEST_CODE = 10;

    public static LoginErrorFragment newInstance(String type) {
        LoginErrorFragment view = new LoginErrorFragment();
        Bundle args = new Bundle();
        args.putString(VIEW_TYPE, type);
        view.setArguments(args);
        return view;
    }

    public LoginErrorFragment setCallbackListener(CallbackListener callbackListener) {
        this.mCallbackListener = callbackListener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As in LoginAlertFragment, a null mType makes the switch in onCreateView throw
        // NullPointerException, so instances should come from newInstance.
        if(getArguments() != null)
            mType = getArguments().getString(VIEW_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Two-step selection: the type becomes 0 or 1, or -1 if unknown, and the index picks the
        // layout, with -1 keeping the initial guest-reset layout. For example, TYPE_LEAVE_RESET
        // gives 0 and login_error_leave_reset_view.
        int m = -1;
        switch(mType) {
            case TYPE_LEAVE_RESET:
                m = 0;
                break;
            case TYPE_GUEST_RETRY:
                m = 1;
                break;
        }
        int viewId = R.layout.login_error_guest_reset_view;
        switch(m) {
            case 0:
                viewId = R.layout.login_error_leave_reset_view;
                break;
            case 1:
                viewId = R.layout.login_error_guest_reset_view;
                break;
        }
        // The view itself is returned as the fragment's root, with no container around it.
        mLoginAlertView = new LoginAlertView(getContext(),viewId);
        return mLoginAlertView;
    }

    public class LoginAlertView extends RelativeLayout {

        TextView mText;
        TextView mUserNo;
        ImageView mBtn1;
        ImageView mBtn2;
        ImageView mBtn3;
        TextView mLink1;
        TextView mLink2;

        public LoginAlertView(Context context, int viewId) {
            super(context);

            View view = LayoutInflater.from(context).inflate(viewId, this);

            // Any lookup may return null when the layout lacks that id; each one is checked before
            // use here, but changeUI uses them without checks.
            mUserNo = (TextView) view.findViewById(R.id.user_number);
            mBtn1 = (ImageView) view.findViewById(R.id.login_error_btn1);
            mBtn2 = (ImageView) view.findViewById(R.id.login_error_btn2);
            mBtn3 = (ImageView) view.findViewById(R.id.login_error_btn3);
            mLink1 = (TextView) view.findViewById(R.id.login_error_link1);
            mLink2 = (TextView) view.findViewById(R.id.login_error_link2);
            mText = (TextView) view.findViewById(R.id.login_error_text1);

            if(mUserNo != null) {
                // Shows GlobalInfoUser.userNo as text, read once when the view is built.
                mUserNo.setText(String.valueOf(GlobalInfoUser.userNo));
            }

            // RESULT_OK is set only after the listener has handled the click, and only when a
            // listener exists; the activity stays open either way.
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
                            mCallbackListener.onBtn1(getActivity());
                            getActivity().setResult(Activity.RESULT_OK);
                        }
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
                            mCallbackListener.onBtn2(getActivity());
                            getActivity().setResult(Activity.RESULT_OK);
                        }
                    }
                });

            if(mBtn3 != null)
            mBtn3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 以下の条件の場合、終了
                    if (!DrasaviaUtil.enableClickFastCheck()) {
                        return;
                    }
                    // コールバックあり
                    if (mCallbackListener != null) {
                        mCallbackListener.onBtn3(getActivity());
                        getActivity().setResult(Activity.RESULT_OK);
                    }
                }
            });

            if(mLink1 != null)
                mLink1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 以下の条件の場合、終了
                    if (!DrasaviaUtil.enableClickFastCheck()) {
                        return;
                    }
                    // コールバックあり
                    if (mCallbackListener != null) {
                        mCallbackListener.onLink1(getActivity());
                        getActivity().setResult(Activity.RESULT_OK);
                    }
                }
            });

            // Unlike the buttons and the first link, the second link sets no result on the
            // activity.
            if(mLink2 != null)
            mLink2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 以下の条件の場合、終了
                    if (!DrasaviaUtil.enableClickFastCheck()) {
                        return;
                    }
                    // コールバックあり
                    if (mCallbackListener != null) {
                        mCallbackListener.onLink2(getActivity());
                    }
                }
            });

        }

        /**
         * Requires a layout with login_error_text1 and all three buttons. When isChange is true,
         * it shows the info2 text with buttons 2 and 3 and hides button 1; when false, it shows
         * info3 with only button 1.
         */
        public void changeUI(boolean isChange) {
            mText.setText(getString(isChange ? R.string.login_error_account_get_info2 : R.string.login_error_account_get_info3));

            mBtn1.setVisibility(!isChange ? View.VISIBLE : View.GONE);
            mBtn2.setVisibility(isChange ? View.VISIBLE : View.GONE);
            mBtn3.setVisibility(!isChange ? View.GONE : View.VISIBLE);
        }


    }


}
