package jp.drasavia.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of recommended titles (TopInfoListVO "recommenditems").
 */
public class RecommendBannerListVO {
	public String title = "";
	public List<RecommendBannerVO> recommendBannerVo = new ArrayList<RecommendBannerVO>();
}
