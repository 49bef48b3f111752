/*
 * Renders one lazy-list row: it takes the link at index and draws its icon button, wired to a
 * remembered opener.
 */
package com.brabetro.dono25

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.brabetro.dono25.data.remote.SocialLink

internal class SocialLinksItemContent(
    private val items: List<SocialLink>,
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val langCode: State<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val link = items[index]
        // Keying remember on all four inputs reuses the opener across recompositions and rebuilds
        // it only when one of them changes.
        val opener = remember(link, context, onDismiss, langCode) {
            SocialLinkOpener(link, context, onDismiss, langCode)
        }
        SocialIconButton(link, opener, index)
    }
}
