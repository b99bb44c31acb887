/*
 * Tests the home screen through the real activity. It checks which letters and apps the wheel
 * shows at start, how dragging the wheel picks a letter and a tap launches its app, how text
 * search filters, and what the notifications button does. A Robolectric shadow of StatusBarManager
 * records the call that expands the notification shade.
 */
package dev.msbs.cyclauncher

import android.app.StatusBarManager
import android.content.ComponentName
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

class HomeTest : LauncherTest() {
    /**
     * The labels cover several initial letters, two of them sharing A, and one beginning with a
     * digit.
     */
    private val labels = listOf("Alpha", "Avocado", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot", "2048")

    @Test
    fun startShowsTheWheelWithTheAppsOfTheSelectedLetter() {
        labels.forEach(::installApp)
        launchLauncher()
        // At start the wheel shows both # and Z, plus the apps under A; Bravo, under B, is hidden.
        rule.onNodeWithText("#").assertExists()
        rule.onNodeWithText("Z").assertExists()
        rule.onNodeWithContentDescription("Alpha").assertExists()
        rule.onNodeWithContentDescription("Avocado").assertExists()
        rule.onNodeWithContentDescription("Bravo").assertDoesNotExist()
        rule.onNodeWithText("Search").assertExists()
    }

    @Test
    fun draggingTheWheelSelectsALetterAndTappingAnAppOpensIt() {
        // One app per letter, named after it, plus 2048 for #, so exactly one app should be shown
        // for whichever letter the swipe lands on.
        val appsByLetter = (('A'..'Z').map { it to "${it}pp" } + ('#' to "2048")).toMap()
        appsByLetter.values.forEach(::installApp)
        val activity = launchLauncher().activity
        // A 300 px upward swipe from M scrolls the wheel. The test only requires that the
        // selection leaves A, not which letter it reaches.
        rule.onNodeWithText("M").performTouchInput { swipe(center, center - Offset(0f, 300f), durationMillis = 200) }
        rule.waitForIdle()
        val letter = activity.viewModel.selectedLetter.value
        assertNotEquals('A', letter)
        appsByLetter.forEach { (appLetter, label) ->
            val shown = rule.onAllNodesWithContentDescription(label).fetchSemanticsNodes().isNotEmpty()
            // Each app is shown exactly when its letter is the selected one, and its label serves
            // as the failure message.
            assertEquals(label, appLetter == letter, shown)
        }

        rule.onNodeWithContentDescription(appsByLetter.getValue(letter)).performClick()
        val key = keyOf(appsByLetter.getValue(letter))
        // The started component must equal the app's key parsed back by
        // ComponentName.unflattenFromString, and the launch must be the only history entry.
        assertEquals(ComponentName.unflattenFromString(key), shadowOf(activity).nextStartedActivity.component)
        assertEquals(listOf(key), activity.viewModel.history.value)
    }

    @Test
    fun textSearchFiltersByLabelAndCloses() {
        labels.forEach(::installApp)
        launchLauncher()
        rule.onNodeWithText("Search").performClick()
        // arl sits inside Charlie, and Alpha and Echo are hidden, so the search matches a
        // substring anywhere in the label.
        rule.onNode(hasSetTextAction()).performTextInput("arl")
        rule.onNodeWithText("Charlie").assertExists()
        rule.onNodeWithText("Echo").assertDoesNotExist()
        rule.onNodeWithText("Alpha").assertDoesNotExist()

        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("zzz")
        labels.forEach { rule.onNodeWithText(it).assertDoesNotExist() }

        // ✕ closes search: the Search button returns and the text field is gone.
        rule.onNodeWithText("✕").performClick()
        rule.onNodeWithText("Search").assertExists()
        rule.onNode(hasSetTextAction()).assertDoesNotExist()
    }

    @Test
    @Config(shadows = [RecordingStatusBarManager::class])
    fun notificationsButtonExpandsTheShade() {
        launchLauncher()
        rule.onNodeWithText("Notifications").performClick()
        assertTrue(RecordingStatusBarManager.expanded)
    }

    /** Records the hidden call that expands the notification shade. */
    @Implements(StatusBarManager::class)
    class RecordingStatusBarManager {
        @Implementation
        fun expandNotificationsPanel() {
            expanded = true
        }

        companion object {
            /**
             * Robolectric creates the shadow instance itself, so the flag lives in the companion,
             * where the test can read it statically.
             */
            var expanded = false
        }
    }
}
