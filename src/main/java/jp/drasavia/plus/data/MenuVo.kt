/*
 * Holds one menu entry as five values and makes it Parcelable, writing and reading the fields by
 * hand through a nested Creator.
 */
package jp.drasavia.plus.data

import android.os.Parcel
import android.os.Parcelable

data class MenuVo(val kw :String, val orderNo : Int, val listId : String, val dispName :String, val type :String) : Parcelable {
    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<MenuVo> = Creator()
    }
    override fun describeContents(): Int {
        return 0
    }
    /**
     * The write order must match the read order in createFromParcel, which calls the constructor
     * positionally.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(kw)
        dest.writeInt(orderNo)
        dest.writeString(listId)
        dest.writeString(dispName)
        dest.writeString(type)
    }
    class Creator :Parcelable.Creator<MenuVo>{
            override fun createFromParcel(parcel: Parcel): MenuVo {
                // Each !! throws if the parcel yields a null string.
                return MenuVo(parcel.readString()!!, parcel.readInt(), parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
            }
            override fun newArray(size: Int): Array<MenuVo?> {
                return arrayOfNulls<MenuVo>(size)
            }
        }
}
