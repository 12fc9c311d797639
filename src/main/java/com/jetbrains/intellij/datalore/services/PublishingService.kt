/*
 * Per project, keeps a persisted map from notebook file path to the published notebook's id, owner
 * and visibility, and wraps each service call on one notebook. Each call reads the publishing
 * token from AuthService and returns null or throws when the token or mapping is missing. It runs
 * through locked, so isLocked reports the notebook as busy, and refreshes the mapping from the
 * response where the call returns metadata.
 */
package com.jetbrains.intellij.datalore.services

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.PersistentStateComponentWithModificationTracker
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.intellij.datalore.DATALORE_STORAGE_FILE
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.api.DataloreViewController
import com.jetbrains.intellij.datalore.api.DataloreViewRequests
import com.jetbrains.intellij.datalore.api.InvalidTokenException
import com.jetbrains.intellij.datalore.api.NotExistingNotebookException
import com.jetbrains.intellij.datalore.models.DatalorePublishingContext
import com.jetbrains.intellij.datalore.models.DatalorePublishingNotebookMeta
import com.jetbrains.intellij.datalore.models.DatalorePublishingWorkbookResponse
import com.jetbrains.intellij.datalore.models.DataloreUpdatePrivacyContext
import com.jetbrains.intellij.datalore.models.DataloreUpdatePublishingContext
import com.jetbrains.intellij.datalore.util.FAIL_ICON
import com.jetbrains.intellij.datalore.util.NotificationUtil
import org.apache.http.client.HttpClient
import java.util.concurrent.ConcurrentHashMap

/**
 * Maps the project's notebooks, by path, to what the publishing service knows of them, and makes
 * the calls on one notebook, which stays locked while a call is under way.
 */
@State(name = "DatalorePublishingService", storages = [Storage(DATALORE_STORAGE_FILE)])
class PublishingService private constructor(private val myProject: Project) : PersistentStateComponentWithModificationTracker<PublishingService.PublishingState> {

    /**
     * Replaced whole by loadState, like AuthService's state.
     */
    private var myState = PublishingState()

    /**
     * Paths of notebooks with a call under way; a concurrent set, as calls run on background
     * threads.
     */
    private val myLockedNotebooks: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private val myAuthService = AuthService.getInstance()

    class PublishedNotebookState : BaseState() {
        var notebookId by string()
        var owner by string()
        var public by property(false)

        // Built from the stored id on each read.
        val link: String
            get() = DataloreViewRequests.getPublishedNotebookUrl(notebookId ?: "")
    }

    class PublishingState : BaseState() {
        var notebooks by map<String, PublishedNotebookState>()
    }

    override fun getState(): PublishingState? = myState

    override fun loadState(state: PublishingState) {
        myState = state
    }

    override fun getStateModificationCount(): Long = myState.modificationCount

    /**
     * Keyed by the file's path, so a moved or renamed file finds no entry.
     */
    fun getNotebookState(file: VirtualFile): PublishedNotebookState? = myState.notebooks[file.path]

    /**
     * True for any mapping, whoever owns it; isUploadedForOwner also needs the owner to match the
     * signed-in owner.
     */
    fun isUploadedBySomeone(file: VirtualFile): Boolean = getNotebookState(file) != null

    fun isUploadedForOwner(file: VirtualFile): Boolean {
        val owner = getNotebookState(file)?.owner
        // Example: owner "a" with signed-in owner "a" gives true; with no confirmed owner (null)
        // it gives false even though an owner is stored.
        return owner != null && owner == myAuthService.publishingOwnerId
    }

    fun isLocked(file: VirtualFile): Boolean = myLockedNotebooks.contains(file.path)

    fun updateNotebookMapping(file: VirtualFile, meta: DatalorePublishingNotebookMeta) {
        val state = PublishedNotebookState()
        state.notebookId = meta.notebookId
        state.owner = meta.owner
        state.public = meta.public
        // A fresh map is assigned rather than the current one changed, so the property setter
        // records the change; an existing entry for the path is replaced.
        myState.notebooks = myState.notebooks.plus(file.path to state).toMutableMap()
    }

    fun callUpload(file: VirtualFile, public: Boolean, client: HttpClient): DatalorePublishingWorkbookResponse? {
        val token = myAuthService.getPublishingToken() ?: return null
        // Unlike callUpdate, the mapping is not written here.
        return locked(file) {
            DataloreViewController.callUpload(DatalorePublishingContext(file, token, public), client)
                ?.let { DatalorePublishingWorkbookResponse.fromString(it) }
        }
    }

    fun callUpdate(file: VirtualFile, client: HttpClient): DatalorePublishingWorkbookResponse? {
        val token = myAuthService.getPublishingToken() ?: return null
        // Null without a mapping: only a notebook already uploaded can be updated.
        val state = getNotebookState(file) ?: return null
        return locked(file) {
            // The stored visibility is sent along, and the mapping is then rebuilt from the
            // response's metadata.
            DataloreViewController.callUpdate(DataloreUpdatePublishingContext(file, token, state.notebookId ?: "", state.public), client)
                ?.let { DatalorePublishingWorkbookResponse.fromString(it) }
                ?.also { updateNotebookMapping(file, it.notebookMeta) }
        }
    }

    /**
     * Null on failure; a deleted notebook or a refused token throws the controller's exception.
     */
    fun fetchAndUpdateNotebookStatus(file: VirtualFile, client: HttpClient): DatalorePublishingNotebookMeta? {
        val token = myAuthService.getPublishingToken() ?: return null
        val state = getNotebookState(file) ?: return null
        return locked(file) {
            // A null response leaves the mapping as it was.
            DataloreViewController.callGetMeta(state.notebookId ?: "", token, client)
                ?.let { DatalorePublishingNotebookMeta.fromString(it) }
                ?.also { updateNotebookMapping(file, it) }
        }
    }

    fun callUpdatePrivacy(file: VirtualFile, public: Boolean, client: HttpClient) {
        // Throws rather than returning null, so the share dialog's catches handle a missing token
        // or mapping like the service's refusals.
        val token = myAuthService.getPublishingToken() ?: throw InvalidTokenException()
        val state = getNotebookState(file) ?: throw NotExistingNotebookException()
        locked(file) {
            DataloreViewController.callUpdatePrivacy(DataloreUpdatePrivacyContext(state.notebookId ?: "", public, token), client)
        }
        // Only reached when the call did not throw, so the local flag changes after the service
        // accepted the change.
        state.public = public
    }

    fun fireNotebookDeletedNotification(file: VirtualFile, title: String) {
        // The entry goes before the notification, so the notebook reads as not uploaded from then
        // on.
        myState.notebooks = myState.notebooks.minus(file.path).toMutableMap()
        Notification(
            NotificationUtil.DATALORE_NOTIFICATION_GROUP.displayId, FAIL_ICON, title, null,
            DataloreBundle.message("datalore.publishing.notification.deleted.description"),
            NotificationType.ERROR, null
        ).notify(myProject)
    }

    private fun <T> locked(file: VirtualFile, call: () -> T): T {
        // The path stays in the set from before the call until after it returns or throws, because
        // removal is in finally.
        myLockedNotebooks.add(file.path)
        try {
            return call()
        } finally {
            myLockedNotebooks.remove(file.path)
        }
    }

    companion object {
        private val LOG = Logger.getInstance(PublishingService::class.java)

        @JvmStatic
        fun getInstance(project: Project): PublishingService = ServiceManager.getService(project, PublishingService::class.java)
    }
}
