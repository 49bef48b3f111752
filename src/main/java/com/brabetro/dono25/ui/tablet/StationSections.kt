/*
 * Lists the tablet menu's hosts, programs and video streams, and shows a host's or program's
 * details in a dialog. Each section keeps its items in remembered state that starts null, loads
 * them in a LaunchedEffect through loadItems and renders them through SectionList. Because
 * loadItems turns failures into an empty list, a failed load ends on the section's empty text
 * rather than a spinner. Host and program rows receive the shared detailModalState, which feeds
 * the type of modal that DetailModal shows.
 */
package com.brabetro.dono25.ui.tablet

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.brabetro.dono25.analytics.AnalyticsTracker
import com.brabetro.dono25.data.remote.HostSummary
import com.brabetro.dono25.data.repository.RadioAppsRepository
import com.brabetro.dono25.i18n.UzbekStrings
import com.brabetro.dono25.ui.screens.HostDetailsScreen
import timber.log.Timber

/** A section's list: a spinner while items is null, the empty text when there are none. */
@Composable
private fun SectionList(items: List<Any?>?, emptyKey: String, langCode: String, content: LazyListScope.(List<Any?>) -> Unit) {
    // Null means still loading, an empty list means loaded with nothing, and anything else is a
    // list. A failed load lands in the empty case because loadItems uses orEmpty.
    when {
        items == null -> CircularProgressIndicator(modifier = Modifier.padding(16.dp))
        items.isEmpty() -> Text(text = UzbekStrings.getByLangCode(emptyKey, langCode), modifier = Modifier.padding(16.dp))
        else -> LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) { content(items) }
    }
}

/** Loads a section's items; a failed load counts as none. */
private suspend fun loadItems(what: String, load: suspend () -> List<Any?>?): List<Any?> =
    runCatching { load() }.onFailure { Timber.e(it, "Sections: failed to load %s", what) }.getOrNull().orEmpty()

@Composable
internal fun HostsSection(detailModalState: MutableState<DetailModalType?>, langCode: String) {
    val hosts = remember { mutableStateOf<List<Any?>?>(null) }
    // Keyed on the language, so switching it reloads the hosts; the old list stays until the new
    // result is assigned.
    LaunchedEffect(langCode) { hosts.value = loadItems("hosts") { RadioAppsRepository().getHostsIndex(1, 50, langCode)?.hosts } }
    // Gives HostItemKeyLambda a key function that treats each item as a HostSummary, using its
    // slug or its string form when the slug is null.
    SectionList(hosts.value, "hosts_unavailable", langCode) { items ->
        items(
            items.size,
            key = HostItemKeyLambda({ (it as HostSummary).slug ?: it.toString() }, items),
            contentType = HostItemContentTypeLambda(HostItemNullLambda, items)
        ) { HostItemContent(items, detailModalState)(this, it) }
    }
}

@Composable
internal fun ProgramSection(detailModalState: MutableState<DetailModalType?>, langCode: String) {
    val repository = remember { RadioAppsRepository() }
    val days = remember { mutableStateOf<List<String>>(emptyList()) }
    val selectedDay = remember { mutableStateOf<String?>(null) }
    val programs = remember { mutableStateOf<List<Any?>?>(null) }
    // Runs once per composition, because the Unit key never changes. Non-string days are dropped
    // and the first day is selected.
    LaunchedEffect(Unit) {
        days.value = loadItems("schedule days") { repository.getScheduleDays()?.days }.filterIsInstance<String>()
        selectedDay.value = days.value.firstOrNull()
        // With no days, no day-specific load will ever run, so the list is set empty here to stop
        // the spinner.
        if (selectedDay.value == null) programs.value = emptyList()
    }
    // Runs again when the user picks another day or the language changes, and does nothing until a
    // day is selected.
    LaunchedEffect(selectedDay.value, langCode) {
        val day = selectedDay.value ?: return@LaunchedEffect
        // Clearing to null shows the spinner during the reload instead of leaving the previous
        // day's programs on screen.
        programs.value = null
        programs.value = loadItems("schedule of $day") { repository.getScheduleDay(day, langCode)?.programs }
    }
    Column {
        LazyRow(modifier = Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The day string itself serves as the lookup key for its localized chip label.
            items(days.value.size) { index ->
                val day = days.value[index]
                FilterChip(
                    selected = day == selectedDay.value,
                    onClick = { selectedDay.value = day },
                    label = { Text(UzbekStrings.getByLangCode(day, langCode)) }
                )
            }
        }
        // Program keys are the items' string forms, so two entries that print the same would share
        // a key.
        SectionList(programs.value, "schedule_empty", langCode) { items ->
            items(
                items.size,
                key = ScheduleItemKeyLambda({ it.toString() }, items),
                contentType = ScheduleItemContentTypeLambda(ScheduleItemNullLambda, items)
            ) { ScheduleItemContent(items, detailModalState)(this, it) }
        }
    }
}

