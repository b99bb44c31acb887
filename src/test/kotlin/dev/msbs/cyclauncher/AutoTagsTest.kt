/*
 * Tests the auto-tags page: exporting the installed-app list as JSON and as text, exporting a tags
 * backup, and restoring tags from an uploaded file. Robolectric's shadow activity captures the
 * intents the page starts. sharedText reads the file behind the last share chooser, and upload
 * answers the last content request with a chosen Uri, the way a system picker would.
 */
package dev.msbs.cyclauncher

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import dev.msbs.cyclauncher.model.Tag
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class AutoTagsTest : LauncherTest() {
    /**
     * Scrolls the horizontal pager, found as the node with a horizontal scroll range, to index 2,
     * where the export and upload buttons are.
     */
    private fun openAutoTags(): MainActivity {
        val activity = launchLauncher().activity
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)).performScrollToIndex(2)
        return activity
    }

    /** The text of the file that the last ACTION_SEND (inside its chooser) shares. */
    private fun sharedText(activity: MainActivity): Pair<Uri, String> {
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        return uri to activity.contentResolver.openInputStream(uri)!!.use { it.reader().readText() }
    }

    @Test
    fun exportsTheAppListAsJsonAndAsText() {
        listOf("Alpha", "Bravo").forEach(::installApp)
        val activity = openAutoTags()
        rule.onNodeWithText("Export App List").performClick()
        rule.onNodeWithText("JSON").performClick()
        val json = JSONArray(sharedText(activity).second)
        // Only entries whose package starts with com.example are compared, and they must come out
        // as Alpha, then Bravo.
        val apps = List(json.length()) { json.getJSONObject(it) }.filter { it.getString("packageName").startsWith("com.example") }
        assertEquals(listOf("Alpha", "Bravo"), apps.map { it.getString("label") })
        // A component key is the package name and activity name joined by a slash.
        assertEquals(keyOf("Alpha"), apps[0].getString("packageName") + "/" + apps[0].getString("activityName"))

        rule.onNodeWithText("Export App List").performClick()
        rule.onNodeWithText("TXT").performClick()
        val lines = sharedText(activity).second.lines()
        // The text format has one line per app: the label, a tab, then the component key.
        assertEquals(listOf("Alpha\t${keyOf("Alpha")}", "Bravo\t${keyOf("Bravo")}"), lines.filter { "com.example" in it })
    }

    @Test
    fun anUploadedBackupBringsADeletedTagBack() {
        val activity = openAutoTags()
        val work = Tag("Work", Color(0xFF38BDF8), setOf(keyOf("Alpha")))
        activity.runOnUiThread { activity.viewModel.createTag(work) }
        rule.onNodeWithText("Export Tags Backup").performClick()
        // The backup is exported while Work exists, and Work is deleted afterwards. Uploading that
        // same file must bring back an equal Tag, with its colour and app set.
        val (backup, _) = sharedText(activity)
        activity.runOnUiThread { activity.viewModel.deleteTag("Work") }

        upload(activity, backup)
        assertEquals(listOf(work), activity.viewModel.tags.value)
    }

    @Test
    fun anInvalidUploadChangesNothingAndSaysSo() {
        val activity = openAutoTags()
        val work = Tag("Work", Color(0xFF34D399))
        activity.runOnUiThread { activity.viewModel.createTag(work) }
        // A cache file holding plain text is uploaded. The error message must appear, and the
        // existing tag list must stay exactly as it was.
        val file = File(activity.cacheDir, "notes.txt").apply { writeText("not tags") }
        upload(activity, Uri.fromFile(file))
        rule.onNodeWithText("Not a valid tags file").assertExists()
        assertEquals(listOf(work), activity.viewModel.tags.value)
    }

    /**
     * Clicks upload, checks that it requested content with ACTION_GET_CONTENT, then delivers
     * RESULT_OK with the Uri as data. waitForIdle lets the import and its message settle before
     * any assertion.
     */
    private fun upload(activity: MainActivity, uri: Uri) {
        rule.onNodeWithText("Upload Tagged Result").performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        rule.waitForIdle()
    }
}
