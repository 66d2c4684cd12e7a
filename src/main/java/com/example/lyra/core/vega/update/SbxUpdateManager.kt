/*
 * Checks a hub server for a newer APK of one of two app variants, downloads it into the app cache
 * and hands it to the system installer. checkForUpdates tries candidate hosts in turn, preferring
 * a per-app entry in the /api/updates JSON and falling back to an APK filename listed in
 * /api/status, and returns an AppUpdateInfo. When no host gives usable data, that result is marked
 * offline. downloadAndInstallUpdate consumes the AppUpdateInfo: it clears old APKs, streams the
 * file with progress callbacks on the main thread, then calls triggerPackageInstaller. If starting
 * the install intent throws, triggerPackageInstaller falls back to launchDownloadOrInstall.
 */
package com.example.lyra.core.vega.update

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import androidx.core.content.FileProvider
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object SbxUpdateManager {
    private const val DEFAULT_HUB_HOST = ""

    /**
     * Runs on the IO dispatcher and returns the result from the first host that yields parsable
     * metadata. If /api/updates answers but lacks this app's key, /api/status on the same host is
     * still tried before moving on. When every host fails, the result reports latestVersion equal
     * to installedVersion, no update, and the uncleaned hubHost argument.
     */
    suspend fun checkForUpdates(
        hubHost: String = DEFAULT_HUB_HOST,
        isVega: Boolean,
        installedVersion: String
    ): AppUpdateInfo = withContext(Dispatchers.IO) {
        val appName = if (isVega) "VEGA" else "LYRA"
        // Try primary host plus known local fallbacks once. Do not scan LAN ranges.
        val primaryClean = cleanHostString(hubHost)
        // The primary host always comes first, with at most one extra fallback chosen by what the
        // primary contains; distinct() below drops a fallback that equals the primary.
        val candidateHosts = mutableListOf<String>().apply {
            add(primaryClean)
            // Add a known local hub as fallback depending on the primary host.
            if (primaryClean.contains("")) {
                add("http://10.0.0.236:8443")
            } else if (primaryClean.contains("")) {
                add("http://10.0.0.62:8443")
            }
        }

        // fetchUrl returns null instead of throwing, so this only captures the message of the last
        // exception raised inside the loop body, such as a JSON parse failure.
        var lastError: String? = null
        for (hostUrl in candidateHosts.distinct()) {
            try {
                // 1) Prefer aggregated /api/updates
                val updatesResult = fetchUrl("$hostUrl/api/updates")
                if (updatesResult != null) {
                    val json = JSONObject(updatesResult)
                    val appKey = if (isVega) "vega" else "lyra"
                    if (json.has(appKey)) {
                        val appJson = json.getJSONObject(appKey)
                        // Missing fields get defaults; a fileSizeBytes of 0 means unknown, and the
                        // download then relies on the server's Content-Length instead.
                        val latestVer = appJson.optString("latestVersion", "1.5.28")
                        val filename = appJson.optString("filename", if (isVega) "LYRA-VEGA-v${latestVer}.apk" else "LYRA-v${latestVer}.apk")
                        val downloadPath = appJson.optString("downloadPath", if (isVega) "/download/vega" else "/download/apk")
                        val fileSize = appJson.optLong("fileSizeBytes", 0L)
                        val lastModified = appJson.optString("lastModified", "")
                        // For example, installed "1.5.28" against latest "1.6.0" gives true.
                        val updateAvailable = isVersionNewer(installedVersion, latestVer)
                        return@withContext AppUpdateInfo(
                            appName = appName,
                            isVega = isVega,
                            installedVersion = installedVersion,
                            latestVersion = latestVer,
                            isUpdateAvailable = updateAvailable,
                            apkFilename = filename,
                            downloadPath = downloadPath,
                            fileSizeBytes = fileSize,
                            lastModified = lastModified,
                            hubHost = hostUrl.removePrefix("http://").removePrefix("https://").trimEnd(*charArrayOf()),
                            isOffline = false
                        )
                    }
                }

                // Fallback to extracting metadata from /api/status but guard parsing
                val statusResult = fetchUrl("$hostUrl/api/status")
                if (statusResult != null) {
                    val json = JSONObject(statusResult)
                    val apkKey = if (isVega) "latestVegaApk" else "latestApk"
                    // A missing key yields a blank filename, which extractVersionFromFilename
                    // turns into null.
                    val apkFilename = json.optString(apkKey, "")

                    // With no version found, the installed version is used, so updateAvailable
                    // comes out false rather than reporting a bogus update.
                    val extractedVersion = extractVersionFromFilename(apkFilename) ?: installedVersion
                    val updateAvailable = isVersionNewer(installedVersion, extractedVersion)

                    val downloadPath = if (isVega) "/download/vega" else "/download/apk"
                    // The status endpoint supplies no size, so fileSizeBytes is 0, and
                    // lastModified takes the server time instead.
                    return@withContext AppUpdateInfo(
                        appName = appName,
                        isVega = isVega,
                        installedVersion = installedVersion,
                        latestVersion = extractedVersion,
                        isUpdateAvailable = updateAvailable,
                        apkFilename = apkFilename.ifBlank { if (isVega) "LYRA-VEGA-v$extractedVersion.apk" else "LYRA-v$extractedVersion.apk" },
                        downloadPath = downloadPath,
                        fileSizeBytes = 0L,
                        lastModified = json.optString("serverTime", ""),
                        hubHost = hostUrl.removePrefix("http://").removePrefix("https://").trimEnd(*charArrayOf()),
                        isOffline = false
                    )
                }
            } catch (e: Exception) {
                // Swallowing the error here lets the loop continue with the next candidate host.
                lastError = e.message
                // try next candidate
            }
        }

        // If we reached here, no candidate succeeded
        return@withContext AppUpdateInfo(
            appName = appName,
            isVega = isVega,
            installedVersion = installedVersion,
            latestVersion = installedVersion,
            isUpdateAvailable = false,
            apkFilename = "",
            downloadPath = "",
            hubHost = hubHost,
            isOffline = true,
            errorMessage = lastError ?: "Could not connect to $hubHost. Please verify Wi-Fi LAN connection or SBX daemon status."
        )
    }

    /**
     * Compares two semantic versions (e.g. "1.5.28" and "1.6.0").
     * Returns true if remote version is strictly newer.
     */
    fun isVersionNewer(installedVersion: String, remoteVersion: String): Boolean {
        // Compares segment by segment and treats missing segments as 0, so "1.5" against "1.5.0"
        // is not newer. The first differing segment decides: for "1.5.28" vs "1.6.0", index 1 has
        // 6 > 5, so the result is true. Equal versions fall through to false.
        val instParts = parseVersionParts(installedVersion)
        val remParts = parseVersionParts(remoteVersion)
        
        val maxLen = Math.max(instParts.size, remParts.size)
        for (i in 0 until maxLen) {
            val inst = if (i < instParts.size) instParts[i] else 0
            val rem = if (i < remParts.size) remParts[i] else 0
            if (rem > inst) return true
            if (rem < inst) return false
        }
        return false
    }

    fun parseVersionParts(v: String): List<Int> {
        // Strip prefixes, then keep only the numeric parts
        val clean = v.trim().removePrefix("").removePrefix("")
        // Splits on '.', '-' and '_' and drops any piece that is not a pure integer. "1.5.28"
        // gives [1, 5, 28], while "2.0-rc" gives [2, 0]. Because dropped pieces shift later
        // positions, "1.5-beta.2" becomes [1, 5, 2].
        return clean.split(".", "-", "_").mapNotNull { it.toIntOrNull() }
    }

    /**
     * Returns null for a blank name or when stdRegex finds nothing; otherwise returns the first
     * matched substring as is.
     */
    fun extractVersionFromFilename(filename: String): String? {
        if (filename.isBlank()) return null
        val stdRegex = Regex("")
        val m = stdRegex.find(filename)
        return m?.value
    }

    private fun cleanHostString(host: String): String {
        val trimmed = host.trim()
        val withProto = if (!trimmed.startsWith("http://") && !trimmed.startsWith("https://")) {
            "http://$trimmed"
        } else trimmed
        return withProto.trimEnd(*charArrayOf())
    }

    /**
     * Connect and read timeouts are each 3.5 s. Any status other than exactly 200, and any
     * exception, yields null, so callers never see network errors from this method.
     */
    private fun fetchUrl(urlString: String): String? {
        return try {
            val conn = URL(urlString).openConnection() as HttpURLConnection
            conn.connectTimeout = 3500
            conn.readTimeout = 3500
            conn.requestMethod = "GET"
            conn.setRequestProperty("Accept", "application/json")
            if (conn.responseCode != HttpURLConnection.HTTP_OK) return null
            BufferedReader(InputStreamReader(conn.inputStream)).use { it.readText() }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Clears downloaded APKs from cache/updates.
     */
    fun purgeUpdateCache(context: Context) {
        // Deletes only files with an apk extension, in any letter case, directly inside
        // cache/updates. Other files and subdirectories are kept, and any failure is silently
        // ignored.
        try {
            val updatesDir = File(context.cacheDir, "updates")
            if (updatesDir.exists()) {
                updatesDir.listFiles()?.forEach { file ->
                    if (file.extension.equals("apk", ignoreCase = true)) {
                        file.delete()
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Streams the APK to device storage, reporting download progress, and triggers package installer.
     */
    suspend fun downloadAndInstallUpdate(
        context: Context,
        updateInfo: AppUpdateInfo,
        onProgress: (progress: Float, downloadedBytes: Long, totalBytes: Long) -> Unit
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // Errors are returned as Result.failure instead of thrown. Success means the installer,
        // the permission screen or the fallback was launched, not that installation finished.
        try {
            // Purge old conflicting updates
            purgeUpdateCache(context)

            val updatesDir = File(context.cacheDir, "updates")
            if (!updatesDir.exists()) {
                updatesDir.mkdirs()
            }

            val apkFile = File(updatesDir, updateInfo.apkFilename)
            // Comparing canonical paths rejects filenames that escape the updates directory; for
            // example "../x.apk" resolves outside it and fails. The appended separator stops a
            // sibling directory such as "updates2" from passing the prefix test.
            val canonicalDirPath = updatesDir.canonicalPath + File.separator
            if (!apkFile.canonicalPath.startsWith(canonicalDirPath)) {
                return@withContext Result.failure(IOException("Invalid APK filename: ${updateInfo.apkFilename}"))
            }
            val url = URL(updateInfo.getFullDownloadUrl())
            val conn = url.openConnection() as HttpURLConnection
            // The download allows 10 s to connect and 45 s of read inactivity, which is longer
            // than the metadata fetches.
            conn.connectTimeout = 10_000
            conn.readTimeout = 45_000
            conn.requestMethod = "GET"
            conn.setRequestProperty("Accept", "application/vnd.android.package-archive, */*")
            conn.connect()

            // Any 2xx status is accepted here, unlike fetchUrl's strict 200.
            if (conn.responseCode !in 200..299) {
                return@withContext Result.failure(IOException("Server returned HTTP ${conn.responseCode}"))
            }

            // Uses Content-Length when the server sends a positive one, else the size from the
            // metadata. If both are unknown, totalBytes is 0 and progress stays at 0f.
            val totalBytes = if (conn.contentLengthLong > 0) conn.contentLengthLong else updateInfo.fileSizeBytes
            var downloaded = 0L

            conn.inputStream.use { input ->
                FileOutputStream(apkFile).use { output ->
                    val buffer = ByteArray(32 * 1024) // 32KB buffer
                    var bytesRead: Int
                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                        downloaded += bytesRead
                        
                        // Report progress back to caller on main thread
                        val prog = if (totalBytes > 0) (downloaded.toFloat() / totalBytes).coerceIn(0f, 1f) else 0f
                        // For example, 16384 of 65536 bytes reports 0.25, and coerceIn caps the
                        // value at 1 if the server sends more than advertised. Switching to Main
                        // for each chunk of up to 32 KB means the loop waits until the callback
                        // has run.
                        withContext(Dispatchers.Main) {
                            onProgress(prog, downloaded, totalBytes)
                        }
                    }
                    output.flush()
                }
            }

            // Guards against a 2xx response that delivered no body.
            if (!apkFile.exists() || apkFile.length() == 0L) {
                return@withContext Result.failure(IOException("Downloaded APK file is empty"))
            }

            // Completed download, trigger package installer intent
            withContext(Dispatchers.Main) {
                // The installer is started on the main thread, and triggerPackageInstaller handles
                // its own failures, so success is still returned when it falls back.
                triggerPackageInstaller(context, apkFile, updateInfo)
            }

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Fires Android's PackageInstaller intent with FileProvider authority.
     */
    fun triggerPackageInstaller(context: Context, apkFile: File, updateInfo: AppUpdateInfo) {
        try {
            // The authority must match a FileProvider declared as packageName + ".fileprovider".
            // getUriForFile throws if the file lies outside that provider's configured paths,
            // which leads to the catch fallback.
            val authority = "${context.packageName}.fileprovider"
            val contentUri = FileProvider.getUriForFile(context, authority, apkFile)

            // Check install permission (REQUEST_INSTALL_PACKAGES)
            if (!context.packageManager.canRequestPackageInstalls()) {
                val manageIntent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:${context.packageName}")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(manageIntent)
                return
            }

            // Standard Android install action
            val installIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(contentUri, "application/vnd.android.package-archive")
                // The read grant lets the installer open the content URI, and NEW_TASK is needed
                // because the context may not be an Activity.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(installIntent)
        } catch (e: Exception) {
            // Fallback to launchDownloadOrInstall if native Intents fail
            launchDownloadOrInstall(context, updateInfo)
        }
    }

    /**
     * Opens the target download link in the system browser and triggers DownloadManager.
     */
    fun launchDownloadOrInstall(context: Context, updateInfo: AppUpdateInfo) {
        // Both steps run, a DownloadManager download into public Downloads and opening the URL in
        // a viewer, so the file may be fetched twice. Every exception is ignored.
        try {
            val downloadUrl = updateInfo.getFullDownloadUrl()
            val uri = Uri.parse(downloadUrl)

            // 1. Use Android's native download manager for a background download
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
            if (downloadManager != null) {
                val request = DownloadManager.Request(uri)
                request.setTitle(updateInfo.appName + "" + updateInfo.latestVersion)
                request.setDescription("Downloading update from SBX Hub (${updateInfo.apkFilename})")
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // The file is saved in the public Downloads folder under the metadata filename,
                // not in the app cache used by downloadAndInstallUpdate.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, updateInfo.apkFilename)
                request.setMimeType("application/vnd.android.package-archive")
                
                // If the download service is unavailable, this step is skipped and only the viewer
                // intent below runs.
                downloadManager.enqueue(request)
            }

            // 2. Launch Browser or native intent to directly open download as fallback or manual install
            val browserIntent = Intent(Intent.ACTION_VIEW, uri).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(browserIntent)

        } catch (e: Exception) {
        }
    }
}
