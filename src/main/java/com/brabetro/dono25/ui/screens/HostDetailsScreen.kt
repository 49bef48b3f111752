/*
 * Shows one host's profile page: a square photo, the name, optional info rows, an error block with
 * Retry, the bio and a row of social-link tiles. When the slug or language changes, the
 * LaunchedEffect first shows any HostDetail cached in LocalDataStore, then calls refreshHost.
 * refreshHost runs loadHostDetail, which fetches through RadioAppsRepository and saves the result
 * before it is shown. The effect, the refresh lambda and the layout share remembered MutableState
 * holders, and the spinner appears only while loading with no detail known. Each social tile tries
 * a cached icon file first, then an http(s) icon URL, then a text glyph.
 */
package com.brabetro.dono25.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CenterFocusWeak
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.FactCheck
import androidx.compose.material.icons.outlined.FormatQuote
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Sensors
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextIndent
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.local.SocialIconsCache
import com.brabetro.dono25.data.remote.HostDetail
import com.brabetro.dono25.data.remote.SocialLinkBasic
import com.brabetro.dono25.data.repository.RadioAppsRepository
import com.brabetro.dono25.i18n.LanguageManager
import com.brabetro.dono25.i18n.UzbekStrings
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * DetailState<T> is only another name for MutableState<T>, so the state holders below behave
 * exactly like mutableStateOf results.
 */
private typealias DetailState<T> = MutableState<T>

