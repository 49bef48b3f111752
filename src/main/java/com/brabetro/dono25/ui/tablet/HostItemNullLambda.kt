package com.brabetro.dono25.ui.tablet

/**
 * Returns null for every item, whatever its value.
 */
internal object HostItemNullLambda : Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? = null
}
