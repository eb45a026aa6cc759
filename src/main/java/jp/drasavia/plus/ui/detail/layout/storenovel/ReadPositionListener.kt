/*
 * Lets a component receive a ReadPosition to store.
 */
package jp.drasavia.plus.ui.detail.layout.storenovel

interface ReadPositionListener {
    fun saveReadPosition(readPosition: ReadPosition)
}