@Composable
fun HostDetailsScreen(
    modifier: Modifier = Modifier,
    hostSlug: String = "",
    isDarkTheme: Boolean = true
) {
    // remember keeps one repository and one data store for the life of this composition, so
    // recompositions reuse the instances that refreshHost and the effect work with.
    val repo = remember { RadioAppsRepository() }
    val context = LocalContext.current
    val dataStore = remember { LocalDataStore(context) }
    val scope = rememberCoroutineScope()
    
    // langCode is a key of the LaunchedEffect below, so switching language cancels the running
    // load and fetches the host again in the new language.
    val langCode by LanguageManager.currentLanguage.collectAsState()
    
    val textColor = if (isDarkTheme) Color.White else Color(0xFF0052CC)
    val mutedTextColor = textColor.copy(alpha = 0.75f)
    val dividerColor = if (isDarkTheme) Color(0xFF9CA3AF) else Color(0xFF0052CC)
    val backgroundColor = if (isDarkTheme) Color(0xFF06B6D4) else Color(0xFF0052CC)
    val iconColor = Color(0xFFD32F2F)
    
    val scrollState = rememberScrollState()
    // layout supplies every padding and gap the column below uses: horizontalPadding, topPadding,
    // bottomPadding, heroTopGap, sectionGap, compactGap and largeGap.
    val layout = rememberPhonePageLayout()
    val bodyTextSize: TextUnit = 16.sp

    // A null value means no detail is known yet, so the spinner may show; a cached or fetched
    // detail replaces it.
    val hostDetail: DetailState<HostDetail?> = remember { mutableStateOf(null) }
    // Starts true so the first frame shows the spinner, and it is only ever set to false, at the
    // end of a load or on a blank slug.
    val isLoading: DetailState<Boolean> = remember { mutableStateOf(true) }
    val networkError: DetailState<String?> = remember { mutableStateOf(null) }
    // Holds the trimmed slug and is rewritten by the effect before each load, so refreshHost,
    // which reads .value when it runs, always fetches the current host.
    val resolvedHostSlug: DetailState<String> = remember { mutableStateOf(hostSlug.trim()) }
    // refreshHost launches in the screen's own scope, which is not cancelled when the effect
    // restarts, so this handle lets the effect cancel an older load before its result can
    // overwrite state for a new slug or language.
    val refreshJob: DetailState<Job?> = remember { mutableStateOf(null) }

    // The lambda is rebuilt on each composition and captures that composition's langCode; the
    // Retry button and the effect both call it, and each call stores its new job in refreshJob.
    val refreshHost: () -> Unit = {
        refreshJob.value = scope.launch {
            // The error is cleared first, so the error text and Retry button disappear while the
            // new request runs.
            networkError.value = null

            val updated = loadHostDetail(
                repo = repo,
                dataStore = dataStore,
                hostSlug = resolvedHostSlug.value,
                langCode = langCode
            )

            // On failure the shown detail is kept, so a cached profile stays visible with the
            // error message and Retry button under its info rows.
            if (updated != null) {
                hostDetail.value = updated
            } else {
                networkError.value = UzbekStrings.getByLangCode("failed_to_load_page", langCode)
            }

            // Set in both branches, so the spinner ends even on failure; with no detail and an
            // error, the column renders the fallback name and the error block.
            isLoading.value = false
        }
    }

    // Состояние для диалога звонка
    val callDialogTarget: DetailState<String?> = remember { mutableStateOf(null) }
    val showCallDialog: DetailState<Boolean> = remember { mutableStateOf(false) }

    // Runs once per distinct pair of hostSlug and langCode, and restarts when either changes.
    LaunchedEffect(hostSlug, langCode) {
        refreshJob.value?.cancel()
        resolvedHostSlug.value = hostSlug.trim()
        Timber.d("HostDetailsScreen: LaunchedEffect started for raw_host=%s normalized=%s, langCode=%s", hostSlug, resolvedHostSlug.value, langCode)
        // A blank slug, for example "   " trimmed to "", makes no request and ends loading at
        // once, so the page shows an error instead of spinning forever.
        if (resolvedHostSlug.value.isBlank()) {
            Timber.w("HostDetailsScreen: blank normalizedSlug provided, skipping network call")
            networkError.value = UzbekStrings.getByLangCode("failed_to_load_page", langCode)
            isLoading.value = false
            return@LaunchedEffect
        }

        // Загружаем из кэша сначала
        hostDetail.value = null
        // A cache read failure is only logged, so the network refresh below still runs.
        try {
            val cached = dataStore.getHostDetail(resolvedHostSlug.value)
            if (cached != null) {
                hostDetail.value = cached
                Timber.d("HostDetailsScreen: loaded cached host - name=${cached.name}, socials=${cached.socials}")
            }
        } catch (t: Throwable) {
            Timber.w(t, "HostDetailsScreen: failed to load cached host")
        }

        // Загружаем свежие данные из сети
        refreshHost()
    }

    // Диалог звонка
    if (showCallDialog.value && callDialogTarget.value != null) {
        // isLatinLangCode returns a flag, not a code, and that flag is what UzbekStrings.get takes
        // to pick the script of each dialog string.
        val currentLang = UzbekStrings.isLatinLangCode(langCode)
        // ACTION_DIAL opens the dialer with the target prefilled and places no call;
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an activity.
        AlertDialog(
            onDismissRequest = { showCallDialog.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showCallDialog.value = false
                    val callIntent = Intent(Intent.ACTION_DIAL, callDialogTarget.value?.let { Uri.parse(it) })
                    callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(callIntent)
                }) {
                    Text(UzbekStrings.get("call_button", currentLang))
                }
            },
            dismissButton = {
                TextButton(onClick = { showCallDialog.value = false }) {
                    Text(UzbekStrings.get("cancel", currentLang))
                }
            },
            title = { Text(UzbekStrings.get("call_title", currentLang)) },
            text = { Text(UzbekStrings.get("call_text", currentLang).replace("\$callTarget", "\$callTarget")) }
        )
    }

    Box(modifier = modifier.fillMaxSize()) {
        // The spinner needs both conditions, so a cached detail is shown at once while the network
        // refresh runs behind it.
        if (isLoading.value && hostDetail.value == null) {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                CircularProgressIndicator(color = Color.White)
            }
        } else {
            // This can still be null after a failed first load; each section below falls back or
            // hides itself in that case.
            val detailToDisplay = hostDetail.value
            
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        start = layout.horizontalPadding,
                        end = layout.horizontalPadding,
                        top = layout.topPadding,
                        bottom = layout.bottomPadding
                    )
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The log line runs on every recomposition of the column, not once per load.
                Timber.d("HostDetailsScreen: displaying content - name=${detailToDisplay?.name}, socials_count=${detailToDisplay?.socials?.size ?: 0}")

                // Фото
                Spacer(modifier = Modifier.height(layout.heroTopGap))
                // aspectRatio(1.0f) makes the card a square as wide as the column, and it keeps
                // that size even when no photo is drawn.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1.0f),
                    shape = RoundedCornerShape(24.dp)
                ) {
                    val photoUrl = detailToDisplay?.photo?.url
                    Timber.d("HostDetailsScreen: photo URL = $photoUrl")
                    Box(modifier = Modifier.fillMaxSize()) {
                        // A missing or blank URL draws nothing, leaving the empty rounded square
                        // instead of requesting an image.
                        if (!photoUrl.isNullOrBlank()) {
                            // This hostName lives only inside the card and is used as the image's
                            // content description.
                            val hostName = detailToDisplay?.name ?: "Фото ведущего"
                            AsyncImage(
                                model = ImageRequest.Builder(context)
                                    .data(photoUrl)
                                    .crossfade(true)
                                    .build(),
                                contentDescription = hostName,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.height(layout.sectionGap))

                // Имя
                val hostName = detailToDisplay?.name ?: UzbekStrings.getByLangCode("hosts_header", langCode)
                Text(
                    text = hostName,
                    color = textColor,
                    fontSize = bodyTextSize,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 22.sp
                )

                // Each optional row uses takeIf { isNotBlank }, so null, "" or whitespace-only
                // values hide both the row and its spacer.
                val role = detailToDisplay?.role?.takeIf { it.isNotBlank() }
                if (role != null) {
                    Spacer(modifier = Modifier.height(layout.compactGap))
                    InfoRow(Icons.Outlined.Person, role, mutedTextColor, iconColor, fontSize = bodyTextSize, fontWeight = FontWeight.Normal, lineHeight = 20.sp)
                }

                val air = detailToDisplay?.on_air?.takeIf { it.isNotBlank() }
                if (air != null) {
                    Spacer(modifier = Modifier.height(layout.compactGap))
                    InfoRow(Icons.Outlined.Sensors, air, mutedTextColor, iconColor, fontSize = bodyTextSize, lineHeight = 20.sp)
                }

                val experience = detailToDisplay?.experience?.takeIf { it.isNotBlank() }
                if (experience != null) {
                    Spacer(modifier = Modifier.height(layout.compactGap))
                    InfoRow(Icons.Outlined.FactCheck, experience, mutedTextColor, iconColor, fontSize = bodyTextSize, lineHeight = 20.sp)
                }

                val focus = detailToDisplay?.focus?.takeIf { it.isNotBlank() }
                if (focus != null) {
                    Spacer(modifier = Modifier.height(layout.compactGap))
                    InfoRow(Icons.Outlined.CenterFocusWeak, focus, mutedTextColor, iconColor, fontSize = bodyTextSize, lineHeight = 20.sp)
                }

                val quote = detailToDisplay?.quote?.takeIf { it.isNotBlank() }
                if (quote != null) {
                    Spacer(modifier = Modifier.height(layout.compactGap))
                    InfoRow(Icons.Outlined.FormatQuote, quote, mutedTextColor, iconColor, fontSize = bodyTextSize, lineHeight = 20.sp)
                }

                // Ошибка
                if (networkError.value != null) {
                    Spacer(modifier = Modifier.height(layout.compactGap))
                    Text(
                        text = networkError.value ?: "",
                        color = Color.Red,
                        fontSize = 14.sp
                    )
                    Spacer(modifier = Modifier.height(layout.compactGap))
                    Button(onClick = refreshHost) {
                        Text(UzbekStrings.get("retry", UzbekStrings.isLatinLangCode(langCode)))
                    }
                }

                val bio = detailToDisplay?.bio?.takeIf { it.isNotBlank() }
                if (bio != null) {
                    Spacer(modifier = Modifier.height(layout.sectionGap))
                    BioRow(Icons.Outlined.Description, bio, textColor, iconColor, fontSize = bodyTextSize, fontWeight = FontWeight.Normal, lineHeight = 23.sp)
                }

                // Социальные сети
                val socialsMap = detailToDisplay?.socials
                if (socialsMap != null) {
                    // An entry is kept if any one of url, icon or label is non-blank; an entry
                    // with all three blank is dropped. The map keys are ignored, and order follows
                    // the map's iteration order.
                    val socialsList = socialsMap.values.filter {
                        !it.url.isNullOrBlank() || !it.icon.isNullOrBlank() || !it.label.isNullOrBlank()
                    }
                    if (socialsList.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(layout.largeGap))
                        Timber.d("HostDetailsScreen: rendering ${socialsList.size} social links")
                        HostSocialLinksRow(socialsList)
                    } else {
                        Timber.d("HostDetailsScreen: socials present but no meaningful items, skipping social section")
                    }
                }

                Spacer(modifier = Modifier.height(layout.largeGap))
            }
        }
    }
}

