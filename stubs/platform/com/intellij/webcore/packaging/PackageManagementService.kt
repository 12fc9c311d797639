// Stand-in for the IDE platform's PackageManagementService: lists what pip reports installed for one Python interpreter.
package com.intellij.webcore.packaging

import com.intellij.openapi.projectRoots.Sdk
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration
import java.io.IOException

class PackageManagementService(private val mySdk: Sdk) {
    /** Runs `<interpreter> -m pip list --format=json`; IOException when that fails. */
    val installedPackages: List<InstalledPackage>
        @Throws(IOException::class)
        get() {
            // Each read starts a new pip process and keeps no cache, whereas the platform class
            // leaves this getter abstract for subclasses.
            val process = ProcessBuilder(mySdk.homePath, "-m", "pip", "list", "--format=json", "--disable-pip-version-check")
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start()
            val output = process.inputStream.bufferedReader().use { it.readText() }
            val exitCode = process.waitFor()
            if (exitCode != 0) throw IOException("pip list exited with code $exitCode for ${mySdk.homePath}")
            try {
                return Json(JsonConfiguration.Stable).parseJson(output).jsonArray.map {
                    val item = it.jsonObject
                    InstalledPackage(item.getPrimitive("name").content, item.getPrimitive("version").content)
                }
            } catch (e: RuntimeException) {
                throw IOException("Cannot read the output of pip list: ${e.message}", e)
            }
        }
}
