/*
 * Listens for taps on a Compose pointer-input area and flips the left-nav visibility state when a
 * tap lands near the container's left edge.
 */
package com.brabetro.dono25

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Tap only in left 20% to toggle internal left nav
internal class TapToToggleLeftNav(
    private val containerWidthPx: MutableState<Int>,
    private val showLeftNav: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = { offset ->
                val w = containerWidthPx.value.toFloat()
                if (w > 0f && offset.x <= w * 0.2f) {
                    showLeftNav.value = !showLeftNav.value
                }
            }
        )
    }
}
