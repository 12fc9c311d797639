/*
 * Holds two sign-ins in one persisted AuthState: the workbook service's email and token, and the
 * publishing token with the owner id it was confirmed for. A publishing session counts as signed
 * in only once validatePublishingToken has stored an owner for the current token; any change of
 * token clears that owner. The state object is swapped whole on load, and its modification count
 * tells the platform when to save.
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
import com.jetbrains.intellij.datalore.DATALORE_STORAGE_FILE
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.api.DataloreController
import com.jetbrains.intellij.datalore.api.DataloreViewController
import com.jetbrains.intellij.datalore.models.DataloreApiTokenResponse
import com.jetbrains.intellij.datalore.models.DatalorePublishingTokenResponse
import com.jetbrains.intellij.datalore.util.FAIL_ICON
import com.jetbrains.intellij.datalore.util.NotificationUtil
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration
import org.apache.http.client.HttpClient
import java.util.TimerTask

/**
 * Keeps the workbook service's token and email, and the publishing service's token with the owner
 * it was confirmed for.
 */
@State(name = "DataloreAuthService", storages = [Storage(DATALORE_STORAGE_FILE)])
class AuthService private constructor() : PersistentStateComponentWithModificationTracker<AuthService.AuthState> {

    /**
     * Replaced, not copied into, by loadState, so a reference kept to an old AuthState goes stale.
     */
    private var myState = AuthState()

    class AuthState : BaseState() {
        var email by string()
        var token by string()
        var publishingToken by string()
        var publishingOwnerId by string()
    }

    override fun getState(): AuthState? = myState

    override fun loadState(state: AuthState) {
        myState = state
    }

    /**
     * Counts changes to AuthState's properties, so the platform saves only after one.
     */
    override fun getStateModificationCount(): Long = myState.modificationCount

    var email: String?
        get() = myState.email
        set(value) {
            myState.email = value
        }

    val token: String?
        get() = myState.token

    /**
     * Depends only on the token; logOut clears the token and leaves the email.
     */
    val isLoggedIn: Boolean
        get() = token != null

    /**
     * The poll of the sign-in wait; replaced by each wait, cancelled when the wait ends.
     */
    var timerTask: TimerTask = object : TimerTask() {
        // Does nothing, so cancel() works before any wait has installed a real poll.
        override fun run() {}
    }

    fun logIn(email: String): Boolean {
        // False when the call gives no response or the parsed response carries no token; the
        // stored email and token are then unchanged.
        val response = DataloreController.callApiToken(email) ?: return false
        // Non-strict parsing lets the response carry keys the model does not declare.
        val token = Json(JsonConfiguration.Stable.copy(strictMode = false))
            .parse(DataloreApiTokenResponse.serializer(), response).token ?: return false
        myState.email = email
        myState.token = token
        return true
    }

    fun logOut() {
        myState.token = null
    }

    fun getPublishingToken(): String? = myState.publishingToken

    /**
     * An empty token means none. A new token drops the owner until its status is validated.
     */
    fun setPublishingToken(token: String?) {
        // Example: "" and null both store null; setting the current token again keeps its owner,
        // while any other value clears it.
        val newToken = if (token.isNullOrEmpty()) null else token
        if (newToken != myState.publishingToken) {
            myState.publishingToken = newToken
            myState.publishingOwnerId = null
        }
    }

    fun hasPublishingToken(): Boolean = getPublishingToken() != null

    val publishingOwnerId: String?
        get() = myState.publishingOwnerId

    /**
     * Both parts are needed: a token alone is still waiting for confirmation.
     */
    fun isPublishedSignedIn(): Boolean = hasPublishingToken() && publishingOwnerId != null

    fun receivePublishingToken(client: HttpClient): DatalorePublishingTokenResponse? {
        val response = DataloreViewController.callGetToken(client) ?: return null
        // Stores the returned value as the new token, which drops the owner.
        return DatalorePublishingTokenResponse.fromString(response).also { setPublishingToken(it.value) }
    }

    /**
     * Null when there is no token or the service gives no status for it; a token that was never
     * confirmed is then dropped, so that the next sign-in asks for a new one.
     */
    fun validatePublishingToken(client: HttpClient): DatalorePublishingTokenResponse? {
        val token = getPublishingToken() ?: return null
        val response = DataloreViewController.callGetTokenStatus(token, client)
        if (response == null) {
            if (publishingOwnerId == null) setPublishingToken(null)
            return null
        }
        return DatalorePublishingTokenResponse.fromString(response).also {
            // The token is compared again because the stored one may change during the call, for
            // example by a sign-out; the owner is then not attached to a token it was not checked
            // for.
            if (it.isValidated() && token == getPublishingToken()) {
                myState.publishingOwnerId = it.ownerId
            }
        }
    }

    fun fireInvalidTokenNotification(project: Project) {
        // Dropping the token also drops the owner, so the user must sign in again.
        setPublishingToken(null)
        Notification(
            NotificationUtil.DATALORE_NOTIFICATION_GROUP.displayId, FAIL_ICON,
            DataloreBundle.message("datalore.publishing.notification.invalid_token.title"), null,
            DataloreBundle.message("datalore.publishing.notification.invalid_token.description"),
            NotificationType.ERROR, null
        ).notify(project)
    }

    companion object {
        private val LOG = Logger.getInstance(AuthService::class.java)

        @JvmStatic
        fun getInstance(): AuthService = ServiceManager.getService(AuthService::class.java)
    }
}
