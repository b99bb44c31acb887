/*
 * Draws one favorites row: the app icon and, in reorder mode, a drag gesture plus a button beside
 * the icon that calls onToggleFavorite. Drag state lives in caller-owned MutableStates
 * (draggingAppKey, dragVerticalOffset, itemHeightPx), which are handed to the gesture and height
 * handlers. The graphicsLayer reads them, so only the row whose key matches draggingAppKey is
 * scaled, faded and shifted. The row's index and the list size reach the gesture through
 * rememberUpdatedState, so the gesture sees current values without being restarted.
 */
package dev.msbs.cyclauncher.ui.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import dev.msbs.cyclauncher.HandSide
import dev.msbs.cyclauncher.model.AppInfo
import dev.msbs.cyclauncher.ui.components.AppIconItem

/**
 * Элемент списка избранного: иконка приложения, перетаскивание в режиме сортировки
 * и кнопка снятия из избранного рядом с иконкой.
 */
@Composable
internal fun LazyItemScope.FavoritesSectionItemContent(
    itemIndex: Int,
    items: List<AppInfo>,
    favorites: List<AppInfo>,
    isReorderMode: Boolean,
    draggingAppKey: MutableState<String?>,
    itemHeightPx: MutableState<Float>,
    dragVerticalOffset: MutableState<Float>,
    haptic: HapticFeedback,
    currentOnReorder: State<(Int, Int) -> Unit>,
    handSide: HandSide,
    onAppClick: (String) -> Unit,
    onAppLongClick: (AppInfo, Offset) -> Unit,
    onToggleFavorite: (String) -> Unit,
    setReorderMode: (Boolean) -> Unit,
) {
    // itemIndex must be within items; an out-of-range index throws.
    val item = items[itemIndex]
    // Joins package and activity name, so two launcher activities of one package get distinct
    // keys; this key is matched against draggingAppKey.
    val appKey = "${item.packageName}/${item.activityName}"
    val isDragging = draggingAppKey.value == appKey
    // These State holders are refreshed on every recomposition, so the gesture, restarted only
    // when appKey or favorites.size change, still reads the row's latest index after a move.
    val currentIndexRef = rememberUpdatedState(itemIndex)
    val favoritesSizeRef = rememberUpdatedState(favorites.size)

    // Eases to 1.25 when this row starts dragging and back to 1 when it stops; the alpha below
    // does the same between 1 and 0.8.
    val dragScale by animateFloatAsState(
        targetValue = if (isDragging) 1.25f else 1f,
        label = "scale",
    )
    val dragAlpha by animateFloatAsState(
        targetValue = if (isDragging) 0.8f else 1f,
        label = "alpha",
    )
    val itemDp = 56.dp
    // Fallback height in pixels for the gesture handler; for example, 56dp at density 2.0 gives
    // 112px.
    val itemPx = with(LocalDensity.current) { itemDp.toPx() }

    // Кнопка снятия из избранного смещается в сторону ведущей руки.
    val editIconOffsetX = if (handSide == HandSide.LEFT) (-48).dp else 48.dp
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .animateItem()
            .onGloballyPositioned(ItemHeightMeasurer(itemHeightPx))
            .graphicsLayer {
                // Transforms apply only to the dragged row; the other rows keep the layer
                // defaults, so dragVerticalOffset moves just that row.
                if (isDragging) {
                    scaleX = dragScale
                    scaleY = dragScale
                    alpha = dragAlpha
                    translationY = dragVerticalOffset.value
                    shadowElevation = 32f
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // Outside reorder mode no pointerInput is attached, so the icon gets no drag gesture.
        Box(
            modifier = if (isReorderMode) {
                // Обработчик жеста перезапускается при смене приложения или размера списка.
                Modifier.pointerInput(
                    key1 = appKey,
                    favorites.size,
                    DragGestureHandler(
                        appKey = appKey,
                        haptic = haptic,
                        dragVerticalOffset = dragVerticalOffset,
                        draggingAppKey = draggingAppKey,
                        fallbackItemHeightPx = itemPx,
                        itemHeightPx = itemHeightPx,
                        currentIndex = currentIndexRef,
                        currentSize = favoritesSizeRef,
                        currentOnReorder = currentOnReorder,
                    ),
                )
        } else Modifier,
            contentAlignment = Alignment.Center,
        ) {
            // Both handlers capture isReorderMode, so new instances are built on each
            // recomposition with the current mode.
            AppIconItem(
                app = item,
                onClick = AppClickHandler(isReorderMode, setReorderMode, onAppClick, appKey),
                onLongClick = AppLongClickHandler(isReorderMode, onAppLongClick, item),
            )
        }

        // The button is shifted 48dp to the left for HandSide.LEFT and 48dp to the right for any
        // other side.
        if (isReorderMode) {
            IconButton(
                modifier = Modifier
                    .offset(
                        x = editIconOffsetX,
                    )
                    .size(32.dp),
                onClick = ToggleFavoriteHandler(onToggleFavorite, appKey),
            ) {
                Icon(
                    imageVector = Icons.Default.Star,
                    contentDescription = "Редактировать избранное",
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}
