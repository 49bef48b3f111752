/*
 * Builds a plain-text share message from the player title and subtitle and opens the system share
 * chooser with it.
 */
package com.brabetro.dono25

import android.content.Context
import android.content.Intent

import kotlinx.coroutines.CoroutineScope

// Minimal share function using Android Intent
internal class ShareRadioPlayer(
    private val context: Context,
    private val playerTitle: String,
    private val playerSubtitle: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val shareText = buildString {
            append(playerTitle)
            // A blank subtitle is left out, so the text is just the title with no trailing
            // newline.
            if (playerSubtitle.isNotBlank()) {
                append("\n")
                append(playerSubtitle)
            }
        }
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareText)
        }
        val chooser = Intent.createChooser(sendIntent, null)
        context.startActivity(chooser)
    }
}
