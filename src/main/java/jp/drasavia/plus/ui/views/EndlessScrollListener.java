package jp.drasavia.plus.ui.views;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * <pre>
 * リストの末尾に近づいたら次のページを読み込む
 * </pre>
 * onLoadMore is called once the last visible item is within visibleThreshold of the end, and
 * not again until the adapter has grown past the count seen at that call.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
	private int previousTotal = 0;
	private boolean loading = true;
	private int visibleThreshold = 5;
	private int current_page = 1;
	private LinearLayoutManager mLinearLayoutManager;

	public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
		mLinearLayoutManager = linearLayoutManager;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		int visibleItemCount = recyclerView.getChildCount();
		int totalItemCount = mLinearLayoutManager.getItemCount();
		int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

		if (loading && totalItemCount > previousTotal) {
			loading = false;
			previousTotal = totalItemCount;
		}
		if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			current_page++;
			onLoadMore(current_page);
			loading = true;
		}
	}

	public abstract void onLoadMore(int current_page);
}
