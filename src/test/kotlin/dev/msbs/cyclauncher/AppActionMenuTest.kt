/*
 * Drives the long-press action menu of a wheel app end to end and checks each action against the
 * view model's flows. The single test creates a tag, assigns it to the app and deletes it, then
 * adds the app to favourites.
 */
package dev.msbs.cyclauncher

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Test

class AppActionMenuTest : LauncherTest() {
    @Test
    fun longPressOpensTheMenuForTagsAndFavorites() {
        installApp("Alpha")
        val viewModel = launchLauncher().activity.viewModel
        rule.onNodeWithContentDescription("Alpha").performTouchInput { longClick() }

        rule.onNodeWithText("New tag").performClick()
        rule.onNodeWithText("Create").assertIsNotEnabled()
        // Blank input keeps Create disabled. The next input adds to these three spaces, yet the
        // tag is saved as Work, which shows that names are stored trimmed.
        rule.onNode(hasSetTextAction()).performTextInput("   ")
        rule.onNodeWithText("Create").assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextInput("Work")
        rule.onNodeWithText("Create").assertIsEnabled().performClick()
        assertEquals(listOf("Work"), viewModel.tags.value.map { it.name })

        // The only toggleable node is the tag's membership switch, and turning it on puts Alpha's
        // key into the tag's app set.
        rule.onNode(isToggleable()).assertIsOff().performClick()
        rule.onNode(isToggleable()).assertIsOn()
        assertEquals(setOf(keyOf("Alpha")), viewModel.tags.value.single().apps)
        rule.onNodeWithContentDescription("Delete").performClick()
        rule.onNodeWithText("Work").assertDoesNotExist()
        assertEquals(emptyList<Any>(), viewModel.tags.value)

        // After the favourite action, New tag no longer exists, which shows that the menu closes.
        rule.onNodeWithText("Add to favorites").performClick()
        assertEquals(listOf(keyOf("Alpha")), viewModel.favorites.value)
        rule.onNodeWithText("New tag").assertDoesNotExist()
    }
}
