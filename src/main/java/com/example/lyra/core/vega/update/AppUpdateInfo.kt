/*
 * Holds one app's update-check result and derives display values from it: an absolute download URL
 * from host and path, and a megabyte size string that is empty when the size is unknown.
 */
package com.example.lyra.core.vega.update

import java.util.Locale

/**
 * Informações de atualização de um APK
 */
data class AppUpdateInfo(
    val appName: String,
    val isVega: Boolean,
    val installedVersion: String,
    val latestVersion: String,
    val isUpdateAvailable: Boolean,
    val apkFilename: String,
    val downloadPath: String,
    val fileSizeBytes: Long = 0,
    val lastModified: String = "",
    val hubHost: String = "",
    val isOffline: Boolean = false,
    val errorMessage: String? = null
) {
    /**
     * Retorna a URL completa de download
     */
    fun getFullDownloadUrl(): String {
        val host = if (hubHost.isNotBlank()) hubHost else "10.0.0.62:8443"
        val cleanHost = if (host.startsWith("http://") || host.startsWith("https://")) {
            host
        } else {
            "http://$host"
        }
        val cleanPath = if (downloadPath.startsWith("/")) downloadPath else "/$downloadPath"
        return "$cleanHost$cleanPath"
    }

    /**
     * Formata o tamanho do arquivo para exibição
     */
    fun getFormattedFileSize(): String {
        return if (fileSizeBytes > 0) {
            // Sizes are in binary megabytes, so 3145728 bytes reads "3.00 MB"; Locale.US keeps the
            // dot as the decimal separator.
            val mb = fileSizeBytes / (1024.0 * 1024.0)
            "%.2f MB".format(Locale.US, mb)
        } else {
            ""
        }
    }
}
