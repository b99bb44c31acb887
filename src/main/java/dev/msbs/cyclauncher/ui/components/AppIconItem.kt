/*
 * Draws app icons and labels that respond to tap and long press. Icons come from the
 * PackageManager by component and are rasterised once per key and pixel size. The shared gesture
 * modifier tracks the element's position in the root, so a long press reports root coordinates,
 * the frame the action menu's Popup offset uses.
 */
package dev.msbs.cyclauncher.ui.components

import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap
import dev.msbs.cyclauncher.HandSide
import dev.msbs.cyclauncher.model.AppInfo
import dev.msbs.cyclauncher.ui.theme.PrimaryTextColor

/**
 * The activity's icon from the PackageManager, [size] dp square, as a Painter.
 */
@Composable
fun rememberAppIconPainter(iconKey: String, size: Int): Painter {
    val context = LocalContext.current
    // At density 2.75, 48 dp gives 132 px; the floor of 1 keeps toBitmap from getting a zero size.
    val sizePx = with(LocalDensity.current) { size.dp.roundToPx() }.coerceAtLeast(1)
    // Keyed on the key and the pixel size, so a density change rebuilds the bitmap while
    // recomposition reuses it.
    return remember(iconKey, sizePx) {
        val pm = context.packageManager
        val icon = try {
            // iconKey has the package/activity form that unflattenFromString splits at the slash.
            pm.getActivityIcon(ComponentName.unflattenFromString(iconKey)!!)
        } catch (e: PackageManager.NameNotFoundException) {
            // Uninstalled since the list was loaded
            pm.defaultActivityIcon
        }
        BitmapPainter(icon.toBitmap(sizePx, sizePx).asImageBitmap())
    }
}

/**
 * Tap and long press; the long press reports its position in root coordinates, where the app
 * action menu opens.
 */
@Composable
private fun Modifier.appGestures(onClick: () -> Unit, onLongClick: (Offset) -> Unit): Modifier {
    // pointerInput(Unit) below never restarts, so the gesture reads the callbacks through these
    // states to reach the latest ones.
    val currentOnClick by rememberUpdatedState(onClick)
    val currentOnLongClick by rememberUpdatedState(onLongClick)
    val position = remember { mutableStateOf(Offset.Zero) }
    // Long-press offsets are local to the element, so the last root position is added: an item at
    // (100, 600) pressed at (20, 10) reports (120, 610).
    return onGloballyPositioned { position.value = it.positionInRoot() }
        .pointerInput(Unit) {
            detectTapGestures(
                onTap = { currentOnClick() },
                onLongPress = { offset -> currentOnLongClick(position.value + offset) },
            )
        }
}

/**
 * The painter is asked for 48, the same size the Image is drawn at, so the bitmap is not scaled.
 */
@Composable
fun AppIconItem(
    app: AppInfo,
    onClick: () -> Unit,
    onLongClick: (Offset) -> Unit,
) {
    Image(
        painter = rememberAppIconPainter(app.iconKey, 48),
        contentDescription = app.label,
        modifier = Modifier
            .size(48.dp)
            .appGestures(onClick, onLongClick),
    )
}

/**
 * Icon and label in a row, the icon on the [handSide] edge.
 */
@Composable
fun AppListItemWithIcon(
    appInfo: AppInfo,
    handSide: HandSide,
    fontSize: Int = 18,
    iconSize: Int = 40,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    onLongClick: (Offset) -> Unit,
    primaryTextColor: PrimaryTextColor = PrimaryTextColor.WHITE,
    showShadows: Boolean = true,
) {
    // A lambda, so the one icon can be placed before or after the label.
    val icon = @Composable {
        Image(
            painter = rememberAppIconPainter(appInfo.iconKey, iconSize),
            contentDescription = null,
            modifier = Modifier.size(iconSize.dp),
        )
    }
    // The start or end alignment pushes the row's content toward the hand's edge, with 12 dp
    // between icon and label.
    Row(
        modifier = modifier.appGestures(onClick, onLongClick),
        horizontalArrangement = Arrangement.spacedBy(
            12.dp,
            if (handSide == HandSide.LEFT) Alignment.Start else Alignment.End,
        ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (handSide == HandSide.LEFT) icon()
        Text(
            text = appInfo.label,
            color = primaryTextColor.color,
            maxLines = 1,
            style = TextStyle(fontSize = fontSize.sp, shadow = primaryTextColor.getShadow(showShadows)),
        )
        if (handSide == HandSide.RIGHT) icon()
    }
}
