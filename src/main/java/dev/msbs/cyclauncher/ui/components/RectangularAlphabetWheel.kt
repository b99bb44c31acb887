/*
 * Draws a rectangular ring of 27 letter tiles, A to Z then #, around a grid of app icons, with an
 * accent segment sliding along a track just outside the ring. One shared float, scrollOffset,
 * drives all of it: wrapped into 0 to 27, it is rounded to pick the selected letter, turned into a
 * distance along a measured Path for the indicator, and read by each tile for scale, fade, glow
 * and colour. rectPosition places tiles and indicatorPoint gives track points; the per-letter
 * lengths and the Path are built from those points and must trace the same route. AppsGrid centres
 * up to 20 icons inside the ring, and alphabetWheelDragGesture hands scrollOffset to
 * dragGestureLoop.
 */
package dev.msbs.cyclauncher.ui.components

import android.graphics.Paint
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.msbs.cyclauncher.model.AppInfo
import dev.msbs.cyclauncher.ui.theme.AccentColor
import dev.msbs.cyclauncher.ui.theme.PrimaryTextColor
import kotlinx.coroutines.coroutineScope
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * scrollOffset counts letters, one unit per tile, so 0 is A, 25 is Z and 26 is #; it may run past
 * either end because every reader goes through wrappedOffset, which folds it back into range.
 */
