/*
 * Lets the user send the installed-app list and the tags out as files and bring tags back in.
 * Every export writes a text file under the cache and hands it to ACTION_SEND through a
 * FileProvider URI; the app list first passes through a format dialog that picks JSON or
 * tab-separated text. Import goes through the system content picker, reads the chosen file as text
 * and passes it to importTags, whose result sets or clears the message line.
 */
package dev.msbs.cyclauncher.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import dev.msbs.cyclauncher.LauncherViewModel
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * File-private, so only code in this file can name these formats.
 */
private enum class ExportFormat { JSON, TXT }

/**
 * Exports the app list (JSON or TXT) and the tags backup as shared files, and reads a tagged
 * result back in.
 */
@Composable
fun AutoTagsScreen(viewModel: LauncherViewModel) {
    val context = LocalContext.current
    val accentColor by viewModel.accentColor.collectAsState()
    val primaryTextColor by viewModel.primaryTextColor.collectAsState()
    var isFormatDialogOpen by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    // A null uri means the picker was left without a choice, and then nothing changes, not even
    // the message.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            val text = context.contentResolver.openInputStream(uri)?.use { it.reader().readText() }
            // A stream that cannot be opened and text that importTags rejects both show the error;
            // a success clears any earlier message.
            message = if (text != null && viewModel.importTags(text)) null else "Not a valid tags file"
        }
    }
    val buttonColors = ButtonDefaults.buttonColors(containerColor = accentColor.color)
    // Closes the dialog before sharing, and reads the app list as it is at the moment of the tap.
    val exportAppList = { format: ExportFormat ->
        isFormatDialogOpen = false
        val apps = viewModel.apps.value
        when (format) {
            // Pretty-printed with a two-space indent, one object per app in the view model's label
            // order.
            ExportFormat.JSON -> shareFile(context, "apps.json", "application/json", JSONArray(apps.map {
                JSONObject().put("label", it.label).put("packageName", it.packageName).put("activityName", it.activityName)
            }).toString(2))
            // One line per app: the label, a tab, then the componentKey.
            ExportFormat.TXT -> shareFile(context, "apps.txt", "text/plain", apps.joinToString("\n") { "${it.label}\t${it.componentKey}" })
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Button(
            onClick = { isFormatDialogOpen = true },
            colors = buttonColors,
            content = ComposableSingletonsAutoTagsScreen.exportAppListButtonContent,
        )
        // This is the same JSON that importTags reads, so the file can be fed straight back
        // through the upload button.
        Button(
            onClick = { shareFile(context, "tags.json", "application/json", viewModel.exportTagsJson()) },
            colors = buttonColors,
            content = ComposableSingletonsAutoTagsScreen.exportTagsBackupButtonContent,
        )
        // Any MIME type is accepted; importTags decides what is valid.
        Button(
            onClick = { picker.launch("*/*") },
            colors = buttonColors,
            content = ComposableSingletonsAutoTagsScreen.uploadTaggedResultButtonContent,
        )
        message?.let { Text(text = it, color = primaryTextColor.color) }
    }

    if (isFormatDialogOpen) {
        AlertDialog(
            onDismissRequest = { isFormatDialogOpen = false },
            // The format buttons sit in the text slot
            confirmButton = ComposableSingletonsAutoTagsScreen.emptyContent,
            title = { Text("Export format") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(
                        onClick = { exportAppList(ExportFormat.JSON) },
                        colors = buttonColors,
                        content = ComposableSingletonsAutoTagsScreen.jsonButtonContent,
                    )
                    Button(onClick = { exportAppList(ExportFormat.TXT) }, colors = buttonColors) {
                        Text("TXT", color = Color.Black, fontWeight = FontWeight.Bold)
                    }
                    TextButton(
                        onClick = { isFormatDialogOpen = false },
                        content = ComposableSingletonsAutoTagsScreen.cancelButtonContent,
                    )
                }
            },
        )
    }
}

/** Writes [text] to the cache dir and offers it to other apps (ACTION_SEND through the FileProvider). */
private fun shareFile(context: Context, name: String, mimeType: String, text: String) {
    // A fixed name per export, so each export overwrites the previous file of that name.
    val file = File(context.cacheDir, "exports/$name")
    // Creates the exports folder on first use; later calls find it present.
    file.parentFile!!.mkdirs()
    file.writeText(text)
    // The authority must match a FileProvider declared for this package whose paths cover
    // cache/exports, or getUriForFile throws.
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    // The read grant lets the chosen app open the content URI, which it could not otherwise read.
    val send = Intent(Intent.ACTION_SEND)
        .setType(mimeType)
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // The chooser, titled with the file name, lets the user pick the receiving app each time.
    context.startActivity(Intent.createChooser(send, name))
}
