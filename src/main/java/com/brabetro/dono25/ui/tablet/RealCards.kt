/*
 * Renders every card in this package through one private RealCard: an image, a bold title and an
 * optional subtitle, plus a red border and the selected semantics when marked. The three internal
 * wrappers only differ in how they choose that mark and what a click does. Hosts are marked when
 * isLive is true, programs never are, and streams are marked when active and pass their URL to the
 * click handler.
 */
package com.brabetro.dono25.ui.tablet

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * Border colour shared by every marked card.
 */
private val LiveColor = Color(0xFFD32F2F)

/** A card with an image, a title and a subtitle; a marked card gets a red border and is selected. */
@Composable
private fun RealCard(title: String, subtitle: String?, imageUrl: String?, marked: Boolean, onClick: () -> Unit) {
    // Setting the selected semantics lets UI tests check the mark with assertIsSelected, not just
    // see the border.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp).semantics { selected = marked },
        shape = RoundedCornerShape(16.dp),
        border = if (marked) BorderStroke(2.dp, LiveColor) else null
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The image is decorative (no content description) and is cropped to fill its 64 dp
            // rounded square.
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier.size(64.dp).clip(RoundedCornerShape(12.dp)),
                contentScale = ContentScale.Crop
            )
            Spacer(modifier = Modifier.width(12.dp))
            Column {
                Text(text = title, fontWeight = FontWeight.Bold)
                // A null or blank subtitle adds no second line, so the title stays alone in the
                // column.
                if (!subtitle.isNullOrBlank()) Text(text = subtitle)
            }
        }
    }
}

/**
 * A null isLive counts as not live, because only an exact true marks the card.
 */
@Composable
internal fun HostCardReal(name: String, role: String?, photo: String?, isLive: Boolean?, onClick: () -> Unit) =
    RealCard(name, role, photo, isLive == true, onClick)

/**
 * The time string becomes the subtitle, and program cards are never marked.
 */
@Composable
internal fun ProgramCardReal(title: String, time: String, posterUrl: String?, onClick: () -> Unit) =
    RealCard(title, time, posterUrl, false, onClick)

/**
 * The click passes the stream's URL, which may be null, so onVideoClick has to handle a missing
 * URL.
 */
@Composable
internal fun StreamCardReal(
    title: String,
    description: String?,
    thumbnail: String?,
    url: String?,
    isActive: Boolean,
    onVideoClick: (String?) -> Unit
) = RealCard(title, description, thumbnail, isActive) { onVideoClick(url) }
