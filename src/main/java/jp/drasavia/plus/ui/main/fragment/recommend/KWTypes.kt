/*
 * Lists the three kinds of recommended list an adapter can render.
 */
package jp.drasavia.plus.ui.main.fragment.recommend

enum class KWTypes {
	comic,
	novel,
	store,
}
