/*
 * Function that ignores its argument and always returns null.
 */
package com.brabetro.dono25.ui.tablet

internal object ScheduleItemNullLambda : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