@Composable
fun RectangularAlphabetWheel(
    scrollOffset: Animatable<Float, AnimationVector1D>,
    onLetterSelected: (Char) -> Unit,
    apps: List<AppInfo>,
    onAppClick: (String) -> Unit,
    onAppLongClick: (String, Offset) -> Unit = { _, _ -> },
    accentColor: AccentColor = AccentColor.SKY,
    primaryTextColor: PrimaryTextColor = PrimaryTextColor.WHITE,
    showShadows: Boolean = true,
    modifier: Modifier = Modifier,
) {
    // This order is fixed by rectPosition and indicatorPoint, which hard-code 27 slots split at
    // 10, 14, 23 and 26; adding or removing a character would mean changing both of them and the
    // corner cases in lengths.
    val letters = remember { ('A'..'Z').toList() + '#' }
    val totalItems = letters.size // 27

    val haptic = LocalHapticFeedback.current
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()

    // Kept as a State so the effect below always calls the newest callback without restarting
    // whenever the caller passes a fresh lambda.
    val onLetterSelectedState = rememberUpdatedState(onLetterSelected)

    // Track the position of the wheel composable in the root coordinate system
    val wheelPosition = remember { mutableStateOf(Offset.Zero) }

    // BoxWithConstraints provides the available width used for scaling
    BoxWithConstraints(modifier = modifier) {
        // Scale factor based on available width
        val scaleFactor = ((maxWidth / 360.dp).coerceIn(0.7f, 1.2f)) * 0.93f

        // Worked numbers: at a maxWidth of 360 dp the scale is 1 × 0.93, so a tile is 31.62 dp; at
        // 200 dp the ratio is clamped to 0.7, giving 0.651 and tiles of about 22.1 dp.
        val stepSize = 34.dp * scaleFactor
        val fontSize = 16.sp * scaleFactor
        val itemSizePx = with(density) { stepSize.toPx() }
        val spacingPx = with(density) { 4.dp.toPx() } * scaleFactor
        // The # tile sits one tile left of A, so its left edge is at minus one tile; the indicator
        // track's notch runs along that edge moved right by notchInset.
        val hashTileLeftX = -itemSizePx
        val notchInset = with(density) { (10.dp * scaleFactor).toPx() }
        val leftMarginX = hashTileLeftX + notchInset

        // Folds any offset into 0 up to just under 27. Kotlin's % keeps the sign of the dividend,
        // hence adding 27 and taking % again: −1.25 stays −1.25, then becomes 25.75, three
        // quarters of the way from Z to #. The clamp keeps the value below 27 so its whole part
        // can index lengths and offsets.
        val wrappedOffset = remember {
            derivedStateOf {
                val idx = scrollOffset.value % totalItems.toFloat()
                val normalizedIdx = (idx + totalItems.toFloat()) % totalItems.toFloat()
                normalizedIdx.coerceIn(0f, totalItems.toFloat() - 1e-4f)
            }
        }

        // Rounds to the nearest letter; the % folds a rounded 27 back to A, so 26.6 selects A
        // rather than #.
        val selectedIndexState = remember {
            derivedStateOf {
                val wrapped = wrappedOffset.value
                wrapped.roundToInt() % totalItems
            }
        }

        // Keyed on the rounded index, so the effect restarts, cancelling the previous run, only
        // when the nearest letter changes and not on every fractional step of the offset.
        LaunchedEffect(selectedIndexState.value) {
            announceSelectedLetter(
                alphabet = letters,
                haptic = haptic,
                currentOnLetterSelected = onLetterSelectedState,
                activeIndex = selectedIndexState
            )
        }

        // Track distance from each letter's indicator point to the next one along the route of
        // wheelPath. Straight runs are one tile, since neighbouring tile centres are one tile
        // apart; the letters before a corner or the notch also carry the bends. Giving each letter
        // its own length lets the indicator cover exactly one letter per unit of offset even where
        // the route is longer.
        val lengths = remember(density, itemSizePx, spacingPx) {
            fun optPos(i: Int): Offset = indicatorPoint(itemSizePx, spacingPx, i)
            val rightEnd = 10f * itemSizePx + spacingPx
            val bottomEnd = 5f * itemSizePx + spacingPx
            FloatArray(totalItems) { i ->
                when {
                    // J turns the top-right corner: right from J's point to the right edge, then
                    // down from the top line, which sits at minus spacing, to K's centre height.
                    i == 9  -> (rightEnd  - optPos(9).x)           + (optPos(10).y  + spacingPx)
                    // N runs down to the bottom line, then left to O's point.
                    i == 13 -> (bottomEnd - optPos(13).y)          + (rightEnd      - optPos(14).x)
                    // W runs left to the left line at minus spacing, then up to X's centre height.
                    i == 22 -> (optPos(22).x + spacingPx)          + (bottomEnd     - optPos(23).y)
                    // Z takes the notch: left from the ring's left line to leftMarginX, up to the
                    // top line, then right to the centre of the # tile.
                    i == 25 -> (optPos(25).x - leftMarginX)        + (optPos(25).y  + spacingPx) + (optPos(26).x - leftMarginX)
                    // # lies half a tile left of zero and A half a tile right, so this run is
                    // exactly one tile.
                    i == 26 -> optPos(0).x - optPos(26).x
                    else    -> itemSizePx
                }
            }
        }

        // Running start distance of each letter on the track: offsets[0] is 0, offsets[i] is the
        // sum of lengths before i, and the extra last slot holds the full route length used to
        // scale against the measured path.
        val offsets = remember(lengths) {
            val arr = FloatArray(totalItems + 1)
            var acc = 0f
            for (i in 0 until totalItems) {
                arr[i] = acc
                acc += lengths[i]
            }
            arr[totalItems] = acc
            arr
        }

        // Traces the same route that lengths describes, starting at A's point on the top line and
        // going clockwise, so a distance from offsets lands on the matching letter; a change to
        // one of the two must be mirrored in the other.
        val wheelPath = remember(density, itemSizePx, spacingPx) {
            fun pt(i: Int): Offset = indicatorPoint(itemSizePx, spacingPx, i)

            val top    = -spacingPx
            val right  = 10f * itemSizePx + spacingPx
            val bottom = 5f * itemSizePx + spacingPx
            val left   = -spacingPx

            Path().apply {
                moveTo(pt(0).x, top)
                for (i in 1..9) lineTo(pt(i).x, top)          // A–J → top
                lineTo(right, top)       // J corner
                for (i in 10..13) lineTo(right, pt(i).y)       // K–N → right
                lineTo(right, bottom)    // N corner
                for (i in 14..22) lineTo(pt(i).x, bottom)      // O–W → bottom (right to left)
                lineTo(left, bottom)     // W corner
                for (i in 23..25) lineTo(left, pt(i).y)        // X–Z → left  (bottom to top)
                lineTo(leftMarginX, pt(25).y)   // # → inner left edge
                lineTo(leftMarginX, top) // inner left corner (leftMarginX, -spacing)
                lineTo(pt(26).x, top)            // # top
                close()
            }
        }

        // Because wheelPath ends with close(), its contour is closed and the # to A run counts
        // toward the measured length even with forceClosed false, which lengths[26] relies on.
        val pathMeasure = remember(wheelPath) {
            PathMeasure().apply {
                setPath(wheelPath, forceClosed = false)
            }
        }

        // Wheel is 10 columns wide by 5 rows tall
        val wheelWidth  = stepSize * 10f
        val wheelHeight = stepSize * 5f

        // The outer box is half a tile wider than the ring and 40 dp taller, and it carries the
        // drag modifier, so drags are picked up over that whole area.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .size(
                    width = stepSize * 10.5f,
                    height = stepSize * 5f + 40.dp // Extra height around the ring
                )
                .onGloballyPositioned { coordinates ->
                    // Store the position of the wheel limit in root coordinates
                    wheelPosition.value = coordinates.positionInRoot()
                }
                .alphabetWheelDragGesture(scrollOffset, density, stepSize),
            contentAlignment = Alignment.Center
        ) {
            // The tiles span from # at minus one tile to the right edge at ten tiles, eleven tiles
            // with their centre at 4.5; shifting right by half a tile puts that centre on the
            // middle of this ten-tile box.
            Box(
                modifier = Modifier
                    .size(width = wheelWidth, height = wheelHeight)
                    .graphicsLayer { translationX = itemSizePx / 2f }
                    .drawWithCache {
                // Created once per cache and reused on every draw; colour, width and style are
                // assigned inside the draw block.
                val arcPaint = Paint().apply {
                    isAntiAlias = true
                    style = Paint.Style.STROKE
                    strokeCap = Paint.Cap.BUTT
                    strokeJoin = Paint.Join.MITER
                }

                onDrawBehind {
                    // Read in the draw phase so a change of the offset only triggers a redraw
                    val currentFloat = wrappedOffset.value
                    // The offset is never negative, so toInt is the floor: the index of the letter
                    // the indicator has just passed, at most 26, with frac how far it is toward
                    // the next one.
                    val idx = currentFloat.toInt()
                    val frac = currentFloat - idx

                    val totalLen = offsets[totalItems]
                    // Maps path coordinates → PathMeasure length units
                    // so positions and segments are computed in the same coordinate space
                    val lengthScale = pathMeasure.length / totalLen
                    // Example: at 9.5 the position is offsets[9] plus half of J's length, halfway
                    // along J's corner run, so the indicator rounds the corner while the offset
                    // moves from J to K. The final % folds a position equal to the full length
                    // back to the start.
                    val pathPos = (offsets[idx] + (frac * lengths[idx])) * lengthScale % pathMeasure.length

                    // Half-length of the highlighted segment: 40% of the step size
                    val segmentHalfPath = (stepSize * 0.4f).toPx()
                    val startP = pathPos - segmentHalfPath
                    val endP = pathPos + segmentHalfPath

                    val segment = Path()
                    // Near the path's start or end the highlight is split in two. With a 2000 px
                    // path, pathPos 5 and a half-length of 12 give a start of −7, so 1993 to 2000
                    // and 0 to 17 are both appended, each getSegment starting its own subpath with
                    // a moveTo.
                    if (startP < 0f) {
                        pathMeasure.getSegment(startP + pathMeasure.length, pathMeasure.length, segment, true)
                        pathMeasure.getSegment(0f, endP, segment, true)
                    } else if (endP > pathMeasure.length) {
                        pathMeasure.getSegment(startP, pathMeasure.length, segment, true)
                        pathMeasure.getSegment(0f, endP - pathMeasure.length, segment, true)
                    } else {
                        pathMeasure.getSegment(startP, endP, segment, true)
                    }

                    // The stroke is drawn with an android.graphics.Paint on the platform canvas,
                    // so the Compose Path is unwrapped to its platform Path; a Path of any other
                    // kind raises the exception below.
                    val nativeCanvas = drawContext.canvas.nativeCanvas
                    arcPaint.color = accentColor.color.toArgb()
                    arcPaint.strokeWidth = with(density) { 4.dp.toPx() } * scaleFactor
                    nativeCanvas.drawPath(
                        (segment as? AndroidPath)?.internalPath
                            ?: throw UnsupportedOperationException("Unable to obtain android.graphics.Path"),
                        arcPaint
                    )
                    val arcPt = pathMeasure.getPosition(pathPos)
                    // A dot marks the exact position; the style goes back to STROKE afterwards
                    // because the same Paint strokes the segment on the next draw.
                    arcPaint.style = Paint.Style.FILL
                    nativeCanvas.drawCircle(arcPt.x, arcPt.y, with(density) { 2.dp.toPx() } * scaleFactor, arcPaint)
                    arcPaint.style = Paint.Style.STROKE
                }
            },
            contentAlignment = Alignment.TopStart
        ) {
            // Encoder indicator ring is drawn in drawWithCache above

            letters.forEachIndexed { index, letter ->
                AlphabetLetterItem(
                    letter = letter,
                    index = index,
                    floatIndexProvider = { wrappedOffset.value },
                    stepSize = stepSize,
                    fontSize = fontSize,
                    accentColor = accentColor,
                    primaryTextColor = primaryTextColor,
                    showShadows = showShadows,
                    pos = rectPosition(itemSizePx, index)
                )
            }

            // Render apps grid over the wheel
            AppsGrid(
                apps = apps,
                itemSizePx = itemSizePx,
                density = density,
                wheelPosition = wheelPosition.value,
                stepSize = stepSize,
                onAppClick = onAppClick,
                onAppLongClick = onAppLongClick,
                scaleFactor = scaleFactor
            )
        }
    }
    } // BoxWithConstraints
}

