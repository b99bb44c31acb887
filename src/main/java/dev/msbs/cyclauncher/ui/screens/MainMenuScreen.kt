/*
 * Builds the launcher's two home pages from the view model's state flows. MainMenuScreen stacks a
 * scrolling history list, the alphabet wheel and a row of menu buttons. FavoritesSection lists the
 * favourite apps from the bottom up, with an optional drag-to-reorder mode. Both read their data
 * and appearance settings through collectAsState, so any emission recomposes them. They send user
 * actions back through view-model methods, or through page-scrolling coroutines launched on the
 * caller's scope. Taps on apps go through one OpenAppReference per activity, and long presses are
 * passed out to onAppLongClick with the press position.
 */
package dev.msbs.cyclauncher.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import dev.msbs.cyclauncher.HandSide
import dev.msbs.cyclauncher.MainActivity
import dev.msbs.cyclauncher.NotificationsReference
import dev.msbs.cyclauncher.OpenAppReference
import dev.msbs.cyclauncher.TapToScrollHandler
import dev.msbs.cyclauncher.model.AppInfo
import dev.msbs.cyclauncher.scrollHorizontalToSecondPage
import dev.msbs.cyclauncher.scrollVerticalToSecondPage
import dev.msbs.cyclauncher.ui.components.RectangularAlphabetWheel
import dev.msbs.cyclauncher.ui.theme.AccentColor
import dev.msbs.cyclauncher.ui.theme.PrimaryTextColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The home page: the history, the alphabet wheel with the selected letter's apps, and a button row.
 */
@Composable
fun MainMenuScreen(
    activity: MainActivity,
    scope: CoroutineScope,
    horizontalPagerState: PagerState,
    verticalPagerState: PagerState,
    fastAnimSpec: TweenSpec<Float>,
    onAppLongClick: (AppInfo, Offset) -> Unit,
) {
    // Each collectAsState subscribes to one view-model flow, and reading the delegated value
    // during composition is what makes this screen recompose when that flow emits.
    val viewModel = activity.viewModel
    val history by viewModel.historyApps.collectAsState()
    val wheelApps by viewModel.wheelApps.collectAsState()
    val handSide by viewModel.handSide.collectAsState()
    val accentColor by viewModel.accentColor.collectAsState()
    val primaryTextColor by viewModel.primaryTextColor.collectAsState()
    val showShadows by viewModel.showShadows.collectAsState()
    // isHistoryEditMode is plain local state that the Edit history button flips and every history
    // row receives. isHistoryShiftedUp stays a State object rather than a delegate because it is
    // handed as an object to trackHistoryShift and is also written by the resume observer.
    var isHistoryEditMode by remember { mutableStateOf(false) }
    val isHistoryShiftedUp = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    // The wheel's scroll offset is owned here and handed to RectangularAlphabetWheel as an
    // Animatable starting at 0f.
    val scrollOffset = remember { Animatable(0f) }
    // Keyed on activity, so one click handler instance is reused across recompositions and is
    // rebuilt only for a different activity; the history rows and the wheel share it.
    val onAppClick = remember(activity) { OpenAppReference(activity) }

    // On every ON_RESUME the app list is reloaded and a lifted wheel drops back, so the screen
    // always returns in its resting layout.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.loadApps()
                isHistoryShiftedUp.value = false
            }
        }
        // The observer is added when the effect starts. The returned object is the effect's
        // dispose result, which Compose runs when the screen leaves composition or lifecycleOwner
        // changes; in the second case the effect then restarts with the new owner.
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // The whole column gets TapToScrollHandler for the horizontal pager. Because it is keyed on
    // Unit, the handler is installed once and keeps the scope, pager state and spec it was first
    // given.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .pointerInput(Unit, TapToScrollHandler(scope, horizontalPagerState, fastAnimSpec)),
    ) {
        // weight(1f) gives the history all the height that the wheel, buttons and spacer leave, so
        // growing the spacer shrinks the list and lifts everything below it. The second
        // pointerInput runs trackHistoryShift once per gesture through awaitEachGesture, with the
        // list state and the shift flag.
        LazyColumn(
            state = listState,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .pointerInput(Unit) { awaitEachGesture { trackHistoryShift(listState, isHistoryShiftedUp) } },
        ) {
            // Row keys come from each app's componentKey, so rows keep their identity when the
            // history reorders. HistoryItemContent builds a row renderer from the current
            // settings, and that renderer is then invoked with the item scope and index.
            items(
                count = history.size,
                key = HistoryItemKey({ (it as AppInfo).componentKey }, history),
                contentType = HistoryItemContentType(HistoryItemDefaultContentType, history),
            ) { idx ->
                HistoryItemContent(
                    items = history,
                    handSide = handSide,
                    isHistoryEditMode = isHistoryEditMode,
                    onAppClick = onAppClick,
                    onAppLongClick = onAppLongClick,
                    primaryTextColor = primaryTextColor,
                    showShadows = showShadows,
                    onRemoveFromHistory = viewModel::removeFromHistory,
                )(this, idx)
            }
        }

        // Choosing a letter calls selectLetter, which drives wheelApps. The wheel reports long
        // presses as a component key, so the matching AppInfo is looked up in the current
        // wheelApps, and the callback is skipped when nothing matches.
        RectangularAlphabetWheel(
            scrollOffset = scrollOffset,
            onLetterSelected = viewModel::selectLetter,
            apps = wheelApps,
            onAppClick = onAppClick,
            onAppLongClick = { key, position -> wheelApps.find { it.componentKey == key }?.let { onAppLongClick(it, position) } },
            accentColor = accentColor,
            primaryTextColor = primaryTextColor,
            showShadows = showShadows,
            modifier = Modifier.fillMaxWidth(),
        )

        // SpaceEvenly spreads the five buttons across the width, and FlowRow wraps them onto
        // another line when they do not fit.
        FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            // Search only toggles a view-model flag. Favorites and Settings animate a pager to its
            // second page, which suspends, so they launch on the caller's scope.
            MenuButton("Search", accentColor, primaryTextColor, showShadows) { viewModel.toggleTextSearchMode() }
            MenuButton("Favorites", accentColor, primaryTextColor, showShadows) {
                scope.launch { scrollVerticalToSecondPage(verticalPagerState, fastAnimSpec) }
            }
            MenuButton("Edit history", accentColor, primaryTextColor, showShadows) { isHistoryEditMode = !isHistoryEditMode }
            // A NotificationsReference built for this activity is passed directly as the click
            // handler; HomeTest checks that it expands the notification shade.
            MenuButton("Notifications", accentColor, primaryTextColor, showShadows, NotificationsReference(activity))
            MenuButton("Settings", accentColor, primaryTextColor, showShadows) {
                scope.launch { scrollHorizontalToSecondPage(horizontalPagerState, fastAnimSpec) }
            }
        }

        // Swiping up on the history lifts the wheel and the buttons
        Spacer(modifier = Modifier.height(if (isHistoryShiftedUp.value) 120.dp else 0.dp))
    }
}

