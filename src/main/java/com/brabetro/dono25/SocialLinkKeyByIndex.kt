/*
 * Turns a per-link key function into an index lookup; idx must be a valid index of items.
 */
package com.brabetro.dono25

import com.brabetro.dono25.data.remote.SocialLink

internal class SocialLinkKeyByIndex(private val key: (SocialLink) -> Any, private val items: List<SocialLink>) : (Int) -> Any {
    override fun invoke(idx: Int): Any = key(items[idx])
}
