package jp.drasavia.plus.ui.detail.layout.storenovel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.folioreader.view.ObservableWebView;

import org.readium.r2_streamer.model.publication.link.Link;

/**
 * One spine document of a store novel, shown in a web view from the local EPUB server that
 * StoreNovelMainFragment runs (port 8080, the book under its file name). The fragment that holds
 * the pager is the page callback.
 */
public class StoreNovelPageFragment extends Fragment {

	/** What a page asks of the fragment that holds the pager. */
	public interface StoreNovelPageFragmentCallback {
		void setLastReadSpanIndex(String index);

		void saveReadPosition(ReadPosition readPosition);

		void goToChapter(String href);

		void setPagerToPosition(String rangy);

		int getChapterPosition();
	}

	private int mPosition;

	public static StoreNovelPageFragment newInstance(int position, String epubFileName, Link spineReference, String bookId,
			String key, int readPosition, int titleNo, int articleNo) {
		StoreNovelPageFragment fragment = new StoreNovelPageFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putString("url", "http://127.0.0.1:8080/" + epubFileName + "/" + spineReference.href);
		args.putString("bookId", bookId);
		args.putInt("readPosition", readPosition);
		args.putInt("titleNo", titleNo);
		args.putInt("articleNo", articleNo);
		fragment.setArguments(args);
		return fragment;
	}

	public void setFragmentPos(int position) {
		mPosition = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ObservableWebView page = new ObservableWebView(getContext());
		page.loadUrl(getArguments().getString("url"));
		return page;
	}
}
