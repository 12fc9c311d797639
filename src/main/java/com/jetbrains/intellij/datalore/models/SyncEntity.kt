/*
 * Keeps a git history of the project root for one workbook, with the repository metadata stored in
 * a directory under the workbook directory named by the workbook's syncId. createEntity makes that
 * directory, opens a repository there or else initialises one with the project root as its work
 * tree, and only then builds an instance. applyAllFiles and applyChanges stage project files and
 * deletions and commit them. headHash and getDiff read the result, and the diff runs from the hash
 * stored in WorkbookInfo to the current HEAD.
 */
package com.jetbrains.intellij.datalore.models

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.intellij.datalore.services.ProjectService
import com.jetbrains.intellij.datalore.util.getHeadIterator
import com.jetbrains.intellij.datalore.util.getTreeIterator
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.nio.file.Paths
import org.eclipse.jgit.api.AddCommand
import org.eclipse.jgit.api.Git
import org.eclipse.jgit.api.RmCommand
import org.eclipse.jgit.api.errors.GitAPIException

/**
 * Manages entity to synchronize with workbook.
 */
class SyncEntity private constructor(
    myProject: Project,
    private val myInfo: WorkbookInfo,
    private val myGit: Git
) {
    private val myProjectService: ProjectService = ProjectService.getInstance(myProject)

    companion object {
        private val LOG: Logger = Logger.getInstance(SyncEntity::class.java)

        // Returns null when the sync directory cannot be made or the repository can neither be
        // opened nor initialised.
        fun createEntity(project: Project, info: WorkbookInfo): SyncEntity? {
            val projectService = ProjectService.getInstance(project)
            val directoryToSync = Paths.get(projectService.rootPath).toFile()
            val syncEntityDirectory = getSyncEntityDirectory(project, info) ?: return null

            return createOrOpenGitRepo(directoryToSync, syncEntityDirectory)?.let {
                SyncEntity(project, info, it)
            }
        }

        private fun getSyncEntityDirectory(project: Project, info: WorkbookInfo): File? {
            val projectService = ProjectService.getInstance(project)
            // A syncId such as r/f resolves to nested directories r and f, and mkdirs creates
            // both; its result is ignored because the existence check below decides.
            val directory = projectService.workbookDirectoryPath.resolve(info.syncId).toFile()
            directory.mkdirs()

            return if (directory.exists() && directory.isDirectory) {
                directory
            } else {
                LOG.error("Could not create sync directory: $directory")
                null
            }
        }

        private fun createOrOpenGitRepo(repoDir: File, gitDir: File): Git? {
            // Opening first reuses an existing history; init runs only when opening throws
            // IOException.
            return openGitRepository(gitDir) ?: createGitRepository(repoDir, gitDir)
        }

        private fun createGitRepository(repoDir: File, gitDir: File): Git? {
            return try {
                // An existing .git file would be overwritten by init, so keep its content
                val gitFile = repoDir.resolve(".git")
                // Only a plain .git file is saved; a .git directory in the project root is left
                // untouched.
                val gitFileContent = if (gitFile.exists() && !gitFile.isDirectory) {
                    gitFile.readText()
                } else {
                    null
                }

                val git = Git
                    .init()
                    .setDirectory(repoDir)
                    .setGitDir(gitDir)
                    .call()

                // Puts the project's earlier .git file back, or deletes a .git file that init left
                // where there was none before.
                if (gitFileContent != null) {
                    gitFile.writeText(gitFileContent)
                } else if (gitFile.exists() && !gitFile.isDirectory) {
                    gitFile.delete()
                }

                git
            } catch (e: GitAPIException) {
                LOG.error("Could not create git repo: " + e.message)
                null
            }
        }

        private fun openGitRepository(gitDir: File): Git? {
            return try {
                Git.open(gitDir)
            } catch (e: IOException) {
                null
            }
        }
    }

    fun applyAllFiles(): Boolean {
        return try {
            // When the project has no files the add step is skipped, but the commit still runs.
            createAddCommand()?.call()
            myGit.commit().setMessage("created").call()

            true
        } catch (e: GitAPIException) {
            LOG.error("Could not apply files: " + e.message)
            false
        }
    }

    fun applyChanges(): Boolean {
        return try {
            val addCommand = createAddCommand()
            // Both commands are built before either runs, so the removal list comes from a status
            // read before anything new is staged.
            val rmCommand = createRmCommand()

            // A commit is made only when there is something to add or remove, so an empty project
            // gives no new commit.
            if (addCommand != null || rmCommand != null) {
                addCommand?.call()
                rmCommand?.call()
                myGit.commit().setMessage("changes applied").call()
            }

            true
        } catch (e: GitAPIException) {
            LOG.error("Could not apply changes and create git commit: " + e.message)
            false
        }
    }

    val headHash: String?
        get() {
            return try {
                // Resolves to null before the first commit; otherwise gives the commit id as a hex
                // string.
                myGit.repository.resolve("HEAD")?.name
            } catch (e: GitAPIException) {
                LOG.error("Error while getting HEAD for repository " + myInfo.syncId + ": " + e.message)
                null
            }
        }

    fun getDiff(): String? {
        return try {
            val os = ByteArrayOutputStream()
            val diffCommand = myGit.diff()
            val oldHash = myInfo.headHash

            // Without a stored hash no trees are set, and the diff command runs with its defaults.
            if (oldHash != null) {
                diffCommand
                    .setOldTree(myGit.getTreeIterator(oldHash))
                    .setNewTree(myGit.getHeadIterator())
            }

            diffCommand
                .setOutputStream(os)
                .call()

            // The bytes are decoded with the platform default charset.
            os.toString()
        } catch (e: GitAPIException) {
            LOG.warn("Could not get diff: " + e.message)
            null
        }
    }

    private fun getAddedFiles(): Collection<String> {
        // Project files with no relative path are dropped rather than failing the add.
        return myProjectService.projectFiles.mapNotNull { myProjectService.getRelativePath(it) }
    }

    private fun getRemovedFiles(): Collection<String> {
        val status = myGit.status().call()
        // Missing are tracked files gone from disk; removed are files staged for removal; both go
        // to git rm.
        return status.missing + status.removed
    }

    private fun createAddCommand(): AddCommand? {
        val addCommand = myGit.add()

        val addedFiles = getAddedFiles()

        return if (addedFiles.isEmpty()) {
            null
        } else {
            addedFiles.forEach {
                addCommand.addFilepattern(it)
            }
            addCommand
        }
    }

    private fun createRmCommand(): RmCommand? {
        val rmCommand = myGit.rm()

        val removedFiles = getRemovedFiles()

        return if (removedFiles.isEmpty()) {
            null
        } else {
            removedFiles.forEach {
                rmCommand.addFilepattern(it)
            }
            rmCommand
        }
    }
}
