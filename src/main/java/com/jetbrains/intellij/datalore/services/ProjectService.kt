/*
 * Answers project questions for workbook handling by asking the IDE's project, module and
 * file-index services on every access, and holds no state other than the project. Files are
 * gathered by walking every module content root recursively. base64Map then encodes the bytes of
 * each readable file and keys them by the path that getRelativePath gives relative to the file's
 * content root. createProjectMeta uses the same relative-path lookup for the Python source roots.
 * Static helpers read a file as UTF-8 text and write open editor documents to disk.
 */
package com.jetbrains.intellij.datalore.services

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.intellij.psi.search.FileTypeIndex
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.python.psi.PyUtil
import org.apache.commons.io.IOUtils
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Base64
import java.util.LinkedHashMap

/**
 * Provides an interface to project specific information that is needed when working with
 * Datalore workbooks.
 */
class ProjectService private constructor(private val myProject: Project) {

    /**
     * For example, a root path of /work/proj gives /work/proj/.datalore.
     */
    val workbookDirectoryPath: Path
        get() = Paths.get(this.rootPath, ".datalore").toAbsolutePath()

    val projectSdk: Sdk?
        get() = ProjectRootManager.getInstance(myProject).projectSdk

    val projectFiles: Collection<VirtualFile>
        get() = filterProjectFiles { file -> !isIgnoredFile(myProject, file) }

    val base64Map: Map<String, String>
        get() {
            // LinkedHashMap keeps the order in which files were visited. If two content roots
            // yield the same relative path, the later file replaces the earlier entry.
            val result = LinkedHashMap<String, String>()
            // A file is left out when its content cannot be read or when it lies under no content
            // root.
            projectFiles.forEach{ file ->
                getBase64Content(file)?. let { content ->
                    getRelativePath(file)?. let {
                        result[it] = content
                    }
                }
            }
            return result
        }

    fun getRelativePath(file: VirtualFile): String? {
        val contentRootForFile = ProjectFileIndex.SERVICE.getInstance(myProject).getContentRootForFile(file)
        // Returns null for files outside every content root. For example, root /work/proj and file
        // /work/proj/src/a.py give src/a.py.
        return contentRootForFile?. let { VfsUtilCore.getRelativePath(file, it) }
    }

    val rootPath: String
        get() = myProject.baseDir.path

    // Source roots joined with ':' and encoded as Base64
    fun createProjectMeta(): String {
        // For example, source roots src and lib become src:lib before encoding. Roots that lie
        // outside every content root have already been dropped.
        val sourcePaths = relativeSourcePaths.joinToString(":")
        return Base64.getEncoder().encodeToString(sourcePaths.toByteArray())
    }

    fun containsIPythonNotebookFiles(): Boolean =
            FileTypeIndex.containsFileOfType(iPythonNotebookFileType, GlobalSearchScope.projectScope(myProject))

    val iPythonNotebookFiles: Collection<VirtualFile>
        get() = FileTypeIndex.getFiles(iPythonNotebookFileType, GlobalSearchScope.projectScope(myProject))

    private val iPythonNotebookFileType: FileType
        get() = FileTypeManager.getInstance().getFileTypeByExtension("ipynb")

    private fun filesToVisit(): Collection<VirtualFile> =
            ModuleManager.getInstance(myProject).modules.flatMapTo(mutableListOf<VirtualFile>()) {
                module -> ModuleRootManager.getInstance(module).contentRoots.asIterable()
            }

    private fun filterProjectFiles(shouldInclude: (VirtualFile) -> Boolean): Collection<VirtualFile> {
        val result = mutableListOf<VirtualFile>()
        for (file in filesToVisit()) {
            VfsUtilCore.visitChildrenRecursively(file, object : VirtualFileVisitor<Void>() {
                // Returning true always continues into children. The filter only decides what is
                // added, so files inside an excluded directory are still visited and checked one
                // by one.
                override fun visitFile(file: VirtualFile): Boolean {
                    if (shouldInclude(file)) {
                        result.add(file)
                    }
                    return true
                }
            })
        }

        return result
    }

    private fun getBase64Content(file: VirtualFile): String? {
        try {
            // The whole file is read into memory. The use block closes the stream even when
            // reading fails.
            return Base64.getEncoder().encodeToString(file.inputStream.use { IOUtils.toByteArray(it) })
        } catch (e: IOException) {
            LOG.error("Could not encode file ${file.name}: ${e.message}")
        }
        return null
    }

    private val relativeSourcePaths: Collection<String>
        get() =
            ModuleManager.getInstance(myProject).modules.flatMapTo(mutableListOf<String>()) { module ->
                PyUtil.getSourceRoots(module).mapNotNull { getRelativePath(it) }
            }

    companion object {
        private val LOG = Logger.getInstance(ProjectService::class.java)

        fun getInstance(project: Project): ProjectService = ServiceManager.getService(project, ProjectService::class.java)

        fun getFileContent(file: VirtualFile): String? {
            try {
                // The bytes are always decoded as UTF-8, whatever charset the file itself
                // declares.
                return String(file.contentsToByteArray(), StandardCharsets.UTF_8)
            } catch (e: IOException) {
                LOG.error("Couldn't read file ${file.name}: ${e.message}")
                return null
            }

        }

        fun saveAllFiles() {
            // Writes unsaved editor changes to disk, so later reads of file contents see the
            // latest edits.
            FileDocumentManager.getInstance().saveAllDocuments()
        }
    }
}
