/*
 * Turns layout resource ids into binding objects for five layouts. getDataBinder first maps the
 * resource id to a small local id through INTERNAL_LAYOUT_ID_LOOKUP, then checks the root view's
 * tag before building the matching binding; unregistered layouts yield null. getLayoutId maps a
 * tag back to its resource id, convertBrIdToString gives the name of a BR id, and
 * collectDependencies adds the baseAdapters mapper.
 */
package jp.drasavia.plus;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.drasavia.plus.databinding.FragmentMainHomeBindingImpl;
import jp.drasavia.plus.databinding.FragmentMainHomeRankingBindingImpl;
import jp.drasavia.plus.databinding.FragmentMainHomeRecommendBindingImpl;
import jp.drasavia.plus.databinding.ItemComicRankStoreBindingImpl;
import jp.drasavia.plus.databinding.ItemDrasaviaRankBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for an absent key, and getDataBinder
   * reads 0 as a layout this mapper does not handle.
   */
  private static final int LAYOUT_FRAGMENTMAINHOME = 1;

  private static final int LAYOUT_FRAGMENTMAINHOMERANKING = 2;

  private static final int LAYOUT_FRAGMENTMAINHOMERECOMMEND = 3;

  /**
   * Local id 5 is paired with item_drasavia_rank in the static block and in the switch; the ids
   * only need to be distinct and positive, not ordered.
   */
  private static final int LAYOUT_ITEMCOMICORANK = 5;

  private static final int LAYOUT_ITEMCOMICRANKSTORE = 4;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_main_home, LAYOUT_FRAGMENTMAINHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_main_home_ranking, LAYOUT_FRAGMENTMAINHOMERANKING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_main_home_recommend, LAYOUT_FRAGMENTMAINHOMERECOMMEND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_comic_rank_store, LAYOUT_ITEMCOMICRANKSTORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_drasavia_rank, LAYOUT_ITEMCOMICORANK);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, an unregistered layout id gives 0, which skips the tag check and falls through
    // to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A view with no tag cannot be matched to a layout variant, so this throws instead of
      // returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTMAINHOME: {
          // The tag must equal this exact string; any other tag throws IllegalArgumentException,
          // so a view is never bound with the wrong binding class.
          if ("layout/fragment_main_home_0".equals(tag)) {
            return new FragmentMainHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_main_home is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMAINHOMERANKING: {
          if ("layout/fragment_main_home_ranking_0".equals(tag)) {
            return new FragmentMainHomeRankingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_main_home_ranking is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMAINHOMERECOMMEND: {
          if ("layout/fragment_main_home_recommend_0".equals(tag)) {
            return new FragmentMainHomeRecommendBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_main_home_recommend is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCOMICRANKSTORE: {
          if ("layout/item_comic_rank_store_0".equals(tag)) {
            return new ItemComicRankStoreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_comic_rank_store is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCOMICORANK: {
          if ("layout/item_drasavia_rank_0".equals(tag)) {
            return new ItemDrasaviaRankBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_drasavia_rank is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // None of the five layouts has a multi-view binding, so every path returns null; a registered
    // layout whose first view has no tag still throws.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // For example, "layout/fragment_main_home_0" gives R.layout.fragment_main_home, and an unknown
    // string gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id outside 0 to 4.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Each nested holder builds its table only when it is first used, because a static nested class
   * is initialised on first access.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      // These ids must match the constants in BR.
      sKeys.put(0, "_all");
      sKeys.put(1, "data");
      sKeys.put(2, "listener");
      sKeys.put(3, "position");
      sKeys.put(4, "viewmodel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      // The keys are the same tag strings that getDataBinder compares against, so a renamed tag
      // must be changed in both places.
      sKeys.put("layout/fragment_main_home_0", jp.drasavia.plus.R.layout.fragment_main_home);
      sKeys.put("layout/fragment_main_home_ranking_0", jp.drasavia.plus.R.layout.fragment_main_home_ranking);
      sKeys.put("layout/fragment_main_home_recommend_0", jp.drasavia.plus.R.layout.fragment_main_home_recommend);
      sKeys.put("layout/item_comic_rank_store_0", jp.drasavia.plus.R.layout.item_comic_rank_store);
      sKeys.put("layout/item_drasavia_rank_0", jp.drasavia.plus.R.layout.item_drasavia_rank);
    }
  }
}
