package com.example.lyra.core.vega.update

import android.content.Context

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

/**
 * Função auxiliar suspensa que baixa e instala a atualização, atualizando o estado do diálogo
 */
private suspend fun downloadUpdate(
    context: Context,
    updateInfo: AppUpdateInfo,
    downloadProgress: MutableFloatState,
    downloadedBytes: MutableLongState,
    totalBytesToDownload: MutableLongState,
    isDownloading: MutableState<Boolean>,
    downloadError: MutableState<String?>
) {
    // Chama o manager com o callback de progresso
    val result = com.example.lyra.core.vega.update.SbxUpdateManager.downloadAndInstallUpdate(
        context,
        updateInfo
    ) { progress, current, total ->
        downloadProgress.floatValue = progress
        downloadedBytes.longValue = current
        totalBytesToDownload.longValue = total
    }

    isDownloading.value = false

    result.onFailure { error ->
        downloadError.value = error.message ?: "Download failed"
    }
}
