/*
 * Header bar holding a sorting button and a category choice dialog. DashboardActivity calls
 * setParent, then calls setItems with each response's category list. The first call stores the
 * list, builds the dialog and labels the button with entry 0. Tapping the bar shows the dialog.
 * Picking an entry relabels the button and sends that category's catekey to the parent's
 * changeSortingOption.
 */
package jp.drasavia.plus.ui.notice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.drasavia.plus.R;
import jp.drasavia.plus.data.NoticeListVO;

public class DashboardHeader extends LinearLayout implements View.OnClickListener {
    private RelativeLayout mSortingButtonLayout;
    private TextView mSortingButton;
    private List<NoticeListVO.NoticeCategory> mCategoryList;
    private CharSequence[] items;
    private AlertDialog sortDialog;
    /**
     * Must be set through setParent before taps do anything, because onClick returns early while
     * it is null.
     */
    private DashboardActivity mParent;

    public DashboardHeader(Context context) {
        super(context);
        initView();
    }

    public DashboardHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setParent(DashboardActivity activity) {
        mParent = activity;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dashboard_view_bar, this);
        mSortingButton = (TextView) view.findViewById(R.id.sorting_button);
        mSortingButtonLayout = (RelativeLayout) view.findViewById(R.id.sorting_button_layout);
        mSortingButtonLayout.setOnClickListener(this);
    }

    private void setItemsArray(List<NoticeListVO.NoticeCategory> list) {
        mCategoryList = list;

        // Builds one label per category, in list order, so dialog position "which" indexes both
        // items and mCategoryList.
        int number = list.size();

        items = new CharSequence[number];
        for (int i = 0; i < number; i++) {
            items[i] = list.get(i).cate;
        }
    }

    public void setItems(List<NoticeListVO.NoticeCategory> list) {
        // Only the first list is kept; categories from later pages and sorting changes are
        // ignored.
        if (mCategoryList != null) return;
        setItemsArray(list);
        // Only builds the dialog; it is shown from onClick.
        showSortDialog();
        setText(0);
    }

    private void showSortDialog(){
        AlertDialog.Builder sortDialogBuilder = new AlertDialog.Builder(getContext());
        sortDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setText(which);
                // Passes the chosen category's key, not its label, to the activity.
                mParent.changeSortingOption(mCategoryList.get(which).catekey);
            }
        });
        sortDialog = sortDialogBuilder.create();
    }

    public void setText(int num) {
        // num must be a valid position in items, as given by the dialog or 0.
        mSortingButton.setText(items[num]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sorting_button_layout:
                if (mParent == null) return;
                if (sortDialog == null) {
                    showSortDialog();
                    sortDialog.show();
                } else {
                    sortDialog.show();
                }
                break;
            default:
                break;
        }
    }
}
