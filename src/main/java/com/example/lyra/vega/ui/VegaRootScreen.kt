/*
 * Builds the whole Vega screen as one composable that reads many StateFlows from VegaViewModel and
 * routes user actions back to it as method calls. The Scaffold top bar holds the title, a version
 * chip, sync, update and settings buttons, a hub status badge and a scrollable strip of tabs. The
 * body shows only the composable for the tab in the local selectedTab state. Tabs can also change
 * selectedTab through navigation callbacks. After the Scaffold, a settings dialog appears while a
 * local flag is set, and an update dialog appears whenever the view model's updateInfo is
 * non-null.
 */
package com.example.lyra.vega.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.lyra.core.vega.api.DataSourceMode
import com.example.lyra.core.vega.theme.VegaColors
import com.example.lyra.core.vega.update.UpdateDialog
import com.example.lyra.vega.ui.assets.SpecieAssetsContainer
import com.example.lyra.vega.ui.tabs.VegaAdvisoryTab
import com.example.lyra.vega.ui.tabs.VegaArchiveTab
import com.example.lyra.vega.ui.tabs.VegaChartsTab
import com.example.lyra.vega.ui.tabs.VegaLateralTab
import com.example.lyra.vega.ui.tabs.VegaRadarTab
import com.example.lyra.vega.viewmodel.VegaViewModel

/**
 * The top-level Vega composition.
 */