/**
 * The favourites page, in the user's order from the bottom up; Reorder turns drag-to-move on.
 */
@Composable
fun FavoritesSection(
    activity: MainActivity,
    onAppLongClick: (AppInfo, Offset) -> Unit,
) {
    // The three State objects remembered below are handed to every row, so the row being dragged,
    // the row height and the drag offset are visible to all rows at once.
    val viewModel = activity.viewModel
    val favorites by viewModel.favoriteApps.collectAsState()
    val handSide by viewModel.handSide.collectAsState()
    val accentColor by viewModel.accentColor.collectAsState()
    val primaryTextColor by viewModel.primaryTextColor.collectAsState()
    val showShadows by viewModel.showShadows.collectAsState()
    var isReorderMode by remember { mutableStateOf(false) }
    val draggingAppKey = remember { mutableStateOf<String?>(null) }
    val itemHeightPx = remember { mutableStateOf(0f) }
    val dragVerticalOffset = remember { mutableStateOf(0f) }
    // rememberUpdatedState refreshes the held value on every recomposition, so a long-running drag
    // handler reading it calls the current moveFavorite rather than the one captured when the drag
    // began.
    val currentOnReorder = rememberUpdatedState<(Int, Int) -> Unit>(viewModel::moveFavorite)
    val onAppClick = remember(activity) { OpenAppReference(activity) }

    // Children align to the user's hand side: start for LEFT, end for any other value.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding(),
        horizontalAlignment = if (handSide == HandSide.LEFT) Alignment.Start else Alignment.End,
    ) {
        MenuButton("Reorder", accentColor, primaryTextColor, showShadows) { isReorderMode = !isReorderMode }
        // reverseLayout draws index 0 at the bottom, so dragging a row upward moves it toward a
        // higher index.
        LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth(), reverseLayout = true) {
            // Keys from componentKey let a row keep its state while it moves during reordering.
            // setReorderMode lets a row switch the mode off itself, which the tests show happens
            // on a tap.
            items(
                count = favorites.size,
                key = IndexedItemKey({ _, app -> (app as AppInfo).componentKey }, favorites),
                contentType = IndexedItemContentType(favorites),
            ) { index ->
                FavoritesSectionItemContent(
                    itemIndex = index,
                    items = favorites,
                    favorites = favorites,
                    isReorderMode = isReorderMode,
                    draggingAppKey = draggingAppKey,
                    itemHeightPx = itemHeightPx,
                    dragVerticalOffset = dragVerticalOffset,
                    haptic = LocalHapticFeedback.current,
                    currentOnReorder = currentOnReorder,
                    handSide = handSide,
                    onAppClick = onAppClick,
                    onAppLongClick = onAppLongClick,
                    onToggleFavorite = viewModel::toggleFavorite,
                    setReorderMode = { isReorderMode = it },
                )
            }
        }
    }
}

/**
 * A text button in the accent colour, outlined like the rest of the home screen's text.
 */
@Composable
internal fun MenuButton(
    text: String,
    accentColor: AccentColor,
    primaryTextColor: PrimaryTextColor,
    showShadows: Boolean,
    onClick: () -> Unit,
) {
    // Only the label is styled. Its colour is the accent, while its shadow comes from the text
    // colour's getShadow, so with shadows off the button shows plain accent-coloured text.
    TextButton(onClick = onClick) {
        Text(
            text = text,
            color = accentColor.color,
            style = TextStyle(fontSize = 13.sp, shadow = primaryTextColor.getShadow(showShadows)),
        )
    }
}
