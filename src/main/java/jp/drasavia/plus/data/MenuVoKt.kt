/*
 * Turns a JSON response into MenuVo objects, reading each element of its data array and skipping
 * entries whose type is store.
 */
@file:JvmName("MenuVoKt")

package jp.drasavia.plus.data

import android.text.TextUtils

import jp.drasavia.utils.JSONUtil

import org.json.JSONObject

fun convertMenuVoList(strJson :String) :ArrayList<MenuVo> {
  var listBuild = ArrayList<MenuVo>()
  // Any parse error stops the loop and is printed, so the list returned holds the entries read
  // before the failure, or is empty.
  try {
    val jsonArray = JSONUtil.getJSONArray(JSONObject(strJson), "data")
    val size = jsonArray.length()
    for (offset in 0 until size) {
      val obj = jsonArray.getJSONObject(offset)
      val kw = obj.getString("kw")
      val orderNo = obj.getInt("orderNo")
      val listId = obj.getString("listId")
      val dispName = obj.getString("dispName")
      val type = obj.getString("type")
      if(!TextUtils.equals(type, "store")) {
        listBuild.add(
          MenuVo(
            kw,
            orderNo,
            listId,
            dispName,
            type
          )
        )
      }
    }
  } catch (e: Exception) { e.printStackTrace() }
  return listBuild
}