@Composable
fun VegaRootScreen(viewModel: VegaViewModel) {
    // Starts on RADAR. Because this uses remember and not rememberSaveable, the choice survives
    // recomposition but not recreation of the activity. It is written by the tab strip and by the
    // RADAR tab's callbacks.
    var selectedTab by remember { mutableStateOf(VegaNavTab.RADAR) }
    // Only the settings button sets this to true, and each dialog exit path sets it back to false.
    // While it is true, the dialog block below is in composition.
    var showSettingsDialog by remember { mutableStateOf(false) }

    // Observe state flows
    val records by viewModel.records.collectAsStateWithLifecycle()
    // The newest record, passed to the RADAR, ASSETS and LATERAL tabs. The full history in records
    // goes to ASSETS, CHARTS and ARCHIVE instead.
    val latestRecord by viewModel.latestRecord.collectAsStateWithLifecycle()
    // Two places write this through selectAssetType: the RADAR tab's asset navigation and the
    // assets container's own selector. Both then read it back from this flow.
    val selectedAssetType by viewModel.selectedAssetType.collectAsStateWithLifecycle()
    // Two parts of hubStatus are read: mode picks the badge in the top bar, and isOnline is passed
    // to the advisory tab.
    val hubStatus by viewModel.hubStatus.collectAsStateWithLifecycle()
    // While this is true, the sync button shows a small spinner instead of its refresh icon. The
    // button stays clickable either way.
    val isSyncing by viewModel.isSyncing.collectAsStateWithLifecycle()
    // Read only to seed the editable tempHost when the settings dialog opens. Saving writes back
    // through setHubHost, and the new value then returns through this flow.
    val hubHost by viewModel.hubHost.collectAsStateWithLifecycle()

    // Observe entirely dynamic property states
    val targetGsr by viewModel.targetGsr.collectAsStateWithLifecycle()
    // This and targetGsr are the LATERAL tab's editable inputs. The tab gets the current value
    // plus a setter callback, so edits go to the view model and return through these flows.
    val usdAmount by viewModel.usdAmount.collectAsStateWithLifecycle()

    // Projection, convergence and decomposition values are only read here and handed to the
    // LATERAL tab. Nothing in this composable writes them.
    val targetProjection by viewModel.targetProjection.collectAsStateWithLifecycle()
    val arbitrageConvergence by viewModel.arbitrageConvergence.collectAsStateWithLifecycle()
    val crossRateDecomposition by viewModel.crossRateDecomposition.collectAsStateWithLifecycle()

    // ── Exit Ratio Simulation ──────────────────────────────────
    val rotationExitRatio by viewModel.rotationExitRatio.collectAsStateWithLifecycle()
    // The simulation result, shown beside rotationExitRatio, which the LATERAL tab changes through
    // setRotationExitRatio.
    val rotationSimulation by viewModel.rotationSimulation.collectAsStateWithLifecycle()

    // Passed unchanged to the LATERAL tab.
    val specieLadder by viewModel.specieLadder.collectAsStateWithLifecycle()

    // Like the three flows after it, this feeds only the ADVISORY tab.
    val advisoryReport by viewModel.advisoryReport.collectAsStateWithLifecycle()
    val aiNarrative by viewModel.aiNarrative.collectAsStateWithLifecycle()
    // The ADVISORY tab gets this flag to show that a synthesis request is in progress.
    val isGeneratingAi by viewModel.isGeneratingAi.collectAsStateWithLifecycle()
    val aiTimestamp by viewModel.aiTimestamp.collectAsStateWithLifecycle()

    // Auto-update
    val updateInfo by viewModel.updateInfo.collectAsStateWithLifecycle()
    // One flag drives three controls: the update icon button, the button inside the settings
    // dialog and the UpdateDialog. All three show progress or disable themselves from it.
    val isCheckingUpdates by viewModel.isCheckingUpdates.collectAsStateWithLifecycle()

    // Insets are split between the two parts of the Scaffold. The top bar pads itself for the top
    // and side safe-drawing insets, and contentWindowInsets covers only the bottom and sides, so
    // the top inset is applied once.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            Surface(
                modifier = Modifier.fillMaxWidth().border(BorderStroke(1.dp, VegaColors.border)),
                color = VegaColors.surface
            ) {
                // Applies only the top and horizontal safe-drawing insets, so the header sits
                // below the status bar and clear of side cutouts. Without this, it would draw
                // under them.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal))
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    // The title group takes weight(1f), so the action buttons on the right keep
                    // their natural width and the title side absorbs any squeeze.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Left side: Title
                        Row(
                            modifier = Modifier.weight(1f),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The wordmark uses the title style with extra letter spacing, in the
                            // primary gold colour.
                            Text(
                                text = "VEGA",
                                style = MaterialTheme.typography.titleLarge.copy(
                                    color = VegaColors.primaryGold,
                                    fontWeight = FontWeight.Black,
                                    letterSpacing = 2.sp
                                )
                            )
                            // One line with an ellipsis and no soft wrap, so on a narrow screen
                            // the label is cut short instead of pushing the row taller.
                            Text(
                                text = "(LYRA COMPANION)",
                                style = MaterialTheme.typography.labelSmall.copy(
                                    color = VegaColors.secondaryCyan,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = FontFamily.Monospace
                                ),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                softWrap = false
                            )
                            // Version link — tap to check for updates
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(VegaColors.surfaceVariant)
                                    .border(1.dp, VegaColors.border, RoundedCornerShape(4.dp))
                                    .clickable { viewModel.checkForUpdates() }
                                    .padding(horizontal = 5.dp, vertical = 2.dp)
                            ) {
                                // The label comes from the VegaViewModel.VERSION_NAME constant
                                // with a "v" prefix. Tapping the surrounding chip calls the same
                                // checkForUpdates as the update icon button.
                                Text(
                                    text = "v${VegaViewModel.VERSION_NAME}",
                                    color = VegaColors.primaryGold,
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = FontFamily.Monospace
                                )
                            }
                        }

                        // Right side: Actions
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(2.dp)
                        ) {
                            // Starts a hub sync through the view model. Progress is shown only
                            // through isSyncing, below.
                            IconButton(
                                onClick = { viewModel.syncWithHub() },
                                modifier = Modifier.size(32.dp)
                            ) {
                                // Swaps the icon for a 16dp spinner inside the same 32dp button,
                                // so the button keeps its size during a sync.
                                if (isSyncing) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(16.dp),
                                        color = VegaColors.primaryGold,
                                        strokeWidth = 2.dp
                                    )
                                } else {
                                    // The icon is tinted gold to match the title, and its
                                    // contentDescription gives the button a spoken label.
                                    Icon(
                                        imageVector = Icons.Default.Refresh,
                                        contentDescription = "Sync",
                                        modifier = Modifier.size(18.dp),
                                        tint = VegaColors.primaryGold
                                    )
                                }
                            }
                            // Disabled while isCheckingUpdates is true, so this button cannot
                            // start a second check during one already running.
                            IconButton(
                                onClick = { viewModel.checkForUpdates() },
                                modifier = Modifier.size(32.dp),
                                enabled = !isCheckingUpdates
                            ) {
                                // Shows the same spinner swap as the sync button, driven by the
                                // update-check flag.
                                if (isCheckingUpdates) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(16.dp),
                                        color = VegaColors.primaryGold,
                                        strokeWidth = 2.dp
                                    )
                                } else {
                                    // The icon is tinted gold and shown only while no update check
                                    // is running.
                                    Icon(
                                        imageVector = Icons.Default.SystemUpdate,
                                        contentDescription = "Check Updates",
                                        modifier = Modifier.size(18.dp),
                                        tint = VegaColors.primaryGold
                                    )
                                }
                            }
                            // Only flips the local flag. The dialog itself is composed after the
                            // Scaffold, so it opens on the next recomposition.
                            IconButton(
                                onClick = { showSettingsDialog = true },
                                modifier = Modifier.size(32.dp)
                            ) {
                                // No tint is given here, unlike the other two actions, so the icon
                                // uses the surrounding content colour.
                                Icon(Icons.Default.Settings, contentDescription = "Hub Settings", modifier = Modifier.size(18.dp))
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(4.dp))

                    // Tagline & Status
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // With weight(1f) and ellipsis, the tagline yields space, so the status
                        // badge on its right is never clipped.
                        Text(
                            text = "Sound Money // Specie Sentinel",
                            style = MaterialTheme.typography.bodySmall.copy(
                                color = VegaColors.textSecondary,
                                fontSize = 11.sp
                            ),
                            modifier = Modifier.weight(1f),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false
                        )
                        Spacer(modifier = Modifier.width(8.dp))

                        // This when is used as an expression with no else branch, so it must cover
                        // every DataSourceMode. Adding a mode will not compile until it gets a
                        // label and colour here. For example, OFFLINE_CACHED gives the label "🟠
                        // CACHED" in alertRed.
                        val (statusLabel, statusColor) = when (hubStatus.mode) {
                            DataSourceMode.SBX_ONLINE -> "🟢 SBX ONLINE" to VegaColors.tertiaryGreen
                            DataSourceMode.DIRECT_WEB -> "🌐 DIRECT WEB" to VegaColors.secondaryCyan
                            DataSourceMode.OFFLINE_CACHED -> "🟠 CACHED" to VegaColors.alertRed
                        }
                        // The badge fill is the status colour at 15% alpha, with a full-strength
                        // border and text, so each mode has its own colour family.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .background(statusColor.copy(alpha = 0.15f))
                                .border(1.dp, statusColor, RoundedCornerShape(4.dp))
                                .padding(horizontal = 6.dp, vertical = 2.dp)
                        ) {
                            Text(
                                text = statusLabel,
                                color = statusColor,
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = FontFamily.Monospace
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // Tab Bar (Scrollable to accommodate 6 tabs)
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Tabs appear in the enum's declaration order. The strip scrolls sideways,
                        // so any number of tabs fits without wrapping.
                        VegaNavTab.values().forEach { tab ->
                            val isSelected = tab == selectedTab
                            // The selected tab gets a gold fill and border, and its title turns
                            // black for contrast. The others use surfaceVariant with the normal
                            // border. A tap only sets selectedTab.
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(if (isSelected) VegaColors.primaryGold else VegaColors.surfaceVariant)
                                    .border(
                                        1.dp,
                                        if (isSelected) VegaColors.primaryGold else VegaColors.border,
                                        RoundedCornerShape(6.dp)
                                    )
                                    .clickable { selectedTab = tab }
                                    .padding(horizontal = 10.dp, vertical = 6.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                                ) {
                                    // The tab's icon field is a string drawn as text, placed
                                    // before the title.
                                    Text(text = tab.icon, fontSize = 11.sp)
                                    Text(
                                        text = tab.title,
                                        color = if (isSelected) Color.Black else VegaColors.textPrimary,
                                        fontSize = 10.sp,
                                        fontWeight = FontWeight.Bold,
                                        fontFamily = FontFamily.Monospace
                                    )
                                }
                            }
                        }
                    }
                }
            }
        },
        containerColor = VegaColors.background,
        contentWindowInsets = WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal)
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // Only the branch matching selectedTab is composed. Switching tabs removes the
            // previous tab's composable, along with any state it remembered for itself.
            when (selectedTab) {
                // Two callbacks jump straight to LATERAL or CHARTS. Asset navigation first sets
                // the asset type in the view model, then switches to ASSETS, so the container
                // opens on that asset.
                VegaNavTab.RADAR -> VegaRadarTab(
                    record = latestRecord,
                    onLateralClick = { selectedTab = VegaNavTab.LATERAL },
                    onChartsClick = { selectedTab = VegaNavTab.CHARTS },
                    onNavigateToAsset = { asset ->
                        viewModel.selectAssetType(asset)
                        selectedTab = VegaNavTab.ASSETS
                    }
                )

                // Gets both the current record and the whole history. Asset selection goes back to
                // the view model, not to local state.
                VegaNavTab.ASSETS -> SpecieAssetsContainer(
                    selectedAsset = selectedAssetType,
                    onSelectAsset = { viewModel.selectAssetType(it) },
                    currentRecord = latestRecord,
                    recordsHistory = records
                )

                // The charts tab gets the full record list and no callbacks.
                VegaNavTab.CHARTS -> VegaChartsTab(records = records)

                // This is the only tab with editable inputs. Each input comes with a setter
                // callback that calls the view model, and derived values such as targetProjection
                // and rotationSimulation come back through the flows collected above.
                VegaNavTab.LATERAL -> VegaLateralTab(
                    record = latestRecord,
                    targetGsr = targetGsr,
                    targetProjection = targetProjection,
                    arbitrageConvergence = arbitrageConvergence,
                    crossRateDecomposition = crossRateDecomposition,
                    rotationSimulation = rotationSimulation,
                    rotationExitRatio = rotationExitRatio,
                    onRotationExitRatioChanged = { viewModel.setRotationExitRatio(it) },
                    usdAmount = usdAmount,
                    specieLadder = specieLadder,
                    onTargetGsrChanged = { viewModel.setTargetGsr(it) },
                    onUsdAmountChanged = { viewModel.setUsdAmount(it) }
                )

                // Requests from this tab always pass forceRefresh = true. The tab also gets
                // hubOnline, taken from hubStatus.isOnline.
                VegaNavTab.ADVISORY -> VegaAdvisoryTab(
                    report = advisoryReport,
                    aiNarrative = aiNarrative,
                    isGeneratingAi = isGeneratingAi,
                    aiTimestamp = aiTimestamp,
                    hubOnline = hubStatus.isOnline,
                    onGenerateAi = { viewModel.requestAiSynthesis(forceRefresh = true) }
                )

                // Shows the same full record list as the charts tab.
                VegaNavTab.ARCHIVE -> VegaArchiveTab(records = records)
            }
        }
    }

    // Settings Dialog
    if (showSettingsDialog) {
        // remember has no key here, so tempHost is copied from hubHost only when the dialog enters
        // composition. Changes to hubHost while the dialog is open do not reset the field. Closing
        // the dialog drops this state, so unsaved edits are lost and the next opening reads
        // hubHost again.
        var tempHost by remember { mutableStateOf(hubHost) }
        // Tapping outside the dialog or pressing back runs onDismissRequest. That only clears the
        // flag, just like CANCEL, so nothing is saved.
        AlertDialog(
            onDismissRequest = { showSettingsDialog = false },
            title = { Text("Hub Configuration") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(
                        "Enter the IP address and port of your central SBX Hub:",
                        color = VegaColors.textSecondary,
                        fontSize = 11.sp
                    )
                    // Edits change only the local tempHost. The view model sees the text only when
                    // the check button or SAVE & CLOSE calls setHubHost.
                    OutlinedTextField(
                        value = tempHost,
                        onValueChange = { tempHost = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedBorderColor = VegaColors.primaryGold,
                            unfocusedBorderColor = VegaColors.border
                        )
                    )
                    // This line is fixed display text. Nothing reads it, and the field is not
                    // filled from it.
                    Text(
                        text = "Default LAN: 10.0.0.62:8443",
                        color = VegaColors.textSecondary,
                        fontSize = 10.sp,
                        fontFamily = FontFamily.Monospace
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // Calls setHubHost with the typed text and then checkForUpdates, in that
                    // order, and leaves the dialog open. It is disabled while a check runs, the
                    // same as the top-bar update button.
                    Button(
                        onClick = {
                            viewModel.setHubHost(tempHost)
                            viewModel.checkForUpdates()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isCheckingUpdates,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = VegaColors.secondaryCyan,
                            contentColor = Color.Black
                        )
                    ) {
                        // During a check, the button's content becomes a black spinner with a
                        // "CHECKING SBX..." label. Otherwise it shows the update icon and its
                        // normal label.
                        if (isCheckingUpdates) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                color = Color.Black,
                                strokeWidth = 2.dp
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text("CHECKING SBX...", fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        } else {
                            Icon(
                                imageVector = Icons.Default.SystemUpdate,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp)
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text("CHECK FOR REPO UPDATES", fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.setHubHost(tempHost)
                    showSettingsDialog = false
                }) {
                    // Saving writes tempHost through setHubHost and closes the dialog. Unlike the
                    // button above, it starts no update check.
                    Text("SAVE & CLOSE")
                }
            },
            dismissButton = {
                TextButton(onClick = { showSettingsDialog = false }) {
                    // Cancel only clears the flag. Because tempHost leaves composition with the
                    // dialog, any typed host is thrown away.
                    Text("CANCEL")
                }
            },
            containerColor = VegaColors.surface
        )
    }

    // Update Dialog
    updateInfo?.let { info ->
        UpdateDialog(
            updateInfo = info,
            onDismiss = { viewModel.dismissUpdateDialog() },
            onRecheck = {
                viewModel.checkForUpdates()
            },
            isChecking = isCheckingUpdates
        )
    }
}
