/*
 * Adapts a per-link content-type function to the index-based form lazy lists use.
 */
package com.brabetro.dono25

import com.brabetro.dono25.data.remote.SocialLink

internal class SocialLinkContentTypeByIndex(private val contentType: (SocialLink) -> Any?, private val items: List<SocialLink>) : (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
