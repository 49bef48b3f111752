/*
 * Content-type function that gives every item the same null type.
 */
package com.brabetro.dono25

internal object SocialLinksDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
