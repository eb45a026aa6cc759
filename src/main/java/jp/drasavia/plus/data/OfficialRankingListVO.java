/*
 * Holds an official ranking response: parse() takes the "data" object, reads a thumbnail domain
 * and builds one RankingTitleVO per "ttl" entry, passing that domain to each so it can prefix its
 * thumbnail paths. sort picks one of five rank keys, reorders the shared title list in place and
 * returns a filtered copy. sortGenre builds on sort(3) to group titles under genre groups or
 * categories. loadGenreGroup reads "ggroup" from whatever object parse left in jsonobject, so it
 * belongs after parsing, and sortGenre() needs it to have run so that genreGroups is not null.
 * RankingTitleVO can also be passed through an Android Parcel.
 */
package jp.drasavia.plus.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.utils.JSONUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficialRankingListVO extends BaseVO {
	/**
	 * Stays null until parse finds a "data" key; sort, sortGenre and getTitleList rely on it, and
	 * sort reorders it in place.
	 */
	private List<RankingTitleVO> titleList;
	/**
	 * Filled only by loadGenreGroup, ordered by ascending orderNo; null before that.
	 */
	public ArrayList<GenreGroup> genreGroups = null;
	private String pathThumbnailDomain = "";
	public String weekStr = "";

	public OfficialRankingListVO(String json) {
		this.setJSON(json);
	}

	@Override
	protected void parse() {
		try {
			// Without a "data" key nothing is parsed and titleList stays null.
			if (this.jsonobject.has("data")) {
				// jsonobject is replaced by the inner object, so later reads such as
				// loadGenreGroup's "ggroup" look inside "data".
				this.jsonobject = this.jsonobject.getJSONObject("data");

				this.pathThumbnailDomain = this.jsonobject.optString("td");
				if (this.pathThumbnailDomain == null) {
					this.pathThumbnailDomain = "";
				}

				// A missing "ttl" array throws and is caught below, before titleList is created,
				// so it stays null.
				this.jsonarray = this.jsonobject.getJSONArray("ttl");

				this.titleList = new ArrayList<RankingTitleVO>();
				int length = this.jsonarray.length();
				for (int i = 0; i < length; i++) {
					// Each title receives the domain so it can build full thumbnail paths.
					this.titleList.add(new RankingTitleVO(this.jsonarray.getJSONObject(i), pathThumbnailDomain));
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps position to a rank key (0 to rankkey3, 1 to rankkey7, 2 to rankkey9, 3 to rankkey8, 4
	 * to rankkey1); any other position keeps all titles in their current order. The returned list
	 * is a new ArrayList, but titleList itself is reordered as a side effect, so getTitleList
	 * reflects the last sort.
	 */
	public List<RankingTitleVO> sort(final int position) {
		List<RankingTitleVO> list = new ArrayList<RankingTitleVO>();
		Collections.sort(this.titleList, new Comparator<RankingTitleVO>() {
			@Override
			public int compare(RankingTitleVO lhs, RankingTitleVO rhs) {
				switch (position) {
					case 0:
						// Higher key first, ties broken by higher titleID first; e.g. rankkey3
						// values 2 (lhs) and 5 (rhs) give 5 - 2 = 3 > 0, so the entry with 5 sorts
						// ahead. Entries with -1 fall to the end.
						return (lhs.rankkey3 != rhs.rankkey3) ? rhs.rankkey3 - lhs.rankkey3 : rhs.titleID - lhs.titleID;
					case 1:
						return (lhs.rankkey7 != rhs.rankkey7) ? rhs.rankkey7 - lhs.rankkey7 : rhs.titleID - lhs.titleID;
					case 2:
						return (lhs.rankkey9 != rhs.rankkey9) ? rhs.rankkey9 - lhs.rankkey9 : rhs.titleID - lhs.titleID;
					case 3:
						return (lhs.rankkey8 != rhs.rankkey8) ? rhs.rankkey8 - lhs.rankkey8 : rhs.titleID - lhs.titleID;
					case 4:
						return (lhs.rankkey1 != rhs.rankkey1) ? rhs.rankkey1 - lhs.rankkey1 : rhs.titleID - lhs.titleID;
				}
				// Unknown positions compare equal; Collections.sort is stable, so their order is
				// unchanged.
				return 0;
			}
		});

		// Keeps only titles whose chosen key is not -1, the not-ranked marker; the default branch
		// keeps every title.
		for (RankingTitleVO titlevo : this.titleList) {
			switch (position) {
				case 0:
					if (titlevo.rankkey3 != -1) {
						list.add(titlevo);
					}
					break;
				case 1:
					if (titlevo.rankkey7 != -1) {
						list.add(titlevo);
					}
					break;
				case 2:
					if (titlevo.rankkey9 != -1) {
						list.add(titlevo);
					}
					break;
				case 3:
					if (titlevo.rankkey8 != -1) {
						list.add(titlevo);
					}
					break;
				case 4:
					if (titlevo.rankkey1 != -1) {
						list.add(titlevo);
					}
					break;
				default:
					list.add(titlevo);
					break;

			}
		}
		// Only the rankkey8 list is capped at its first 150 entries; subList is a view of the
		// local list, not of titleList.
		if (position == 3) {
			if (list.size() > 150) {
				list = list.subList(0, 150);
			}
		}
		return list;
	}

	/**
	 * Rebuilds genreGroups from the "ggroup" array; a JSONException keeps the groups added before
	 * it, unsorted.
	 */
	public void loadGenreGroup() {
		try {
			genreGroups = new ArrayList<GenreGroup>();
			JSONArray jsonarray = this.jsonobject.getJSONArray("ggroup");
			JSONObject jsonobject = null;
			for (int i = 0; i < jsonarray.length(); i++) {
				jsonobject = jsonarray.getJSONObject(i);
				GenreGroup item = new GenreGroup();
				item.no = getInt(jsonobject, "groupNo");
				item.name = getString(jsonobject, "groupName");
				item.orderNo = getInt(jsonobject, "orderNo");
				// A missing or malformed "genreNos" is swallowed so the group is still added;
				// arrGranreNo then stays null, or is only partly filled if an element fails.
				try {
					JSONArray arr = jsonobject.getJSONArray("genreNos");
					item.arrGranreNo = new int[arr.length()];
					for (int j = 0; j < arr.length(); j++) {
						item.arrGranreNo[j] = arr.getInt(j);
					}
				} catch (Exception e) {
				}
				genreGroups.add(item);
			}

			// Ascending orderNo, e.g. groups with orders 3, 1, 2 end up as 1, 2, 3.
			Collections.sort(genreGroups, new Comparator<GenreGroup>() {
				@Override
				public int compare(GenreGroup t1, GenreGroup t2) {
					return (t1.orderNo - t2.orderNo);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static class GenreGroup {
		public int no;
		public String name;
		public int[] arrGranreNo;
		public int orderNo;
	}

	/**
	 * One ranked title. Its Parcel form covers only some fields: copywriter, publisherName,
	 * magazine, titlegenre, mainGenreNo, publisherNo, the Up/New flags and tgc/strTgc are not
	 * written, so they come back as defaults after unparcelling.
	 */
	public static class RankingTitleVO implements Parcelable {
		public static final Creator CREATOR = new Creator() {
			@Override
			public RankingTitleVO createFromParcel(Parcel source) {
				return new RankingTitleVO(source);
			}

			@Override
			public RankingTitleVO[] newArray(int size) {
				return new RankingTitleVO[size];
			}
		};

		/**
		 * Set from "genreName", then replaced by the main genre's name whenever a "tg" array is
		 * present.
		 */
		public String genreName;

		public String title;    //題名
		public int titleID;  //作品ID
		public String copywriter;
		public String desc;     //サブタイトル
		public String synopsis;     //紹介文
		public String pathThumbnailDomain;    // サムネイルドメイン
		public String pathThumbnail;    // サムネイル
		public String pathThumbnailm;    // サムネイル(m)
		public String pathThumbnailvl;    // サムネイル(vl)
		public String pathThumbnailsq;    // サムネイル(sq)

		public String artistName;   // アーティスト名

		public String publisherName;    // 出版社名
		public String magazine;     // 掲載誌名
		public ArrayList<Integer> rankgenre;    // ランキングジャンルID
		public ArrayList<Integer> titlegenre;    // ジャンルID
		public int mainGenreNo;  // メインジャンルID
		public int[] publishDays;   // 配信曜日
		public int publisherNo; // 出版社ID
		// ランキング (-1 は対象外)
		public int rankkey1 = -1;
		public int rankkey2 = -1;
		public int rankkey3 = -1;
		public int rankkey4 = -1;
		public int rankkey5 = -1;
		public int rankkey6 = -1;
		public int rankkey7 = -1;
		public int rankkey8 = -1;
		public int rankkey9 = -1;
		public int rankkey10 = -1;
		public int rankkey11 = -1;
		public int rankkey12 = -1;
		public int rankkey13 = -1;
		public int rankkey14 = -1;

		public boolean isShowIconUp = false;
		public boolean isShowIconNew = false;

		public boolean isIconComplete;    // 完結アイコン
		public boolean isIconOfficial;  // 公式アイコン
		public boolean isIconOneShot;
		/**
		 * Raw "ti" code; the value 2 also sets isIconOneShot.
		 */
		public int thumbnailIconCode = 0;
		public int tgc = 0;
		public String strTgc = "";

		/**
		 * A JSONException stops parsing at that point and leaves the later fields at their
		 * defaults, e.g. the rank keys stay -1.
		 */
		public RankingTitleVO(JSONObject jsonobject, String domain) {
			this.pathThumbnailDomain = domain;

			try {
				this.title = JSONUtil.getString(jsonobject, "itl");
				this.titleID = JSONUtil.getInt(jsonobject, "tid");

				// 紹介文
				this.synopsis = JSONUtil.getString(jsonobject, "syp");

				// 短い紹介文
				this.desc = JSONUtil.getString(jsonobject, "stit");
				this.desc = JSONUtil.getString(jsonobject, "stit");

				// サムネイルパス
				this.pathThumbnail = pathThumbnailDomain + JSONUtil.getString(jsonobject, "thm");
				// Each thumbnail path is the domain followed by the value read from its key.
				this.pathThumbnailm = pathThumbnailDomain + JSONUtil.getString(jsonobject, "thm_m");
				this.pathThumbnailvl = pathThumbnailDomain + JSONUtil.getString(jsonobject, "thm_vl");
				this.pathThumbnailsq = pathThumbnailDomain + JSONUtil.getString(jsonobject, "thm_sq");

				// 作者
				this.artistName = JSONUtil.getString(jsonobject, "pid");

				// ジャンル名
				genreName = JSONUtil.getString(jsonobject, "genreName");
				this.publisherNo = JSONUtil.getInt(jsonobject, "pubid");
				this.publisherName = JSONUtil.getString(jsonobject, "pubname");
				this.magazine = JSONUtil.getString(jsonobject, "magazine");
				this.copywriter = JSONUtil.getString(jsonobject, "cpright");

				this.isShowIconUp = JSONUtil.getBoolean(jsonobject, "us", "Y", false);
				this.isShowIconNew = JSONUtil.getBoolean(jsonobject, "ns", "Y", false);

				// ランキングジャンル
				if (!jsonobject.isNull("rg")) {
					// rankgenre stays null when "rg" is absent or JSON null; sortGenre checks for
					// null before using it.
					this.rankgenre = new ArrayList<Integer>();
					JSONArray jsonarray = jsonobject.getJSONArray("rg");
					if (jsonarray != null) {
						int length = jsonarray.length();
						for (int i = 0; i < length; i++) {
							this.rankgenre.add(jsonarray.getInt(i));
						}
					}
				}

				// ジャンル
				if (!jsonobject.isNull("tg")) {
					this.titlegenre = new ArrayList<Integer>();
					// genreName is cleared so that only a main-flagged entry sets it; if several
					// are flagged the last one wins, and if none is flagged it stays empty and
					// mainGenreNo keeps its previous value.
					this.genreName = "";
					JSONArray jsonarray = jsonobject.getJSONArray("tg");
					if (jsonarray != null) {
						JSONObject obj = null;
						int length = jsonarray.length();
						for (int i = 0; i < length; i++) {
							obj = jsonarray.getJSONObject(i);
							int genreNo = JSONUtil.getInt(obj, "genreNo");
							boolean isMainFlg = JSONUtil.getBoolean(obj, "mainFlg", "Y", false);
							String genreName = JSONUtil.getString(obj, "genreName");

							if (isMainFlg) {
								this.mainGenreNo = genreNo;
								this.genreName = genreName;
							}

							// Every genre number is kept in array order, main or not.
							this.titlegenre.add(genreNo);
						}
					}
				}

				// 配信曜日
				if (!jsonobject.isNull("ds")) {
					JSONArray jsonarray = jsonobject.getJSONArray("ds");
					if (jsonarray != null) {
						// publishDays stays null without "ds", which hasPublishDay treats as no
						// days.
						publishDays = new int[jsonarray.length()];
						int length = publishDays.length;
						for (int i = 0; i < length; i++) {
							publishDays[i] = jsonarray.getInt(i);
						}
					}
				}

				// ランキング
				this.tgc = JSONUtil.getInt(jsonobject, "tgc");
				// Groups digits with the default locale's separator and pads to at least three
				// characters, e.g. 12345 gives "12,345" in an English locale and 5 gives "  5".
				this.strTgc = String.format(Locale.getDefault(), "%1$,3d", tgc);
				rankkey1 = JSONUtil.getInt(jsonobject, "rk1");
				rankkey2 = JSONUtil.getInt(jsonobject, "rk2");
				rankkey3 = JSONUtil.getInt(jsonobject, "rk3");
				rankkey4 = JSONUtil.getInt(jsonobject, "rk4");
				rankkey5 = JSONUtil.getInt(jsonobject, "rk5");
				rankkey6 = JSONUtil.getInt(jsonobject, "rk6");
				rankkey7 = JSONUtil.getInt(jsonobject, "rk7");
				rankkey8 = JSONUtil.getInt(jsonobject, "rk8");
				rankkey9 = JSONUtil.getInt(jsonobject, "rk9");
				rankkey10 = JSONUtil.getInt(jsonobject, "rk10");
				rankkey11 = JSONUtil.getInt(jsonobject, "rk11");
				rankkey12 = JSONUtil.getInt(jsonobject, "rk12");
				rankkey13 = JSONUtil.getInt(jsonobject, "rk13");
				// rk14 is read only when the key exists; otherwise it keeps the -1 default.
				if (jsonobject.has("rk14")) {
					rankkey14 = JSONUtil.getInt(jsonobject, "rk14");
				}

				// アイコン表示
				this.isIconComplete = JSONUtil.getBoolean(jsonobject, "fs", "Y", false);
				this.isIconOfficial = JSONUtil.getBoolean(jsonobject, "oc", "Y", false);
				this.thumbnailIconCode = JSONUtil.getInt(jsonobject, "ti");
				// The raw code is kept as well, so other codes stay available to callers.
				this.isIconOneShot = (this.thumbnailIconCode == 2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reads fields in exactly the order writeToParcel writes them; adding or moving a field on
		 * one side only shifts every later read.
		 */
		public RankingTitleVO(Parcel source) {
			this.title = source.readString();
			this.titleID = source.readInt();
			this.desc = source.readString();
			this.synopsis = source.readString();
			this.pathThumbnail = source.readString();
			this.pathThumbnailm = source.readString();
			this.pathThumbnailvl = source.readString();
			this.pathThumbnailsq = source.readString();
			this.artistName = source.readString();
			this.rankgenre = source.readArrayList(null);
			this.rankkey1 = source.readInt();
			this.rankkey2 = source.readInt();
			this.rankkey3 = source.readInt();
			this.rankkey4 = source.readInt();
			this.rankkey5 = source.readInt();
			this.rankkey6 = source.readInt();
			this.rankkey7 = source.readInt();
			this.rankkey8 = source.readInt();
			this.rankkey9 = source.readInt();
			this.rankkey10 = source.readInt();
			this.rankkey11 = source.readInt();
			this.rankkey12 = source.readInt();
			this.rankkey13 = source.readInt();
			this.rankkey14 = source.readInt();
			this.publishDays = source.createIntArray();
			this.isIconComplete = source.readByte() != 0;
			this.isIconOfficial = source.readByte() != 0;
			this.isIconOneShot = source.readByte() != 0;
			this.thumbnailIconCode = source.readInt();
			this.genreName = source.readString();
			this.pathThumbnailDomain = source.readString();
		}

		/**
		 * Genre 0 matches every title; any other value needs rankgenre to be non-null.
		 */
		public boolean contains(int genreno) {
			if (genreno == 0) {
				return true;
			} else {
				return rankgenre.contains(genreno);
			}
		}

		/**
		 * Linear scan of the publish days; a null publishDays yields false.
		 */
		public boolean hasPublishDay(int day) {
			for (int i = 0; this.publishDays != null && i < this.publishDays.length; i++) {
				if (this.publishDays[i] == day) {
					return true;
				}
			}
			return false;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Write order must mirror the Parcel constructor; booleans are written as single bytes, 1
		 * for true and 0 for false.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.title);
			dest.writeInt(this.titleID);
			dest.writeString(this.desc);
			dest.writeString(this.synopsis);
			dest.writeString(this.pathThumbnail);
			dest.writeString(this.pathThumbnailm);
			dest.writeString(this.pathThumbnailvl);
			dest.writeString(this.pathThumbnailsq);
			dest.writeString(this.artistName);
			dest.writeList(this.rankgenre);
			dest.writeInt(this.rankkey1);
			dest.writeInt(this.rankkey2);
			dest.writeInt(this.rankkey3);
			dest.writeInt(this.rankkey4);
			dest.writeInt(this.rankkey5);
			dest.writeInt(this.rankkey6);
			dest.writeInt(this.rankkey7);
			dest.writeInt(this.rankkey8);
			dest.writeInt(this.rankkey9);
			dest.writeInt(this.rankkey10);
			dest.writeInt(this.rankkey11);
			dest.writeInt(this.rankkey12);
			dest.writeInt(this.rankkey13);
			dest.writeInt(this.rankkey14);
			dest.writeIntArray(this.publishDays);
			dest.writeByte((byte) (this.isIconComplete ? 1 : 0));
			dest.writeByte((byte) (this.isIconOfficial ? 1 : 0));
			dest.writeByte((byte) (this.isIconOneShot ? 1 : 0));
			dest.writeInt(this.thumbnailIconCode);
			dest.writeString(this.genreName);
			dest.writeString(this.pathThumbnailDomain);
		}
	}

	/**
	 * Pairs one section header, either a category or a genre group (the other stays null), with
	 * its titles.
	 */
	public static class RankingGenreTitleListVO {
		public CategoryListVO.CategoryVO mCategoryVO;
		public List<RankingTitleVO> mChildList;
		public GenreGroup mGenreGroup;

		public RankingGenreTitleListVO(CategoryListVO.CategoryVO vo, List<RankingTitleVO> list) {
			mCategoryVO = vo;
			mChildList = list;
		}

		public RankingGenreTitleListVO(GenreGroup vo, List<RankingTitleVO> list) {
			mGenreGroup = vo;
			mChildList = list;
		}
	}

	/**
	 * Groups the rankkey8 ranking (at most 150 titles from sort(3)) under each entry of
	 * genreGroups, in that order, skipping group 0 and groups with no match. Titles with
	 * isIconOfficial set are left out, ranking order is kept inside each group, and a title whose
	 * rankgenre holds several group numbers appears in each matching group.
	 */
	public List<RankingGenreTitleListVO> sortGenre() {
		List<RankingTitleVO> list = sort(3);
		List<RankingGenreTitleListVO> categoryList = new ArrayList<RankingGenreTitleListVO>();

		for (GenreGroup vo : genreGroups) {
			if (vo.no == 0) {
				continue;
			}
			List<RankingTitleVO> childList = new ArrayList<RankingTitleVO>();
			for (RankingTitleVO titleVo : list) {
				if (!titleVo.isIconOfficial) {
					if (titleVo.rankgenre != null && titleVo.rankgenre.contains(vo.no)) {
						childList.add(titleVo);
					}
				}
			}
			if (childList.size() == 0) {
				continue;
			}
			RankingGenreTitleListVO titleListVo = new RankingGenreTitleListVO(vo, childList);
			categoryList.add(titleListVo);
		}
		return categoryList;
	}

	/**
	 * Same grouping as sortGenre() but keyed by the genreNo of each category, in the category
	 * list's order.
	 */
	public List<RankingGenreTitleListVO> sortGenre(CategoryListVO oficialCategory) {
		List<RankingTitleVO> list = sort(3);
		List<RankingGenreTitleListVO> categoryList = new ArrayList<RankingGenreTitleListVO>();
		for (CategoryListVO.CategoryVO categoryVO : oficialCategory.listvo) {
			// These genre numbers never get a section.
			if (categoryVO.genreNo == 0
					|| categoryVO.genreNo == 18
					|| categoryVO.genreNo == 19
					|| categoryVO.genreNo == 20
					|| categoryVO.genreNo == 21) {
				continue;
			}
			List<RankingTitleVO> childList = new ArrayList<RankingTitleVO>();
			for (RankingTitleVO vo : list) {
				if (!vo.isIconOfficial) {
					if (vo.rankgenre != null && vo.rankgenre.contains(categoryVO.genreNo)) {
						childList.add(vo);
					}
				}
			}
			if (childList.size() == 0) {
				continue;
			}
			RankingGenreTitleListVO titleListVo = new RankingGenreTitleListVO(categoryVO, childList);
			categoryList.add(titleListVo);
		}
		return categoryList;
	}

	public List<RankingTitleVO> getTitleList() {
		return this.titleList;
	}

	/**
	 * Only titleID is copied; nothing else from the ranking entry is set on the new TitleVO.
	 */
	public static TitleVO convertToTitleVO(RankingTitleVO vo) {
		TitleVO tvo = new TitleVO();
		tvo.titleID = vo.titleID;
		return tvo;
	}

	/**
	 * Empties and drops titleList; lists that sort returned earlier are separate copies and keep
	 * their entries.
	 */
	public void destory() {
		if (this.titleList != null) {
			this.titleList.clear();
			this.titleList = null;
		}
	}
}
