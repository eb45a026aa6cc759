/*
 * A list header view that shows the current sort label and, when tapped, a dialog of six labels.
 * Picking one updates the label and calls DashboardActivity.setSortType with the picked index. The
 * dialog is built once at construction, and setParent must be called before taps have any effect.
 */
package jp.drasavia.ui.notice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.drasavia.R;

public class DashboardHeader extends LinearLayout implements View.OnClickListener  {

	private TextView sortLabel;
	private RelativeLayout sortLayout;
	private DashboardActivity parent;
	private AlertDialog sortDialog;
	private CharSequence[] sortLabels;
	private int selectedIndex = 0;

	public DashboardHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors build the same label array. A label's index is the sort type the
		// dialog passes on, so this order and the switch below must match.
		sortLabels = new CharSequence[]{
				getResources().getString(R.string.notice_list_all),
				getResources().getString(R.string.notice_list_importance),
				getResources().getString(R.string.notice_list_notice),
				getResources().getString(R.string.notice_list_maintenance),
				getResources().getString(R.string.notice_list_events),
				getResources().getString(R.string.notice_list_cartoon_introduction)
		};
		initView();
	}

	public DashboardHeader(Context context) {
		super(context);
		sortLabels = new CharSequence[]{
				getResources().getString(R.string.notice_list_all),
				getResources().getString(R.string.notice_list_importance),
				getResources().getString(R.string.notice_list_notice),
				getResources().getString(R.string.notice_list_maintenance),
				getResources().getString(R.string.notice_list_events),
				getResources().getString(R.string.notice_list_cartoon_introduction)
		};
		initView();
	}

	private void initView() {

		LayoutInflater mInflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.dashboard_view_bar, this);
		sortLabel = (TextView)v.findViewById(R.id.sorting_button);
		// Starts on label 0, matching DashboardActivity's initial sortType of 0.
		sortLabel.setText(sortLabels[0]);
		sortLayout = (RelativeLayout)v.findViewById(R.id.sorting_button_layout);
		sortLayout.setOnClickListener(this);

		AlertDialog.Builder sb = new AlertDialog.Builder(getContext());
		sb.setTitle(R.string.notice);
		sb.setItems(
				sortLabels,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selectedIndex = which;
						// Each case passes which on unchanged as the sort type; an index outside
						// 0..5 would change only selectedIndex.
						switch (which) {
						case 0:
							sortLabel.setText(sortLabels[which]);
							parent.setSortType(0);
							break;
						case 1:
							sortLabel.setText(sortLabels[which]);
							parent.setSortType(1);
							break;
						case 2:
							sortLabel.setText(sortLabels[which]);
							parent.setSortType(2);
							break;
						case 3:
							sortLabel.setText(sortLabels[which]);
							parent.setSortType(3);
							break;
						case 4:
							sortLabel.setText(sortLabels[which]);
							parent.setSortType(4);
							break;
						case 5:
							sortLabel.setText(sortLabels[which]);
							parent.setSortType(5);
							break;
						}
					}
				});
		// Created once and reused for every tap. The list shows no checked item, so the current
		// choice appears only in sortLabel.
		sortDialog = sb.create();
	}

	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.sorting_button_layout:
			// Without a parent the dialog stays hidden, since a choice would call setSortType on
			// it.
			if ( parent != null ) {
				sortDialog.show();
			}
			break;
		}
	}

	public void setParent(DashboardActivity ma) {
		this.parent = ma;
	}

}
