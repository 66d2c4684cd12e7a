/*
 * Renders a wide modal that reports one app's update-check result and lets the user download the
 * update, re-check, open the hub in a browser or close. The caller owns the check: it passes an
 * AppUpdateInfo, an isChecking flag, onRecheck and onDismiss, and must stop composing the dialog
 * to hide it. The dialog owns only the download state, kept in remembered Compose state that
 * drives a progress panel and an error line. A download launches a coroutine that calls
 * downloadAndInstall, which forwards SbxUpdateManager progress into that state and turns a failed
 * Result into an exception that the dialog catches and shows.
 */
package com.example.lyra.core.vega.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.example.lyra.core.vega.theme.VegaColors
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * isChecking only affects the re-check button, disabling it and swapping its refresh icon for a
 * spinner; it plays no part in the download flow, which the dialog tracks itself.
 */
@Composable
fun UpdateDialog(
    updateInfo: AppUpdateInfo,
    onDismiss: () -> Unit,
    onRecheck: () -> Unit,
    isChecking: Boolean = false
) {
    // Coroutines launched here belong to this composition, so a running download is cancelled when
    // the dialog leaves the screen, and the finally block below still runs.
    val scope = rememberCoroutineScope()
    // The context is read during composition because composition locals can't be read inside click
    // lambdas; both the download call and the browser intent use it.
    val context = LocalContext.current

    // These five values survive recomposition but reset to their defaults whenever the dialog
    // leaves composition and is shown again.
    var isDownloading by remember { mutableStateOf(false) }
    // This is treated as a fraction: it goes straight to the progress bar and is multiplied by 100
    // for the label, so 0.456 shows as 45% after truncation.
    var downloadProgress by remember { mutableFloatStateOf(0f) }
    var downloadedBytes by remember { mutableLongStateOf(0L) }
    // It stays 0 until the manager reports a total, which keeps the megabyte line hidden.
    var totalBytesToDownload by remember { mutableLongStateOf(0L) }
    // It is set from the caught exception's message and cleared when a new download starts; an
    // exception without a message leaves it null, so no error line appears.
    var downloadError by remember { mutableStateOf<String?>(null) }

    // usePlatformDefaultWidth = false removes the platform's dialog width limit, so the
    // fillMaxWidth(0.92f) modifier below decides the width.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = VegaColors.surface,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        ),

        modifier = Modifier
            .fillMaxWidth(0.92f)
            .padding(vertical = 24.dp),
        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon and title block sit on the left, while SpaceBetween on the outer row
                // pushes the close button to the right edge.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Default.SystemUpdate,
                        contentDescription = "Update",
                        modifier = Modifier.size(24.dp),
                        tint = VegaColors.primaryGold
                    )
                    Column(horizontalAlignment = Alignment.Start) {
                        // The title text is fixed; only the subtitle below varies, taking the app
                        // name from updateInfo.
                        Text(
                            text = "SBX RELEASE RADAR",
                            style = MaterialTheme.typography.titleMedium.copy(
                                color = VegaColors.primaryGold,
                                fontWeight = FontWeight.Black,
                                letterSpacing = 1.5.sp
                            )
                        )
                        Text(
                            text = "${updateInfo.appName} // REPOSITORY SENTINEL",
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = VegaColors.secondaryCyan,
                                fontSize = 10.sp,
                                fontFamily = FontFamily.Monospace
                            )
                        )
                    }
                }
                // This does the same as the CLOSE button; neither hides the dialog directly, since
                // visibility stays with whoever composes it.
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier.size(28.dp)
                ) {
                    Text(
                        text = "✕",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = VegaColors.textSecondary
                    )
                }
            }
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Version compare panel
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(VegaColors.surfaceVariant)
                        .border(1.dp, VegaColors.border, RoundedCornerShape(8.dp))
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(horizontalAlignment = Alignment.Start) {
                        Text(
                            text = "INSTALLED",
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace,
                            color = VegaColors.textSecondary
                        )
                        Text(
                            text = "v${updateInfo.installedVersion}",
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Black,
                            fontFamily = FontFamily.Monospace,
                            color = VegaColors.textPrimary
                        )
                    }
                    Text(
                        text = "→",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = VegaColors.textSecondary
                    )
                    // End alignment keeps the latest version flush with the right edge, mirroring
                    // the installed column on the left.
                    Column(horizontalAlignment = Alignment.End) {
                        Text(
                            text = "LATEST ON SBX",
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Monospace,
                            color = VegaColors.textSecondary
                        )
                        // A blank latest version shows as dashes; the text is cyan when an update
                        // is pending and green otherwise.
                        Text(
                            text = if (updateInfo.latestVersion.isNotBlank()) "v${updateInfo.latestVersion}" else "---",
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Black,
                            fontFamily = FontFamily.Monospace,
                            color = if (updateInfo.isUpdateAvailable) VegaColors.secondaryCyan else VegaColors.tertiaryGreen
                        )
                    }
                }

                // Status banner
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(
                            when {
                                // Every state check in this banner tests isOffline first, so an
                                // offline result takes the red styling and the unreachable text
                                // even if isUpdateAvailable is also true.
                                updateInfo.isOffline -> VegaColors.alertRed.copy(alpha = 0.12f)
                                updateInfo.isUpdateAvailable -> VegaColors.secondaryCyan.copy(alpha = 0.12f)
                                else -> VegaColors.tertiaryGreen.copy(alpha = 0.12f)
                            }
                        )
                        .border(
                            1.dp,
                            when {
                                // The border uses the same offline-first order as the fill, with a
                                // stronger alpha so the outline stands out against the 12% tint.
                                updateInfo.isOffline -> VegaColors.alertRed.copy(alpha = 0.6f)
                                updateInfo.isUpdateAvailable -> VegaColors.secondaryCyan.copy(alpha = 0.6f)
                                else -> VegaColors.tertiaryGreen.copy(alpha = 0.6f)
                            },
                            RoundedCornerShape(8.dp)
                        )
                        .padding(12.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // This column holds the header row, the body text and the optional size,
                    // progress and error lines, in that fixed order.
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            // The emoji, header text, header color and body text repeat the same
                            // three-way choice, so a new state needs an entry in every when block
                            // of the banner.
                            val statusEmoji = when {
                                updateInfo.isOffline -> "🟠"
                                updateInfo.isUpdateAvailable -> "🚀"
                                else -> "🟢"
                            }
                            Text(text = statusEmoji, fontSize = 12.sp)
                            val headerText = when {
                                updateInfo.isOffline -> "SBX HUB UNREACHABLE"
                                updateInfo.isUpdateAvailable -> "NEW RELEASE AVAILABLE"
                                else -> "OPERATIONAL BASELINE UP TO DATE"
                            }
                            Text(
                                text = headerText,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Black,
                                fontFamily = FontFamily.Monospace,
                                color = when {
                                    updateInfo.isOffline -> VegaColors.alertRed
                                    updateInfo.isUpdateAvailable -> VegaColors.secondaryCyan
                                    else -> VegaColors.tertiaryGreen
                                }
                            )
                        }

                        Text(
                            text = when {
                                // A blank hubHost names the same fixed default host that
                                // getFullDownloadUrl falls back to.
                                updateInfo.isOffline -> "Could not connect to ${updateInfo.hubHost.ifBlank { "10.0.0.62:8443" }}. Please verify Wi-Fi LAN connection or SBX daemon status."
                                updateInfo.isUpdateAvailable -> "A newer build (${updateInfo.apkFilename}) is available in the repository. Tap below to download and install."
                                else -> "Your current installation is running the authoritative release deployed on the SBX Hub."
                            },
                            fontSize = 11.sp,
                            color = VegaColors.textPrimary,
                            lineHeight = 15.sp
                        )

                        // The size line shows only for a pending update with a known size, since
                        // getFormattedFileSize returns an empty string at 0; lastModified is
                        // printed as given, even when empty.
                        if (updateInfo.isUpdateAvailable && updateInfo.fileSizeBytes > 0) {
                            Text(
                                text = "Size: ${updateInfo.getFormattedFileSize()}  |  Published: ${updateInfo.lastModified}",
                                fontSize = 10.sp,
                                color = VegaColors.textSecondary,
                                fontFamily = FontFamily.Monospace
                            )
                        }

                        // Progress rendering layout
                    if (isDownloading) {
                        // The panel is visible only while isDownloading is true; the download
                        // button sets it before launching and the finally block clears it, so the
                        // panel disappears after success, failure or cancellation alike.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(6.dp))
                                .background(VegaColors.surfaceVariant)
                                .border(1.dp, VegaColors.secondaryCyan.copy(alpha = 0.5f), RoundedCornerShape(6.dp))
                                .padding(10.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            // The label sits on the left and the percentage on the right; both
                            // refresh on each progress callback through recomposition.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = "STREAMING FROM SBX...",
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = FontFamily.Monospace,
                                    color = VegaColors.secondaryCyan
                                )
                                // The percentage is truncated, not rounded, so it reads 99% until
                                // progress reaches 1.0.
                                Text(
                                    text = "${(downloadProgress * 100).toInt()}%",
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Black,
                                    fontFamily = FontFamily.Monospace,
                                    color = VegaColors.primaryGold
                                )
                            }
                            // Passing progress as a lambda lets the bar read the latest value when
                            // it draws.
                            LinearProgressIndicator(
                                progress = { downloadProgress },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(6.dp)
                                    .clip(RoundedCornerShape(3.dp)),
                                color = VegaColors.primaryGold,
                                trackColor = VegaColors.surface
                            )
                            // Bytes are converted to binary megabytes, so 5242880 of 10485760
                            // bytes reads "5.0 MB / 10.0 MB"; Locale.US keeps the decimal point
                            // regardless of device language.
                            if (totalBytesToDownload > 0) {
                                val mbDownloaded = downloadedBytes.toDouble() / (1024.0 * 1024.0)
                                val mbTotal = totalBytesToDownload.toDouble() / (1024.0 * 1024.0)
                                Text(
                                    text = String.format(Locale.US, "%.1f MB / %.1f MB", mbDownloaded, mbTotal),
                                    fontSize = 9.sp,
                                    color = VegaColors.textSecondary,
                                    fontFamily = FontFamily.Monospace
                                )
                            }
                        }
                    }


                        // The error line outlives the progress panel, so the message stays visible
                        // after a failure until the next download attempt resets it.
                        if (downloadError != null) {
                            Text(
                                text = "Download error: $downloadError",
                                fontSize = 10.sp,
                                color = VegaColors.alertRed,
                                fontFamily = FontFamily.Monospace
                            )
                        }
                    }
                }
            }
        },
        confirmButton = {
            if (updateInfo.isUpdateAvailable) {
                // This button appears only when an update is available. Its click sets
                // isDownloading and clears any old error before launching, so the button disables
                // at once and repeated taps can't start a second download.
                Button(
                    onClick = {
                        isDownloading = true
                        downloadError = null
                        scope.launch {
                            try {
                                // The callback writes all three values together, so the
                                // percentage, bar and megabyte line stay in step.
                                downloadAndInstall(context, updateInfo) { progress, downloaded, total ->
                                    downloadProgress = progress
                                    downloadedBytes = downloaded
                                    totalBytesToDownload = total
                                }
                            } catch (e: Exception) {
                                // This catches any exception, including the one downloadAndInstall
                                // throws for a failed Result, so failures surface as on-screen
                                // text instead of propagating out of the coroutine.
                                downloadError = e.message
                            } finally {
                                // This runs on success, failure and cancellation, re-enabling the
                                // button and hiding the progress panel.
                                isDownloading = false
                            }
                        }
                    },
                    enabled = !isDownloading,
                    shape = RoundedCornerShape(6.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = VegaColors.primaryGold,
                        contentColor = Color.Black
                    )
                ) {
                    // While downloading, a small spinner and label replace the icon, so the
                    // disabled state is visible on the button itself.
                    if (isDownloading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(14.dp),
                            color = Color.Black,
                            strokeWidth = 2.dp
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text("DOWNLOADING...", fontSize = 11.sp, fontWeight = FontWeight.Black)
                    } else {
                        Icon(
                            imageVector = Icons.Default.Download,
                            contentDescription = "Download",
                            modifier = Modifier.size(16.dp)
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text("DOWNLOAD & INSTALL", fontSize = 11.sp, fontWeight = FontWeight.Black)
                    }
                }
            } else {
                // With no update pending, the confirm action re-runs the caller's check; the
                // dialog only reflects isChecking and keeps none of that state.
                Button(
                    onClick = onRecheck,
                    enabled = !isChecking,
                    shape = RoundedCornerShape(6.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = VegaColors.primaryGold,
                        contentColor = Color.Black
                    )
                ) {
                    // The spinner replaces only the icon; the label below stays the same in both
                    // states.
                    if (isChecking) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(14.dp),
                            color = Color.Black,
                            strokeWidth = 2.dp
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Default.Refresh,
                            contentDescription = "Check",
                            modifier = Modifier.size(16.dp)
                        )
                    }
                    Spacer(modifier = Modifier.width(6.dp))
                    Text("RE-CHECK NOW", fontSize = 11.sp, fontWeight = FontWeight.Black)
                }
            }
        },
        dismissButton = {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(
                    onClick = {
                        val targetHost = updateInfo.hubHost.ifBlank { "10.0.0.62:8443" }
                        val portalUrl = if (targetHost.startsWith("http")) targetHost else "http://$targetHost"
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(portalUrl))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        try {
                            // NEW_TASK lets the launch work from a context that is not an
                            // Activity; when no app can handle the URL, startActivity throws and
                            // the tap has no effect.
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            // Launch failures are ignored
                        }
                    }
                ) {
                    Text(
                        text = "🌐 BROWSE SBX PORTAL",
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        color = VegaColors.secondaryCyan
                    )
                }
                // This calls onDismiss like the title's close icon; a download already running is
                // cancelled only if the caller then removes the dialog from composition.
                TextButton(onClick = onDismiss) {
                    Text(
                        text = "CLOSE",
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        color = VegaColors.textSecondary
                    )
                }
            }
        }
    )
}

/**
 * Função auxiliar suspensa que baixa e instala a atualização; a falha sobe ao diálogo, que a mostra
 */
private suspend fun downloadAndInstall(
    context: Context,
    updateInfo: AppUpdateInfo,
    onProgress: (progress: Float, downloadedBytes: Long, totalBytes: Long) -> Unit
) {
    // Chama o manager com o callback de progresso
    val result = SbxUpdateManager.downloadAndInstallUpdate(
        context,
        updateInfo
    ) { progress, current, total ->
        onProgress(progress, current, total)
    }

    // A failed Result becomes a thrown Exception for the dialog's catch block, keeping the
    // original error as its cause and using "Download failed" when that error has no message; a
    // successful Result returns with no further effect.
    result.onFailure { error ->
        throw Exception(error.message ?: "Download failed", error)
    }
}
