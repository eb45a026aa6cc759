package jp.drasavia.data;

/**
 * One title of the top page ranking (TopInfoListVO "rankingitems").
 */
public class RankingItemVO {
	public String title = "";
	public String author = "";
	public String imageUrl = "";
	public int tid = -1;
}
