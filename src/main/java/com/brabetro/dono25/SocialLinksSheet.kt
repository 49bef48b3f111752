/*
 * Opens a bottom sheet that loads the station's social links once and then shows a spinner, an
 * error text or a horizontal row of link tiles. Its three remembered states start as an empty
 * list, loading and no error. loadSocialLinks receives those states together with the language,
 * and the sheet draws whatever it finds in them.
 */
package com.brabetro.dono25

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brabetro.dono25.data.remote.SocialLink
import com.brabetro.dono25.i18n.UzbekStrings

/** The station's social links in a bottom sheet, loaded when it opens. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SocialLinksSheet(onDismiss: () -> Unit, langCode: State<String>) {
    val context = LocalContext.current
    val socialLinks = remember { mutableStateOf<List<SocialLink>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf("") }

    // Keyed on Unit, so links load once each time the sheet enters composition, not when the
    // language changes.
    LaunchedEffect(Unit) { loadSocialLinks(context, socialLinks, isLoading, langCode, error) }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = UzbekStrings.getByLangCode("follow_us", langCode.value), fontWeight = FontWeight.Bold)
            // Loading is checked first, so an error or list is hidden until isLoading turns false;
            // an error is shown only when its text is not empty.
            when {
                isLoading.value -> CircularProgressIndicator()
                error.value.isNotEmpty() -> Text(text = error.value, color = Color.Red)
                else -> {
                    val links = socialLinks.value
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Each item's key comes from the link at its index through
                        // SocialLink::toString, which for this data class lists label, url and
                        // icon. The content type comes from SocialLinksDefaultContentType, which
                        // is null for every item.
                        items(
                            count = links.size,
                            key = SocialLinkKeyByIndex(SocialLink::toString, links),
                            contentType = SocialLinkContentTypeByIndex(SocialLinksDefaultContentType, links)
                        ) {
                            // Every tile receives the whole list, the context, onDismiss and the
                            // language, plus the item scope and its index.
                            SocialLinksItemContent(links, context, onDismiss, langCode)(this, it)
                        }
                    }
                }
            }
        }
    }
}