/**
 * Top-left corner, in pixels, of each letter's tile on a 10 × 5 grid: A at (0,0) through J at
 * (9,0), K to N down the right column, O to W leftwards along the bottom row, X to Z up the left
 * column, and # one tile left of A; 10 + 4 + 9 + 3 + 1 = 27.
 */
private fun rectPosition(itemSizePx: Float, index: Int): Offset {
    // Folds any index, negative ones too, into 0..26: −1 becomes 26 (#) and 28 becomes 1.
    val i = ((index % 27) + 27) % 27

    return when {
        i < 10 -> Offset(i * itemSizePx, 0f) // A–J top row
        // Starts one row down because J already fills the top-right corner: K (10) is at (9, 1)
        // and N (13) at (9, 4).
        i < 14 -> Offset(9 * itemSizePx, (i - 9) * itemSizePx) // K–N right column
        // Counts down from 22, so O (14) lands in column 8 and W (22) in column 0.
        i < 23 -> Offset((22 - i) * itemSizePx, 4 * itemSizePx) // O–W bottom row
        i < 26 -> Offset(0f, (26 - i) * itemSizePx) // X–Z left column
        else -> Offset(-itemSizePx, 0f) // # left of the top row
    }
}

/**
 * Returns the point of the encoder-indicator track next to item [index]:
 * the tile centre along its edge, placed [spacingPx] outside the ring of tiles.
 */
