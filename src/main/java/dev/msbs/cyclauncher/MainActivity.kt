/*
 * Builds the whole screen in one composition: a three-page horizontal pager whose first page holds
 * a two-page vertical pager, with every screen reading the one view model. A long press on any app
 * stores the app and touch position in menuFor, which shows the action menu over the pagers until
 * it is dismissed. Home pressed again and Back both lead back to the first pages: onNewIntent goes
 * through the view model's reset flow, which a LaunchedEffect observes, while Back is handled
 * inside the composition. openApp is the one place that starts apps and records history.
 */
package dev.msbs.cyclauncher

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.lifecycle.ViewModelLazy
import dev.msbs.cyclauncher.model.AppInfo
import dev.msbs.cyclauncher.ui.components.AppActionMenu
import dev.msbs.cyclauncher.ui.screens.AutoTagsScreen
import dev.msbs.cyclauncher.ui.screens.FavoritesSection
import dev.msbs.cyclauncher.ui.screens.MainMenuScreen
import dev.msbs.cyclauncher.ui.screens.SettingsScreen
import dev.msbs.cyclauncher.ui.screens.TextSearchInterface
import kotlinx.coroutines.launch

/**
 * The launcher and home activity. Pages: home (with favourites below it), settings, auto tags.
 */
class MainActivity : ComponentActivity() {
    val viewModel: LauncherViewModel by ViewModelLazy(
        LauncherViewModel::class,
        ViewModelStoreProducer(this),
        ViewModelFactoryProducer(this),
        ViewModelExtrasProducer(null, this),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws behind the system bars, so each screen must inset itself, as
        // AutoTagsScreen does with its bar paddings.
        enableEdgeToEdge()
        setContent {
            val scope = rememberCoroutineScope()
            val haptic = LocalHapticFeedback.current
            // Remembered so all page scrolls share one 250 ms tween across recompositions.
            val fastAnimSpec = remember { tween<Float>(durationMillis = 250) }
            // Pages: 0 home, 1 settings, 2 auto tags (the else branch).
            val horizontalPagerState = rememberPagerState { 3 }
            // Page 0 is the wheel menu or text search, page 1 favourites.
            val verticalPagerState = rememberPagerState { 2 }
            // Kept as the State object itself rather than delegated, because the State is handed
            // to DragToScrollHandler.
            val handSide = viewModel.handSide.collectAsState()
            val isTextSearchMode by viewModel.isTextSearchMode.collectAsState()
            val primaryTextColor by viewModel.primaryTextColor.collectAsState()
            // Non-null while the action menu is open; the menu's dismiss callback sets it back to
            // null.
            var menuFor by remember { mutableStateOf<Pair<AppInfo, Offset>?>(null) }
            val onAppClick = remember { OpenAppReference(this) }
            val onAppLongClick: (AppInfo, Offset) -> Unit = { app, position ->
                menuFor = app to position
                scope.launch { performLongPressHaptic(haptic) }
            }

            // Keyed on Unit, so observation starts once when the content enters composition and is
            // not restarted on recomposition.
            LaunchedEffect(Unit) {
                observeResetRequests(this@MainActivity, scope, horizontalPagerState, fastAnimSpec, verticalPagerState)
            }
            // Back never falls through to the default handling, which would finish the activity.
            BackHandler {
                scope.launch { resetPagesOrExit(this@MainActivity, horizontalPagerState, fastAnimSpec, verticalPagerState) }
            }

            MaterialTheme(colorScheme = darkColorScheme()) {
                // Icons on the wallpaper take the text colour
                CompositionLocalProvider(LocalContentColor provides primaryTextColor.color) {
                    // Reversed for the left hand, so Settings lies on that side
                    HorizontalPager(state = horizontalPagerState, reverseLayout = handSide.value == HandSide.LEFT) { page ->
                        when (page) {
                            // User scrolling is off, so the vertical page changes only through
                            // code, such as the drag handler over favourites and the main menu,
                            // which both get the pager state.
                            0 -> VerticalPager(state = verticalPagerState, userScrollEnabled = false) { verticalPage ->
                                if (verticalPage == 1) {
                                    Box(
                                        Modifier
                                            .fillMaxSize()
                                            .pointerInput(Unit, DragToScrollHandler(scope, handSide, verticalPagerState, fastAnimSpec))
                                    ) {
                                        FavoritesSection(this@MainActivity, onAppLongClick)
                                    }
                                } else if (isTextSearchMode) {
                                    TextSearchInterface(viewModel, onAppClick, onAppLongClick)
                                } else {
                                    MainMenuScreen(this@MainActivity, scope, horizontalPagerState, verticalPagerState, fastAnimSpec, onAppLongClick)
                                }
                            }
                            1 -> SettingsScreen(viewModel, scope, horizontalPagerState)
                            else -> AutoTagsScreen(viewModel)
                        }
                    }
                }
                menuFor?.let { (app, position) ->
                    AppActionMenu(app, position, viewModel, CreateTagAction(this)) { menuFor = null }
                }
            }
        }
    }

    /** Home pressed again while in front: back to the first pages. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The reset passes through the view model's shared flow because the pager states live in
        // the composition, where observeResetRequests does the scrolling.
        viewModel.requestReset()
    }

    /** Starts the app named by [componentKey] ("package/activity") and records it in the history. */
    fun openApp(componentKey: String) {
        // NEW_TASK launches into the app's own task, bringing it forward if it already runs, and
        // RESET_TASK_IF_NEEDED lets the system reset that task as a home-screen launch does.
        startActivity(
            Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(ComponentName.unflattenFromString(componentKey))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        )
        // Recorded only after startActivity returns, so a launch that throws leaves the history
        // untouched.
        viewModel.recordAppLaunch(componentKey)
    }

    /** Expands the notification shade (needs EXPAND_STATUS_BAR; the method is not in the public SDK). */
    @SuppressLint("WrongConstant")
    fun openNotifications() {
        val statusBar = getSystemService("statusbar")!!
        // The method is looked up by name on the service's runtime class, since it cannot be
        // called directly.
        statusBar.javaClass.getMethod("expandNotificationsPanel").invoke(statusBar)
    }
}
