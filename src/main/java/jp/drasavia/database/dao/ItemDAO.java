package jp.drasavia.database.dao;

import android.content.Context;

import java.util.Map;

import jp.drasavia.plus.orm.dao.NewItemDAO;

/**
 * The older lists' read marks, in the static form they call: the plus NewItemDAO's store.
 */
public class ItemDAO {
	public static void getItemList(Context context, Map<String, Long> list) {
		NewItemDAO.getIns(context).getItemList(list);
	}

	public static long insertItem(Context context, String key) {
		return NewItemDAO.getIns(context).insertItem(key);
	}
}
