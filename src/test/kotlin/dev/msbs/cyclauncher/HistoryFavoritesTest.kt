/*
 * Covers the history list, the swipe that lifts the wheel, favourites reordering and
 * DragChangeHandler's swap thresholds. The first three tests drive the real screens through the
 * rule and compare node bounds with the view-model flows. The last test calls the drag handler
 * directly, with State objects it owns and a reorder callback that only records moves.
 */
package dev.msbs.cyclauncher

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.Lifecycle
import dev.msbs.cyclauncher.ui.screens.DragChangeHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import kotlin.jvm.internal.Ref

class HistoryFavoritesTest : LauncherTest() {
    /**
     * Returns the top edge of a text node in root coordinates; a smaller top means the item is
     * drawn higher.
     */
    private fun top(text: String) = rule.onNodeWithText(text).getBoundsInRoot().top

    @Test
    fun openedAppsShowNewestFirstAndEditModeRemovesThem() {
        listOf("Alpha", "Avocado").forEach(::installApp)
        val activity = launchLauncher().activity
        // Opening Alpha, Avocado, then Alpha again leaves Alpha once and first, so reopening moves
        // an entry to the front rather than adding a duplicate.
        rule.onNodeWithContentDescription("Alpha").performClick()
        rule.onNodeWithContentDescription("Avocado").performClick()
        rule.onNodeWithContentDescription("Alpha").performClick()
        assertEquals(listOf(keyOf("Alpha"), keyOf("Avocado")), activity.viewModel.history.value)
        assertTrue(top("Alpha") < top("Avocado"))

        rule.onNodeWithText("Edit history").performClick()
        // An empty substring matches every node that has text, so the negation keeps clickable
        // nodes with none. The first of these is the remove control of the top row, Alpha.
        rule.onAllNodes(hasClickAction() and !hasText("", substring = true)).onFirst().performClick()
        rule.onNodeWithText("Alpha").assertDoesNotExist()
        rule.onNodeWithText("Avocado").assertExists()
        assertEquals(listOf(keyOf("Avocado")), activity.viewModel.history.value)
    }

    @Test
    fun swipingUpOnTheHistoryShiftsTheWheelOnlyAtItsTop() {
        // Twelve history entries make the list long enough to scroll, so both the at-top and the
        // not-at-top cases can be reached.
        val labels = (1..12).map { "App$it" }
        labels.forEach(::installApp)
        val scenario = launchLauncher()
        scenario.onActivity { activity -> labels.forEach { activity.viewModel.recordAppLaunch(keyOf(it)) } }
        val restingTop = top("Search")
        // Each swipe presses 40 px below the root's top, inside the history, and applies the given
        // steps in order; negative steps move the finger up.
        fun swipe(vararg steps: Float) = rule.onRoot().performTouchInput {
            down(Offset(centerX, 40f))
            steps.forEach { moveBy(Offset(0f, it)) }
            up()
        }

        swipe(5f, -50f, -50f, -50f) // a downward move first: the list scrolls, the wheel stays
        assertEquals(restingTop, top("Search"))
        swipe(-10f, -10f, -10f) // not at the top any more
        assertEquals(restingTop, top("Search"))
        // A long downward swipe brings the list back to its top before the upward swipe is tried
        // again.
        rule.onRoot().performTouchInput { swipeDown(startY = 40f, endY = 400f) }
        swipe(-10f, -10f, -10f) // at the top
        assertTrue(top("Search") < restingTop)

        // Going through STARTED and back to RESUMED fires ON_RESUME, and the screen's observer
        // then resets the shift.
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        assertEquals(restingTop, top("Search"))
    }

    @Test
    fun favoritesKeepTheirOrderAfterAMoveAcrossRestarts() {
        listOf("Kilo", "Lima").forEach(::installApp)
        val scenario = launchLauncher()
        scenario.onActivity { activity -> listOf("Kilo", "Lima").forEach { activity.viewModel.toggleFavorite(keyOf(it)) } }
        rule.onNodeWithText("Favorites").performClick()
        rule.onNodeWithText("Reorder").performClick()
        // Kilo is first, at the bottom; dragging it up past half a row moves it after Lima
        rule.onNodeWithContentDescription("Kilo").performTouchInput {
            down(center)
            repeat(5) { moveBy(Offset(0f, -10f)) }
            up()
        }
        assertEquals(listOf(keyOf("Lima"), keyOf("Kilo")), scenario.activity.viewModel.favorites.value)

        // A tap leaves reorder mode without opening the app
        rule.onNodeWithContentDescription("Kilo").performClick()
        assertNull(shadowOf(scenario.activity).nextStartedActivity)
        rule.onNodeWithContentDescription("Редактировать избранное").assertDoesNotExist()

        // Relaunching after close must show the moved order, so the order is kept across restarts.
        scenario.close()
        val viewModel = launchLauncher().activity.viewModel
        assertEquals(listOf(keyOf("Lima"), keyOf("Kilo")), viewModel.favorites.value)

        // The star button unfavourites
        rule.onNodeWithText("Favorites").performClick()
        rule.onNodeWithText("Reorder").performClick()
        // The first match is Lima's star, now at index 0, so removing it leaves only Kilo.
        rule.onAllNodesWithContentDescription("Редактировать избранное")[0].performClick()
        assertEquals(listOf(keyOf("Kilo")), viewModel.favorites.value)
    }

    @Test
    fun dragChangeHandlerSwapsOnlyPastHalfAnItemAndNotPastEitherEnd() {
        val moves = mutableListOf<Pair<Int, Int>>()
        // Each handler gets a 100 px fallback row height, a three-item list and its own start
        // index, while itemHeightPx stays 0. The offset reference holds the drag accumulated
        // between calls.
        fun handler(index: Int, offset: Ref.FloatRef = Ref.FloatRef()) = DragChangeHandler(
            accumulatedDragForSwap = offset,
            fallbackItemHeightPx = 100f,
            haptic = object : HapticFeedback {
                override fun performHapticFeedback(hapticFeedbackType: androidx.compose.ui.hapticfeedback.HapticFeedbackType) {}
            },
            dragVerticalOffset = mutableStateOf(0f),
            itemHeightPx = mutableStateOf(0f),
            currentIndex = mutableStateOf(index),
            currentSize = mutableStateOf(3),
            currentOnReorder = mutableStateOf({ from: Int, to: Int -> moves += from to to }),
        )
        // Feeds one pointer change together with the given vertical drag; only the drag amount
        // matters to the assertions.
        fun DragChangeHandler.drag(dy: Float) =
            invoke(PointerInputChange(PointerId(0), 0L, Offset.Zero, true, 0L, Offset.Zero, true, false), Offset(0f, dy))

        // On the middle item, −40 stays under half of 100, and a further −20 brings the total to
        // −60, which moves 1 to 2. The recording callback never updates currentIndex, so the
        // following +60 moves 1 to 0.
        val middle = handler(1)
        middle.drag(-40f)
        assertEquals(emptyList<Pair<Int, Int>>(), moves)
        middle.drag(-20f)
        assertEquals(listOf(1 to 2), moves)
        middle.drag(60f)
        assertEquals(listOf(1 to 2, 1 to 0), moves)

        // An upward drag from the last index or a downward one from index 0 would leave the list,
        // so neither adds a move and the count stays at 2.
        handler(2).drag(-60f)
        handler(0).drag(60f)
        assertEquals(2, moves.size)
    }
}
