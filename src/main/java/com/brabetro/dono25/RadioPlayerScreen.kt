/*
 * Draws the player's only screen in Compose. The screen shows either a home column or one of four
 * sections picked from a side menu, which holds the station logo, artwork, track text and four
 * action buttons. A social links sheet, a detail modal and a live video dialog can appear on top.
 * Track data comes from NowPlayingRegistry.state and labels come from UzbekStrings for the current
 * language; both are collected as state, so any change recomposes the screen. UI flags live in
 * remembered MutableStates, which are handed directly to child composables and helper calls. The
 * play button only flips a local flag and reports it to the NowPlayingMetadataUpdater passed in.
 */
package com.brabetro.dono25

import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.brabetro.dono25.analytics.AnalyticsTracker
import com.brabetro.dono25.i18n.LanguageManager
import com.brabetro.dono25.i18n.UzbekStrings
import com.brabetro.dono25.services.NowPlayingMetadataUpdater
import com.brabetro.dono25.services.NowPlayingRegistry
import com.brabetro.dono25.ui.screens.AboutScreen
import com.brabetro.dono25.ui.tablet.DetailModal
import com.brabetro.dono25.ui.tablet.DetailModalType
import com.brabetro.dono25.ui.tablet.HostsSection
import com.brabetro.dono25.ui.tablet.ProgramSection
import com.brabetro.dono25.ui.tablet.StreamsSection
import kotlinx.coroutines.launch

