/*
 * Maps an index to the content type of the item at that index.
 */
package com.brabetro.dono25.ui.tablet

internal class VideoItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
