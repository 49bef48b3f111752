/*
 * Holds a page's paddings and gaps as fixed dp values for phone screens. rememberPhonePageLayout
 * hands each call site one remembered instance whose values never change.
 */
package com.brabetro.dono25.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The paddings and gaps of a page on a phone. */
data class PhonePageLayout(
    val horizontalPadding: Dp,
    val topPadding: Dp,
    val bottomPadding: Dp,
    val heroTopGap: Dp,
    val sectionGap: Dp,
    val compactGap: Dp,
    val largeGap: Dp
)

/**
 * remember has no keys, so the same object lives for as long as the caller stays in composition.
 */
@Composable
fun rememberPhonePageLayout(): PhonePageLayout = remember {
    PhonePageLayout(
        horizontalPadding = 20.dp,
        topPadding = 16.dp,
        bottomPadding = 24.dp,
        heroTopGap = 8.dp,
        sectionGap = 16.dp,
        compactGap = 8.dp,
        largeGap = 24.dp
    )
}