@Composable
internal fun RadioPlayerScreen(nowPlayingUpdater: NowPlayingMetadataUpdater) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Kept as a State and not unwrapped, so every helper that takes it reads the language current
    // at the moment it runs.
    val langCode = LanguageManager.currentLanguage.collectAsState()
    val nowPlaying by NowPlayingRegistry.state.collectAsState()
    // Starts as "dark" and is handed to LoadThemeAndLogos; any value other than "dark" selects the
    // light color scheme below.
    val currentTheme = remember { mutableStateOf("dark") }
    val logoLightUrl = remember { mutableStateOf<String?>(null) }
    val logoDarkUrl = remember { mutableStateOf<String?>(null) }
    val isPlaying = remember { mutableStateOf(false) }
    val liveVideoUrl = remember { mutableStateOf("") }
    val showVideoPlayer = remember { mutableStateOf(false) }
    val showSocials = remember { mutableStateOf(false) }
    val showLeftNav = remember { mutableStateOf(false) }
    // Width in pixels, refreshed on every size change and read by the tap handler; it stays 0
    // until the first layout.
    val containerWidthPx = remember { mutableStateOf(0) }
    val section = remember { mutableStateOf<String?>(null) }
    val detailModal = remember { mutableStateOf<DetailModalType?>(null) }
    // Remembered, so one tracker bound to this composition's scope serves every DetailModal that
    // opens.
    val analytics = remember { AnalyticsTracker(context.applicationContext, scope) }
    // Looks the key up in the current language on each call, so every label follows a language
    // change on the next recomposition.
    val label = { key: String -> UzbekStrings.getByLangCode(key, langCode.value) }

    // Keyed on Unit, so this runs once when the screen enters composition, calling
    // LoadThemeAndLogos and then CacheSocialIcons with the effect's coroutine scope.
    LaunchedEffect(Unit) {
        LoadThemeAndLogos(context, currentTheme, logoLightUrl, logoDarkUrl, langCode)(this)
        CacheSocialIcons(context)(this)
    }

    // Any stored theme other than exactly "dark" counts as light, both for the color scheme and
    // for the DetailModal argument.
    val isDarkTheme = currentTheme.value == "dark"
    MaterialTheme(colorScheme = if (isDarkTheme) darkColorScheme() else lightColorScheme()) {
        Surface(modifier = Modifier.fillMaxSize()) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .onSizeChanged { containerWidthPx.value = it.width }
                    .pointerInput(Unit, TapToToggleLeftNav(containerWidthPx, showLeftNav))
            ) {
                // Copied into a local so the null check smart-casts the value the when below
                // matches on; null means the home column.
                val openSection = section.value
                if (openSection == null) {
                    Column(
                        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Prefers the current theme's logo and falls back to the other; with both
                        // null, AsyncImage gets a null model.
                        val logoUrl = if (isDarkTheme) logoDarkUrl.value ?: logoLightUrl.value else logoLightUrl.value ?: logoDarkUrl.value
                        AsyncImage(model = logoUrl, contentDescription = null, modifier = Modifier.size(64.dp))
                        // A missing station title shows as empty text, so the line keeps its place
                        // in the column.
                        Text(text = nowPlaying.stationTitle ?: "", fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        // Artwork falls back in order: track artwork URL, then fallback artwork
                        // URL, then fallback bitmap. For example, with no track artwork but a
                        // fallback URL set, the URL is shown and the bitmap is ignored.
                        AsyncImage(
                            model = nowPlaying.artworkUrl ?: nowPlaying.fallbackArtworkUrl ?: nowPlaying.fallbackArtworkBitmap,
                            contentDescription = null,
                            modifier = Modifier.size(200.dp).clip(RoundedCornerShape(16.dp))
                        )
                        // Title and artist lines appear only when set, so the column is shorter
                        // while no track is known.
                        nowPlaying.title?.let { Text(text = it, fontSize = 18.sp) }
                        nowPlaying.artist?.let { Text(text = it) }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The flag flips before the call, so onPlaybackChanged gets the new
                            // value; tapping while stopped sends true with the fallback stream
                            // URL.
                            IconButton(onClick = {
                                isPlaying.value = !isPlaying.value
                                nowPlayingUpdater.onPlaybackChanged(isPlaying.value, nowPlaying.fallbackStreamUrl)
                            }) {
                                // Icon and description follow isPlaying: while playing it shows
                                // Pause with the "stop" label, otherwise PlayArrow with "start".
                                Icon(
                                    if (isPlaying.value) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                                    contentDescription = label(if (isPlaying.value) "stop" else "start")
                                )
                            }
                            // The subtitle joins only non-null parts. Artist "A" and title "T"
                            // give "A - T", a title alone gives "T", and neither gives an empty
                            // string.
                            IconButton(onClick = {
                                val subtitle = listOfNotNull(nowPlaying.artist, nowPlaying.title).joinToString(" - ")
                                scope.launch { ShareRadioPlayer(context, nowPlaying.stationTitle ?: "", subtitle)(this) }
                            }) {
                                Icon(Icons.Filled.Share, contentDescription = label("share"))
                            }
                            // openLiveModal receives the URL and flag holders and runs in the
                            // screen's scope; the dialog below appears once showVideoPlayer
                            // becomes true.
                            IconButton(onClick = { scope.launch { openLiveModal(context, liveVideoUrl, showVideoPlayer, langCode) } }) {
                                Icon(Icons.Filled.LiveTv, contentDescription = label("video_label"))
                            }
                            IconButton(onClick = { showSocials.value = true }) {
                                Icon(Icons.Filled.People, contentDescription = label("social_section"))
                            }
                        }
                    }
                } else {
                    // Section view: a back button over the chosen section, replacing the home
                    // column entirely.
                    Column(modifier = Modifier.fillMaxSize().padding(top = 8.dp)) {
                        // Back only clears the section; the side menu has its own flag and is left
                        // as it is.
                        TextButton(onClick = { section.value = null }) { Text(label("back")) }
                        // Any key other than these four draws nothing under the back button.
                        when (openSection) {
                            "about" -> AboutScreen()
                            "hosts" -> HostsSection(detailModal, langCode.value)
                            "program" -> ProgramSection(detailModal, langCode.value)
                            "streams" -> StreamsSection(langCode.value)
                        }
                    }
                }
                // Placed last inside the Box, so the menu is drawn over whichever content is
                // showing.
                if (showLeftNav.value) {
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .width(220.dp)
                            .background(MaterialTheme.colorScheme.surfaceVariant)
                            .padding(16.dp)
                    ) {
                        Text(text = label("menu_title"), fontWeight = FontWeight.Bold)
                        // Each key serves both as the section value and as the label key; choosing
                        // one also closes the menu.
                        listOf("about", "hosts", "program", "streams").forEach { key ->
                            TextButton(onClick = {
                                section.value = key
                                showLeftNav.value = false
                            }) { Text(label(key)) }
                        }
                    }
                }
            }
            // These overlays sit outside the Box, inside the Surface, and each one closes by
            // resetting its own state.
            if (showSocials.value) {
                SocialLinksSheet(onDismiss = { showSocials.value = false }, langCode = langCode)
            }
            // A non-null type opens the modal; closing it sets the type back to null.
            detailModal.value?.let { modal ->
                DetailModal(modal, onClose = { detailModal.value = null }, analytics, isDarkTheme, langCode.value)
            }
            // The dialog reads liveVideoUrl as a State, so a URL set after it opens still reaches
            // the WebView.
            if (showVideoPlayer.value) {
                LiveVideoPlayer(liveVideoUrl, showVideoPlayer, langCode)
            }
        }
    }
}

/** The live video in a WebView, in a dialog that its close button or a back press closes. */
@Composable
private fun LiveVideoPlayer(liveVideoUrl: State<String>, showVideoPlayer: MutableState<Boolean>, langCode: State<String>) {
    // A back press or an outside tap clears the same flag the close button clears, which removes
    // this dialog from composition.
    Dialog(onDismissRequest = { showVideoPlayer.value = false }) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            Column(modifier = Modifier.padding(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = UzbekStrings.getByLangCode("video_player_title", langCode.value),
                        modifier = Modifier.weight(1f),
                        fontWeight = FontWeight.Bold
                    )
                    IconButton(onClick = { showVideoPlayer.value = false }) {
                        Icon(Icons.Filled.Close, contentDescription = UzbekStrings.getByLangCode("close_cd", langCode.value))
                    }
                }
                // The factory makes the WebView once per dialog; update runs on first composition
                // and again whenever liveVideoUrl changes, loading the current URL.
                AndroidView(
                    factory = { WebView(it).apply { settings.javaScriptEnabled = true } },
                    update = { it.loadUrl(liveVideoUrl.value) },
                    modifier = Modifier.fillMaxWidth().height(220.dp)
                )
            }
        }
    }
}
