/*
 * Draws one social link as a 56 dp white rounded tile that calls onClick when tapped. A
 * LaunchedEffect passes the icon cache, the link's index and a remembered path state to
 * SocialLinkItemLoader. Once that state holds a path, the tile shows the local file instead of the
 * link's icon URL.
 */
package com.brabetro.dono25

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.brabetro.dono25.data.local.SocialIconsCache
import com.brabetro.dono25.data.remote.SocialLink
import com.brabetro.dono25.ui.screens.SocialLinkItemLoader
import java.io.File

/**
 * One social link as a button: its cached icon, else its icon URL, else its label.
 */
@Composable
internal fun SocialIconButton(link: SocialLink, onClick: () -> Unit, index: Int) {
    val context = LocalContext.current
    val cachedPath = remember { mutableStateOf<String?>(null) }
    // Keyed on index and link, so the loader runs again when either changes, but the path state is
    // not reset in between.
    LaunchedEffect(index, link) { SocialLinkItemLoader(SocialIconsCache(context), index, link, cachedPath)() }
    val image: Any? = cachedPath.value?.let { File(it) }
        ?: link.icon?.takeIf { it.startsWith("http://") || it.startsWith("https://") }
    Box(
        modifier = Modifier
            .size(56.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        if (image != null) {
            AsyncImage(model = image, contentDescription = link.label, modifier = Modifier.fillMaxSize().padding(8.dp))
        } else {
            // A null label leaves the tile empty.
            Text(text = link.label ?: "", color = Color.Black)
        }
    }
}
