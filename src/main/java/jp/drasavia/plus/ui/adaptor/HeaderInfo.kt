/*
 * Wraps one nullable value of any type as header data.
 */
package jp.drasavia.plus.ui.adaptor

data class HeaderInfo(val data:Any?)
