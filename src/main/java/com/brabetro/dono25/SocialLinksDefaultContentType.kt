package com.brabetro.dono25

internal object SocialLinksDefaultKey : (Any?) -> Any? {
    /**
     * Maps every item to null, ignoring its argument.
     */
    override fun invoke(p1: Any?): Any? = null
}
