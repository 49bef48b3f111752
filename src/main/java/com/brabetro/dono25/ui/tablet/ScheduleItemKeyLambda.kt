package com.brabetro.dono25.ui.tablet

internal class ScheduleItemKeyLambda(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    /**
     * The index must be within items; the key comes from that item.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
