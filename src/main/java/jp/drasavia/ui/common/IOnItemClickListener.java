package jp.drasavia.ui.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Told which item of a list was tapped. */
public interface IOnItemClickListener {
	void onItemClick(RecyclerView.Adapter<?> parent, View view, int position, int viewType);
}
