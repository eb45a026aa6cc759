package jp.drasavia.plus.ui.detail.common;

import jp.drasavia.plus.data.ContentListVO;

/**
 * A viewer page of DetailMainActivity: it receives the episode's contents and the end of a reward movie.
 */
public interface IDetailFragment {
	void setData(int titleNo, int articleNo, float position, ContentListVO vo);
	void rewardMovieComplete();
}
