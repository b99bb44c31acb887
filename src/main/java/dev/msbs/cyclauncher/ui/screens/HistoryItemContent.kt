/*
 * Renders one row of the app history list, given that row's index into the shared items list. The
 * constructor captures the list, hand side, edit-mode flag and callbacks, and invoke is called for
 * each index. A 32dp removal slot sits before the app item for RIGHT and after it for LEFT. The
 * slot shows a close button only in edit mode. Click, long-click and remove handlers are
 * remembered per component key.
 */
package dev.msbs.cyclauncher.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import dev.msbs.cyclauncher.HandSide
import dev.msbs.cyclauncher.model.AppInfo
import dev.msbs.cyclauncher.ui.components.AppListItemWithIcon
import dev.msbs.cyclauncher.ui.theme.PrimaryTextColor

/**
 * One instance serves every index, and items must hold an AppInfo at each index that is rendered.
 */
internal class HistoryItemContent(
    private val items: List<Any?>,
    private val handSide: HandSide,
    private val isHistoryEditMode: Boolean,
    private val onAppClick: (String) -> Unit,
    private val onAppLongClick: (AppInfo, Offset) -> Unit,
    private val primaryTextColor: PrimaryTextColor,
    private val showShadows: Boolean,
    private val onRemoveFromHistory: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
        // The cast throws if the element is null or not an AppInfo.
        val app = items[idx] as AppInfo
        // For example, packageName com.example and activityName .Main give com.example/.Main,
        // which keys the remembered handlers.
        val componentKey = "${app.packageName}/${app.activityName}"

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = if (handSide == HandSide.LEFT) Arrangement.End else Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (handSide == HandSide.RIGHT) {
                // The box is laid out even outside edit mode, so the app item keeps its width when
                // the close button appears.
                Box(modifier = Modifier.size(32.dp), contentAlignment = Alignment.Center) {
                    if (isHistoryEditMode) {
                        // remember reuses the same handler across recompositions until the
                        // callback or component key changes.
                        val onRemove = remember(onRemoveFromHistory, componentKey) {
                            HistoryRemoveClick(onRemoveFromHistory, componentKey)
                        }
                        IconButton(
                            onClick = onRemove,
                            modifier = Modifier.size(32.dp),
                        ) {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = null,
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.width(4.dp))
            }

            AppListItemWithIcon(
                appInfo = app,
                handSide = if (handSide == HandSide.LEFT) HandSide.RIGHT else HandSide.LEFT,
                fontSize = 22,
                iconSize = 44,
                modifier = Modifier.weight(1f),
                onClick = remember(isHistoryEditMode, onAppClick, componentKey) {
                    HistoryAppClick(isHistoryEditMode, onAppClick, componentKey)
                },
                onLongClick = remember(isHistoryEditMode, onAppLongClick, app) {
                    HistoryAppLongClick(isHistoryEditMode, onAppLongClick, app)
                },
                primaryTextColor = primaryTextColor,
                showShadows = showShadows,
            )

            // This mirrors the RIGHT layout above, with the spacer and slot placed after the item.
            if (handSide == HandSide.LEFT) {
                Spacer(modifier = Modifier.width(4.dp))
                Box(modifier = Modifier.size(32.dp), contentAlignment = Alignment.Center) {
                    if (isHistoryEditMode) {
                        val onRemove = remember(onRemoveFromHistory, componentKey) {
                            HistoryRemoveClick(onRemoveFromHistory, componentKey)
                        }
                        IconButton(
                            onClick = onRemove,
                            modifier = Modifier.size(32.dp),
                        ) {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = null,
                            )
                        }
                    }
                }
            }
        }
    }
}