private fun indicatorPoint(itemSizePx: Float, spacingPx: Float, index: Int): Offset {
    // Folds the index the same way as rectPosition, so each letter's track point lies beside its
    // own tile.
    val i = ((index % 27) + 27) % 27
    val tl = rectPosition(itemSizePx, i)
    val cx = tl.x + itemSizePx / 2f
    val cy = tl.y + itemSizePx / 2f
    return when {
        i < 10 -> Offset(cx, -spacingPx)                                          // top edge
        // Example for L (11): its tile's top left is at (9, 2) tiles, so the point is at x = 10
        // tiles plus spacing and y = 2.5 tiles.
        i < 14 -> Offset(9f * itemSizePx + itemSizePx + spacingPx, cy)            // right edge
        i < 23 -> Offset(cx, 4f * itemSizePx + itemSizePx + spacingPx)            // bottom edge
        i < 26 -> Offset(-spacingPx, cy)                                           // left edge: X–Z
        else   -> Offset(cx, -spacingPx)                                           // # top edge
    }
}

/**
 * One letter tile, placed by graphicsLayer translation rather than by layout; its look depends on
 * the circular distance between the wheel offset and its own index.
 */
@Composable
private fun AlphabetLetterItem(
    letter: Char,
    index: Int,
    floatIndexProvider: () -> Float,
    stepSize: Dp,
    fontSize: TextUnit,
    accentColor: AccentColor,
    primaryTextColor: PrimaryTextColor = PrimaryTextColor.WHITE,
    showShadows: Boolean = true,
    pos: Offset,
    modifier: Modifier = Modifier
) {
    val numLetters = 27
    
    // Derived state, so the Text below recomposes only when the letter crosses the selection
    // threshold and not on each frame of the offset.
    val isSelected = remember {
        derivedStateOf {
            val currentOffset = floatIndexProvider()
            val rawDiff = abs(currentOffset - index)
            // Circular distance over 27 slots: offset 26.8 against A (0) gives a raw 26.8, above
            // 13.5, so 0.2, and A counts as selected.
            val diff = if (rawDiff > numLetters / 2f) numLetters - rawDiff else rawDiff
            diff < 0.5f
        }
    }

    Box(
        modifier = modifier
            .size(stepSize)
            .graphicsLayer {
                // Read inside the layer block, so scrolling updates translation, scale and alpha
                // without recomposing.
                val currentOffset = floatIndexProvider()

                // Shortest angular distance around the wheel
                var diff = abs(currentOffset - index)
                if (diff > numLetters / 2f) {
                    diff = numLetters - diff
                }

                val maxDiff = 1.5f
                // Scale is 1.5 on the selected letter, 1.1 one letter away and 1.0 from 1.25
                // letters on; alpha is 1 at the letter, 0.8 one away and stays at 0.4 from three
                // letters on.
                val scale = (1.5f - diff * 0.4f).coerceIn(1.0f, maxDiff)
                val alphaValue = (1f - diff * 0.2f).coerceIn(0.4f, 1.0f)

                translationX = pos.x
                translationY = pos.y
                
                scaleX = scale
                scaleY = scale
                alpha = alphaValue
            }
            .drawBehind {
                val currentOffset = floatIndexProvider()
                var diff = abs(currentOffset - index)
                if (diff > numLetters / 2f) {
                    diff = numLetters - diff
                }

                // Full glow at distance 0, half at 0.25 and none from 0.5, so only the tile within
                // half a letter of the offset glows; drawn after graphicsLayer, the glow moves,
                // scales and fades with the tile.
                val glowIntensity = (1f - diff * 2f).coerceIn(0f, 1f)
                if (glowIntensity > 0f) {
                    val radius = (stepSize * 0.85f).toPx() / 2f
                    drawCircle(
                        color = accentColor.glowColor.copy(
                            alpha = accentColor.glowColor.alpha * glowIntensity
                        ),
                        radius = radius
                    )
                    // Thin ring in the accent colour
                    drawCircle(
                        color = accentColor.color.copy(alpha = 0.25f * glowIntensity),
                        radius = radius,
                        style = Stroke(width = 1.dp.toPx())
                    )
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // The outline contrasts with the text: black behind white text, white otherwise.
        val outlineColor = if (primaryTextColor == PrimaryTextColor.WHITE)
            Color.Black
        else
            Color.White

        // A zero-offset blurred shadow acts as a halo around the glyph; with shadows off it is
        // null and the style carries none.
        val shadow = remember(primaryTextColor, showShadows) {
            if (showShadows) {
                Shadow(
                    color = outlineColor.copy(alpha = 0.9f),
                    offset = Offset.Zero,
                    blurRadius = 2.5f
                )
            } else {
                null
            }
        }

        // The selected style is bold and has no halo, while unselected letters use the halo style.
        val selectedStyle = remember(fontSize) {
            TextStyle(fontSize = fontSize, fontWeight = FontWeight.Bold)
        }

        val unselectedStyle = remember(fontSize, shadow) {
            TextStyle(
                fontSize = fontSize,
                fontWeight = FontWeight.Normal,
                shadow = shadow
            )
        }

        Text(
            text = letter.toString(),
            color = if (isSelected.value) {
                accentColor.color
            } else {
                primaryTextColor.color
            },
            style = if (isSelected.value) selectedStyle else unselectedStyle
        )
    }
}

/**
 * Composable that displays the list of apps inside the wheel.
 * Apps are laid out in centred rows inside the ring of letters.
 */
@Composable
fun AppsGrid(
    apps: List<AppInfo>,
    itemSizePx: Float,
    density: Density,
    wheelPosition: Offset,
    stepSize: Dp,
    onAppClick: (String) -> Unit,
    onAppLongClick: (String, Offset) -> Unit,
    scaleFactor: Float
) {
    // Nothing is composed for an empty list; past the first 20 apps nothing is shown.
    if (apps.isEmpty()) return

    // Show at most 20 apps
    val displayApps = apps.take(20)

    // Update callbacks using rememberUpdatedState to ensure fresh references
    val currentOnAppClick by rememberUpdatedState(onAppClick)
    val currentOnAppLongClick by rememberUpdatedState(onAppLongClick)

    // Dynamically adjust icon size in dp, affected by scale factor
    val baseIconSizeDp = when {
        // Fewer apps get larger icons: up to 4 use 48 dp, up to 8 use 40 dp, up to 12 use 34 dp,
        // the rest 28 dp, each then scaled like the letters.
        displayApps.size <= 4 -> 48.dp
        displayApps.size <= 8 -> 40.dp
        displayApps.size <= 12 -> 34.dp  // Thinner icons when > 8 apps
        else -> 28.dp  // Very thin icons when > 12 apps
    }
    val iconSizeDp = baseIconSizeDp * scaleFactor
    val iconSizePx = with(density) { iconSizeDp.toPx() }

    val spacingPx = with(density) { 4.dp.toPx() } * scaleFactor

    // Space available: 10 columns x 4 rows
    val totalAvailableWidth = itemSizePx * 10f
    val totalAvailableHeight = itemSizePx * 4f

    // The pitch between icon origins, used for both columns and rows.
    val totalRequiredWidth = iconSizePx + spacingPx
    // Two tiles are held back for the letter columns on each side. With 34 px tiles, 28 px icons and
    // 4 px spacing: (340 − 68) / 32 = 8.5, so 8 columns.
    val maxCols = ((totalAvailableWidth - 2f * itemSizePx) / totalRequiredWidth).toInt()
    
    // At least 1 column
    val colsCount = maxCols.coerceAtLeast(1)
    // Ceiling division: 13 apps in 8 columns need 2 rows.
    val rowsCount = (displayApps.size + colsCount - 1) / colsCount
    
    // Height of all rows with spacing only between them; a single row has none.
    val totalRequiredHeight = rowsCount * iconSizePx + (rowsCount - 1).coerceAtLeast(0) * spacingPx

    // Centre the rows vertically, leaving room for one line of 22sp text at the top
    val textSizePx = with(density) { (22.sp * scaleFactor).toPx() }
    // Starts below a band the height of one 22 sp text line and centres the rows in what remains
    // of the four-tile height; if the rows are taller than that space the result falls inside the
    // band.
    val verticalOffset = textSizePx + (totalAvailableHeight - textSizePx - totalRequiredHeight) / 2f

    // Display each app icon
    displayApps.forEachIndexed { index, app ->
        val colIndex = index % colsCount
        val rowIndex = index / colsCount
        
        // Full rows hold colsCount icons and the last row holds the remainder, so with 13 apps in
        // 8 columns the second row has 5 and is centred on its own.
        val rowItemsCount = if (rowIndex < rowsCount - 1) colsCount else displayApps.size - rowIndex * colsCount
        val rowTotalWidth = rowItemsCount * iconSizePx + (rowItemsCount - 1) * spacingPx
        
        // Horizontal centering for this row
        val rowStartOffsetPx = (totalAvailableWidth - rowTotalWidth) / 2f

        val xPx = rowStartOffsetPx + (colIndex * totalRequiredWidth)
        // Rows use the same pitch as columns, matching the spacing counted in totalRequiredHeight.
        val yPx = verticalOffset + (rowIndex * totalRequiredWidth)

        // The size passed is the scaled icon size in whole dp.
        val iconPainter = rememberAppIconPainter(app.iconKey, iconSizeDp.value.toInt())

        val componentKey = app.componentKey

        Image(
            painter = iconPainter,
            contentDescription = app.label,
            modifier = Modifier
                .size(iconSizeDp)
                .graphicsLayer {
                    translationX = xPx
                    translationY = yPx
                }
                .clip(CircleShape)
                .border(1.dp, Color.White.copy(alpha = 0.15f), CircleShape)
                // Keyed on the captured positions as well, so a long press never reports stale ones.
                .pointerInput(componentKey, xPx, yPx, itemSizePx, stepSize, density, wheelPosition) {
                    // A tap reports the component key; a long press also reports a point built
                    // from the wheel's root position, a centring term from the wheel size, the
                    // icon's translation and the press offset inside the icon.
                    detectTapGestures(
                        onTap = {
                            currentOnAppClick(componentKey)
                        },
                        onLongPress = { offset ->
                            // Calculate absolute position in root coordinates
                            // from the wheel dimensions
                            val wheelWidth = with(density) { (stepSize * 10f).toPx() }
                            val wheelHeight = with(density) { (stepSize * 5f).toPx() }
                            
                            // Calculate wheel start position (top-left)
                            val wheelStartX = (wheelWidth - (itemSizePx * 9f)) / 2f
                            val wheelStartY = (wheelHeight - (itemSizePx * 4f)) / 2f
                            
                            // Convert xPx and yPx to root coordinates using
                            // the wheel's known position
                            val appRootX = wheelStartX + xPx + offset.x
                            val appRootY = wheelStartY + yPx + offset.y
                            
                            currentOnAppLongClick(componentKey, wheelPosition + Offset(appRootX, appRootY))
                        }
                    )
                },
            contentScale = ContentScale.Fit
        )
    }
}

/**
 * Attaches the wheel's drag handling: pixel thresholds are derived from density and tile size and
 * handed, with scrollOffset, to dragGestureLoop.
 */
fun Modifier.alphabetWheelDragGesture(
    scrollOffset: Animatable<Float, AnimationVector1D>,
    density: Density,
    stepSize: Dp
): Modifier {
    // Keyed on all three inputs, so a new Animatable, density or tile size restarts the gesture
    // handling with fresh thresholds.
    return this.pointerInput(scrollOffset, density, stepSize) {
        val stepSizePx = with(density) { stepSize.toPx() }
        // 600 dp per second expressed in pixels per millisecond: at density 2 that is 1200 px/s,
        // so 1.2 px/ms, and the fast threshold is 3.0 px/ms.
        val baseVel = with(density) { 600.dp.toPx() } / 1000f
        // coroutineScope supplies the CoroutineScope passed to the loop and does not return until
        // every coroutine started in it has finished.
        coroutineScope {
            this@pointerInput.dragGestureLoop(
                scrollOffset,
                this,
                slowThresholdPxPerMs = baseVel,
                fastThresholdPxPerMs = baseVel * 2.5f,
                minThreshold = stepSizePx
            )
        }
    }
}
