/*
 * Shows the station's about page, its social links and its contact, each held in its own
 * remembered state that starts empty. Three refresh lambdas each launch on the composition's
 * coroutine scope and write their result into one of those states. A LaunchedEffect keyed on the
 * current language hands all three, with the loading flag, to AboutScreenLoader. It runs again on
 * every language switch. The Column then renders only the parts that have data.
 */
package com.brabetro.dono25.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.brabetro.dono25.SocialIconButton
import com.brabetro.dono25.SocialLinkOpener
import com.brabetro.dono25.data.local.LocalDataStore
import com.brabetro.dono25.data.remote.PageDetail
import com.brabetro.dono25.data.remote.SocialLink
import com.brabetro.dono25.data.repository.RadioAppsRepository
import com.brabetro.dono25.i18n.LanguageManager
import com.brabetro.dono25.i18n.UzbekStrings
import kotlinx.coroutines.launch
import timber.log.Timber

/** The station's page ("about"), social links and contact, refreshed together by AboutScreenLoader. */
@Composable
fun AboutScreen(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Remembered so that recomposition keeps using the same repository and data store instead of
    // building new ones.
    val repo = remember { RadioAppsRepository() }
    val dataStore = remember { LocalDataStore(context) }
    val scope = rememberCoroutineScope()
    // The lambdas below read langCode.value when they run, not when they are created, so a refresh
    // launched after a switch uses the new code.
    val langCode = LanguageManager.currentLanguage.collectAsState()
    val layout = rememberPhonePageLayout()

    // A null page shows the localized fallback title and no body text.
    val page = remember { mutableStateOf<PageDetail?>(null) }
    val socialLinks = remember { mutableStateOf<List<SocialLink>>(emptyList()) }
    val contactEmail = remember { mutableStateOf("") }
    val contactPhone = remember { mutableStateOf("") }
    // Starts true, so the spinner shows before the first load. Only AboutScreenLoader receives
    // this state here, so anything else has to clear it through that loader.
    val loading = remember { mutableStateOf(true) }

    val refreshPage: () -> Unit = {
        scope.launch {
            // A thrown error is logged, and a null response or a null page is skipped by the let.
            // Either way the previous page stays on screen instead of being blanked.
            runCatching { repo.getPageBySlug("about", langCode.value)?.page }
                .onFailure { Timber.e(it, "AboutScreen: failed to load page") }
                .getOrNull()?.let { page.value = it }
        }
    }
    // AboutScreenRefreshSocials is built with the target state and invoked at once inside the
    // launched coroutine.
    val refreshSocials: () -> Unit = { scope.launch { AboutScreenRefreshSocials(repo, dataStore, socialLinks)() } }
    val refreshContact: () -> Unit = {
        scope.launch { AboutScreenRefreshContact(langCode, repo, dataStore, contactEmail, contactPhone)() }
    }

    // Keying on the language cancels a running load and starts a new one whenever the code
    // changes.
    LaunchedEffect(langCode.value) {
        AboutScreenLoader(scope, refreshPage, refreshSocials, refreshContact, loading, langCode)()
    }

    // Chooses which script UzbekStrings uses for every fallback label below.
    val latin = UzbekStrings.isLatinLangCode(langCode.value)
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = layout.horizontalPadding, vertical = layout.topPadding),
        verticalArrangement = Arrangement.spacedBy(layout.compactGap)
    ) {
        if (loading.value) CircularProgressIndicator()
        Text(text = page.value?.title ?: UzbekStrings.get("about_station_title", latin), fontSize = 20.sp, fontWeight = FontWeight.Bold)
        page.value?.content?.let { Text(text = it) }
        // The header and the row of icons are both left out while the list is empty, for example
        // after a failed load.
        if (socialLinks.value.isNotEmpty()) {
            Text(text = UzbekStrings.get("follow_us", latin), fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(layout.compactGap)) {
                socialLinks.value.forEachIndexed { index, link ->
                    SocialIconButton(link, remember(link) { SocialLinkOpener(link, context, {}, langCode) }, index)
                }
            }
        }
        // A blank value, such as the initial empty string, hides the line entirely rather than
        // showing a bare label.
        if (contactEmail.value.isNotBlank()) Text(text = UzbekStrings.get("email_label", latin) + ": " + contactEmail.value)
        if (contactPhone.value.isNotBlank()) Text(text = UzbekStrings.get("phone_label", latin) + ": " + contactPhone.value)
    }
}