@Composable
internal fun StreamsSection(langCode: String) {
    val context = LocalContext.current
    val streams = remember { mutableStateOf<List<Any?>?>(null) }
    LaunchedEffect(langCode) {
        // Live entries come first, then videos, and a missing part counts as empty. For example,
        // two live entries and three videos give five items, with the live ones at indexes 0 and
        // 1.
        streams.value = loadItems("video streams") {
            RadioAppsRepository().getVideoStreams(langCode)?.let { it.live.orEmpty() + it.videos.orEmpty() }
        }
    }
    // A null URL does nothing. Otherwise a toast appears and an ACTION_VIEW intent opens the URL.
    // NEW_TASK is added because the context comes from LocalContext.
    val onVideoClick: (String?) -> Unit = { url ->
        if (url != null) {
            Toast.makeText(context, UzbekStrings.getByLangCode("opening_video_browser", langCode), Toast.LENGTH_SHORT).show()
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
    SectionList(streams.value, "streams_unavailable", langCode) { items ->
        items(
            items.size,
            key = VideoItemKeyLambda({ it.toString() }, items),
            contentType = VideoItemContentTypeLambda(VideoItemNullLambda, items)
        ) { VideoItemContent(items, onVideoClick)(this, it) }
    }
}

/** The host's or program's details in a dialog; leaving it sends the dismissal to analytics. */
@Composable
internal fun DetailModal(modal: DetailModalType, onClose: () -> Unit, analytics: AnalyticsTracker, isDarkTheme: Boolean, langCode: String) {
    // Turning off the platform default width lets the Surface fill the window, less its 16 dp
    // padding.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // Keyed on modal, so the effect is disposed when the dialog leaves composition and also
        // when a different modal replaces the shown one.
        DisposableEffect(modal) { ModalDismissedEffect(analytics) }
        Surface(modifier = Modifier.fillMaxSize().padding(16.dp), shape = RoundedCornerShape(24.dp)) {
            // The Box draws the close row over the content, which puts the button in the top end
            // corner whichever detail is shown.
            Box {
                when (modal) {
                    is DetailModalType.HostDetails -> HostDetailsScreen(hostSlug = modal.slug, isDarkTheme = isDarkTheme)
                    is DetailModalType.ProgramDetails -> Column(modifier = Modifier.padding(24.dp)) {
                        AsyncImage(
                            model = modal.entry.cover?.url,
                            contentDescription = null,
                            modifier = Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(16.dp))
                        )
                        Text(text = modal.entry.program ?: UzbekStrings.getByLangCode("untitled", langCode), fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        // A missing time is left blank. For example, start "20:00" with no end
                        // shows "20:00 - ".
                        Text(text = (modal.entry.start ?: "") + " - " + (modal.entry.end ?: ""))
                    }
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    IconButton(onClick = onClose) {
                        Icon(Icons.Filled.Close, contentDescription = UzbekStrings.getByLangCode("close_cd", langCode))
                    }
                }
            }
        }
    }
}