/**
 * Draws a small icon beside text that may wrap. Top alignment plus 2dp of top padding lines the
 * icon up with the first line of text, and lineHeight defaults to the font size when not given.
 */
@Composable
private fun InfoRow(
    icon: ImageVector,
    text: String,
    textColor: Color,
    iconTint: Color,
    fontSize: TextUnit,
    fontWeight: FontWeight? = null,
    lineHeight: TextUnit = fontSize
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier
                .size(20.dp)
                .padding(top = 2.dp),
            tint = iconTint
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = text,
            color = textColor,
            fontSize = fontSize,
            fontWeight = fontWeight,
            lineHeight = lineHeight
        )
    }
}

/**
 * Draws the icon on top of the text inside one Box and indents only the first line of the first
 * paragraph. That first line starts clear of the 20dp icon, while later lines and paragraphs use
 * the full width below it.
 */
@Composable
private fun BioRow(
    icon: ImageVector,
    text: String,
    textColor: Color,
    iconTint: Color,
    fontSize: TextUnit,
    fontWeight: FontWeight? = null,
    lineHeight: TextUnit = fontSize
) {
    val density = LocalDensity.current
    // toSp converts with the current density and font scale, so the indent stays 28dp on screen at
    // any text size setting.
    val iconWidthSp = with(density) { 28.dp.toSp() }

    // Первый абзац получает отступ под иконку
    val firstParagraphEnd = text.indexOf('\n').let { if (it == -1) text.length else it }
    val annotatedBio = buildAnnotatedString {
        append(text)
        // Without text the ParagraphStyle is not added, so an empty bio gets no indent range.
        if (text.isNotEmpty()) {
            addStyle(
                ParagraphStyle(
                    textIndent = TextIndent(
                        firstLine = iconWidthSp,
                        restLine = 0.sp
                    )
                ),
                start = 0,
                end = firstParagraphEnd
            )
        }
    }

    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier
                .size(20.dp)
                .padding(top = 2.dp),
            tint = iconTint
        )
        Text(
            text = annotatedBio,
            color = textColor,
            fontSize = fontSize,
            fontWeight = fontWeight,
            lineHeight = lineHeight
        )
    }
}

