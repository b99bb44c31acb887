/*
 * Drives the launcher's page navigation through its Compose UI: a long press to settings, back
 * handling, new intents, persisted settings and the swipe threshold on Favorites. The home page is
 * recognised by a visible "Search" node, Favorites by "Reorder" and Settings by its "Hand side"
 * entry. Every test launches through launchLauncher, so its scenarios are closed afterwards.
 */
package dev.msbs.cyclauncher

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import dev.msbs.cyclauncher.ui.theme.AccentColor

class PagesTest : LauncherTest() {
    private fun assertHome() = rule.onNodeWithText("Search").assertIsDisplayed()

    private fun pressBack(activity: MainActivity) {
        // The dispatcher is invoked on the UI thread. waitForIdle then lets Compose settle before
        // the next assertion.
        activity.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    @Test
    fun aLongPressOnTheBackgroundOpensSettingsAndBackReturnsHome() {
        val activity = launchLauncher().activity
        // A long click at the horizontal centre, 40 px below the top of the root, counts as a
        // press on the background.
        rule.onRoot().performTouchInput { longClick(Offset(centerX, 40f)) }
        rule.onNodeWithText("Hand side: RIGHT").assertIsDisplayed()
        pressBack(activity)
        assertHome()
        // Back from settings changes only the page; the activity keeps running.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun backOnTheFirstPagesLeavesOnlyWhenAnotherLauncherIsTheDefault() {
        val asDefault = launchLauncher().activity
        // With no other home activity registered, back on the first pages leaves the activity
        // running.
        pressBack(asDefault)
        assertFalse(asDefault.isFinishing)

        val other = ComponentName("com.example.home", "com.example.home.Home")
        val home = IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_HOME)
            addCategory(Intent.CATEGORY_DEFAULT)
        }
        val pm = ApplicationProvider.getApplicationContext<android.app.Application>().packageManager
        shadowOf(pm).addActivityIfNotPresent(other)
        shadowOf(pm).addIntentFilterForActivity(other, home)
        // Making other the preferred match for the HOME filter makes it the default launcher, so
        // the same back press now finishes the activity.
        pm.addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, arrayOf(other), other)
        pressBack(asDefault)
        assertTrue(asDefault.isFinishing)
    }

    @Test
    fun aNewIntentReturnsToTheFirstPages() {
        val activity = launchLauncher().activity
        rule.onNodeWithText("Favorites").performClick()
        rule.onNodeWithText("Reorder").assertIsDisplayed()
        // An empty Intent is enough; this test shows that any new intent returns to home, from
        // Favorites here and from Settings below.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, Intent())
        assertHome()

        rule.onNodeWithText("Settings").performClick()
        rule.onNodeWithText("Hand side: RIGHT").assertIsDisplayed()
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, Intent())
        assertHome()
    }

    @Test
    fun changedSettingsSurviveANewActivity() {
        val scenario = launchLauncher()
        rule.onNodeWithText("Settings").performClick()
        // The click toggles the side, so the entry then reads LEFT. The accent entry opens a
        // choice where ROSE is picked, and the shadows entry switches from on to off.
        rule.onNodeWithText("Hand side: RIGHT").performClick()
        rule.onNodeWithText("Accent colour: SKY").performClick()
        rule.onNodeWithText("ROSE").performClick()
        rule.onNodeWithText("Shadows: on").performClick()
        rule.onNodeWithText("Hand side: LEFT").assertIsDisplayed()
        // Closing destroys the first activity, so the values asserted next are read from a newly
        // launched activity.
        scenario.close()

        val viewModel = launchLauncher().activity.viewModel
        assertEquals(HandSide.LEFT, viewModel.handSide.value)
        assertEquals(AccentColor.ROSE, viewModel.accentColor.value)
        assertFalse(viewModel.showShadows.value)
    }

    @Test
    fun aHorizontalSwipeOnFavoritesReturnsHomeOnlyPast30PxTowardTheHandSide() {
        val activity = launchLauncher().activity
        fun swipeOnFavorites(step: Float) {
            rule.onRoot().performTouchInput {
                down(center)
                // The first move goes one pixel past touchSlop in the step's direction, so the
                // gesture is already a drag before step is applied. The 29/31 cases check the
                // threshold against step.
                moveBy(Offset(if (step > 0) viewConfiguration.touchSlop + 1 else -viewConfiguration.touchSlop - 1, 0f))
                moveBy(Offset(step, 0f))
                up()
            }
        }

        rule.onNodeWithText("Favorites").performClick()
        // With the default RIGHT side, 29 px to the right stays on Favorites, 31 px to the left
        // also stays, and only 31 px to the right returns home.
        swipeOnFavorites(29f)
        rule.onNodeWithText("Reorder").assertIsDisplayed()
        swipeOnFavorites(-31f)
        rule.onNodeWithText("Reorder").assertIsDisplayed()
        swipeOnFavorites(31f)
        assertHome()

        // The setter runs on the UI thread. With LEFT the direction flips: +31 px stays and −31 px
        // returns home.
        activity.runOnUiThread { activity.viewModel.setHandSide(HandSide.LEFT) }
        rule.onNodeWithText("Favorites").performClick()
        swipeOnFavorites(31f)
        rule.onNodeWithText("Reorder").assertIsDisplayed()
        swipeOnFavorites(-31f)
        assertHome()
        // This also confirms that the Favorites page is gone, not just covered by home.
        rule.onNodeWithText("Reorder").assertIsNotDisplayed()
    }
}
