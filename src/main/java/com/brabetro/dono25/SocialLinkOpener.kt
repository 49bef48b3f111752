/*
 * Click handler that opens a social link's URL in an external app. It dismisses the sheet when the
 * start succeeds and shows a localized toast when it throws.
 */
package com.brabetro.dono25

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.State

import com.brabetro.dono25.data.remote.SocialLink
import com.brabetro.dono25.i18n.UzbekStrings

import timber.log.Timber

internal class SocialLinkOpener(
    private val link: SocialLink,
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val langCode: State<String>
) : () -> Unit {
    override fun invoke() {
        val url = link.url
        // A link without a URL does nothing: no intent, no dismiss, no toast.
        if (url != null) {
            try {
                // NEW_TASK lets the start succeed when the context is not an Activity.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                context.startActivity(intent)
                onDismiss()
                Timber.d("SocialLinksSheet: opened ${link.label}")
            } catch (e: Exception) {
                Timber.e(e, "SocialLinksSheet: failed to open ${link.label}")
                // A missing label becomes an empty placeholder value, and the script is chosen by
                // whether the language code is Latin.
                val msg = UzbekStrings.getFormatted(
                    "cannot_open",
                    mapOf("label" to (link.label ?: "")),
                    UzbekStrings.isLatinLangCode(langCode.value)
                )
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