// Социальные ссылки ведущего
@Composable
private fun HostSocialLinksRow(socialsList: List<SocialLinkBasic>) {
    // remember keeps one SocialIconsCache for this composition, and every tile in the row shares
    // it.
    val context = LocalContext.current
    val socialIconsCache = remember { SocialIconsCache(context) }
    
    if (socialsList.isEmpty()) {
        return
    }

    Timber.d("HostSocialLinksRow: rendering ${socialsList.size} social links")

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        socialsList.forEachIndexed { index, social ->
            val iconLabel = social.label ?: "Social ${index + 1}"
            SocialIconItem(index, social, iconLabel, socialIconsCache, context)
        }
    }
}

@Composable
private fun SocialIconItem(
    index: Int,
    link: SocialLinkBasic,
    label: String,
    socialIconsCache: SocialIconsCache,
    context: Context
) {
    // Сохраняем путь к кэшированной иконке
    val cachedIconPath = remember { mutableStateOf<String?>(null) }
    // The cached path is looked up with the tile's position as a string key, so the first tile
    // asks for "0". The effect runs again only when the index changes, and on an error the path
    // stays null and the tile falls back.
    LaunchedEffect(index) {
        try {
            cachedIconPath.value = socialIconsCache.getSocialIconPath(index.toString())
            Timber.d("SocialIconItem: loaded cached path for $label - ${cachedIconPath.value}")
        } catch (e: Exception) {
            Timber.e(e, "SocialIconItem: error loading cached path for $label")
        }
    }

    val iconValue = link.icon
    val linkUrl = link.url
    Timber.d("HostSocialLinksRow: processing social link - label=$label, icon=$iconValue, url=$linkUrl")
    // The click handler is rebuilt only when url, label or context changes. A null url makes the
    // click do nothing, and a failing startActivity, for example when no app can open the URL, is
    // logged rather than thrown.
    val onOpen: () -> Unit = remember(linkUrl, label, context) {
        {
            if (linkUrl != null) {
                try {
                    Timber.d("HostSocialLinksRow: opening $label - $linkUrl")
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    Timber.e(e, "HostSocialLinksRow: failed to open $label")
                }
            }
        }
    }

    Box(
        modifier = Modifier
            .size(50.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .clickable(onClick = onOpen),
        contentAlignment = Alignment.Center
    ) {
        // Приоритет: кэшированный путь > URL иконки > эмодзи
        if (!cachedIconPath.value.isNullOrBlank()) {
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(File(cachedIconPath.value!!))
                    .crossfade(true)
                    .build(),
                contentDescription = label,
                modifier = Modifier.fillMaxSize().padding(8.dp),
                contentScale = ContentScale.Fit
            )
        } else if (!iconValue.isNullOrBlank() && isValidUrl(iconValue)) {
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(iconValue)
                    .crossfade(true)
                    .build(),
                contentDescription = label,
                modifier = Modifier.fillMaxSize().padding(8.dp),
                contentScale = ContentScale.Fit
            )
        } else {
            // Fallback на эмодзи в зависимости от названия
            val emoji = getSocialIconEmoji(label, iconValue ?: label)
            // The glyph is drawn in bold black on the tile's white background, so it stays
            // readable in both themes.
            Text(
                text = emoji,
                color = Color.Black,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

private fun isValidUrl(url: String): Boolean {
    return url.isNotBlank() && (url.startsWith("http://") || url.startsWith("https://"))
}

/**
 * Searches label and icon joined by a space, so a match in either counts, and the first branch
 * that matches wins; "My Telegram" gives "✈". With no match it returns the first letter of the
 * label in upper case: label "vk" with a null icon searches "vk vk" and gives "V", while an empty
 * label gives "".
 */
private fun getSocialIconEmoji(label: String, iconValue: String): String {
    val searchText = "$label $iconValue"
    return when {
        searchText.contains("instagram", ignoreCase = true) -> "📷"
        searchText.contains("facebook", ignoreCase = true) -> "f"
        searchText.contains("twitter", ignoreCase = true) -> "𝕏"
        searchText.contains("youtube", ignoreCase = true) -> "▶"
        searchText.contains("telegram", ignoreCase = true) -> "✈"
        searchText.contains("whatsapp", ignoreCase = true) -> "💬"
        searchText.contains("linkedin", ignoreCase = true) -> "in"
        searchText.contains("tiktok", ignoreCase = true) -> "♪"
        else -> label.take(1).uppercase()
    }
}

/**
 * Trims the slug again so it can be called on its own. It returns null for a blank slug, a
 * response without a host or any failure, and refreshHost turns every null into the same error
 * message. A host is saved to LocalDataStore before it is returned, so the next cache read for
 * this slug finds it.
 */
private suspend fun loadHostDetail(
    repo: RadioAppsRepository,
    dataStore: LocalDataStore,
    hostSlug: String,
    langCode: String
): HostDetail? {
    val normalizedSlug = hostSlug.trim()
    if (normalizedSlug.isBlank()) {
        Timber.w("loadHostDetail: empty slug after trim, aborting")
        return null
    }

    // runCatching is inline, so this return null exits loadHostDetail directly; a response without
    // a host is logged as a warning but never reaches onFailure. Any exception thrown in the
    // block but a cancellation, including a failed save, makes the result null.
    return runCatching {
        Timber.d("HostDetailsScreen: fetching host detail from API for slug=$normalizedSlug, langCode=$langCode")
        val response = repo.getHostBySlug(normalizedSlug, langCode)
        Timber.d("HostDetailsScreen: getHostBySlug response=$response")
        val host = response?.host
        if (host == null) {
            Timber.w("HostDetailsScreen: host is null in response for slug=%s", normalizedSlug)
            return null
        }
        Timber.d("HostDetailsScreen: got host - name='${host.name}', role='${host.role}', socials_count=${host.socials?.size ?: 0}")
        
        dataStore.saveHostDetail(normalizedSlug, host)
        host
    }.onFailure { error ->
        if (error is CancellationException) throw error
        Timber.e(error, "HostDetailsScreen: host fetch failed for slug=%s", normalizedSlug)
    }.getOrNull()
}
