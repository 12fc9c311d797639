/*
 * Exercises publishing end to end against the local service on `port`: signing in through token
 * confirmation, uploading and updating a notebook, opening and copying its link, changing its
 * access rights and signing out. The helpers drive the shared AuthService and PublishingService.
 * signIn gets, confirms and validates a token. upload runs the upload action and returns the
 * stored notebook state. revoke, forgetOnService and makePublic change the service side so a test
 * can check how the actions react. Before each test the notebook file is written and the upload
 * dialog is turned off, so uploads go straight through unless a test turns the dialog back on.
 */
package com.jetbrains.intellij.datalore

import com.intellij.notebook.editor.BackedVirtualFile
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.intellij.datalore.api.DataloreViewRequests
import com.jetbrains.intellij.datalore.config.DataloreEndpointConfig
import com.jetbrains.intellij.datalore.config.PluginConfig
import com.jetbrains.intellij.datalore.models.DatalorePublishingNotebookMeta
import com.jetbrains.intellij.datalore.models.DatalorePublishingTokenResponse
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.services.PublishingService
import host.actionEvent
import host.performAction
import org.apache.http.impl.client.HttpClients
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import javax.swing.JCheckBox

class PublishingJobsTest : PluginTestCase() {
    /**
     * A getter, so the instance is looked up on each access instead of being captured once when
     * the test object is built.
     */
    private val myAuthService get() = AuthService.getInstance()

    private lateinit var myNotebook: VirtualFile

    /**
     * A getter, so it always resolves against the current `project`.
     */
    private val publishingService get() = PublishingService.getInstance(project)

    @Before
    fun notebook() {
        myNotebook = file("analysis.ipynb", notebookText)
        // With the dialog off, perform("Publishing.Upload") uploads without asking, which upload()
        // relies on; tests that check the dialogs set this back to true themselves.
        PluginConfig.getInstance().showUploadDialog = false
    }

    /** Confirms the stored token as the user's browser would. */
    private fun confirm() {
        // The service's token endpoint answers with a body that parses as
        // DatalorePublishingTokenResponse; its confirmation token is then fetched at the confirm
        // URL. The `!!` fails the test when the response carries no confirmation token.
        val status = get("http://localhost:$port/api/token?token=${myAuthService.getPublishingToken()}").second
        get(DataloreViewRequests.getConfirmTokenUrl(DatalorePublishingTokenResponse.fromString(status).confirmationToken!!).toString())
    }

    private fun signIn() {
        // The same client is used to request the token and later to validate it, and `use` closes
        // it afterwards.
        HttpClients.createDefault().use { client ->
            myAuthService.receivePublishingToken(client)
            confirm()
            // Runs after confirm(), so validation sees a token the service has already confirmed;
            // the assertion below fails the test if it was not accepted.
            myAuthService.validatePublishingToken(client)
        }
        assertTrue(myAuthService.isPublishedSignedIn())
    }

    private fun upload(): PublishingService.PublishedNotebookState {
        // Needs a signed-in user and the dialog turned off by the @Before method; otherwise a
        // dialog opens and no notification follows.
        perform("Publishing.Upload", myNotebook)
        notificationWith("is published")
        // Read only after the "is published" notification; `!!` fails the test when no state was
        // recorded for the notebook.
        return publishingService.getNotebookState(myNotebook)!!
    }

    /** A child of the registered Publishing.Context group, as the program reaches it. */
    private fun published(text: String): AnAction {
        val group = action("Publishing.Context") as ActionGroup
        // The children are computed for the notebook, so which entries exist depends on sign-in
        // and publish state; first{} throws NoSuchElementException when no child has the given
        // text.
        return group.getChildren(actionEvent(group, project, myNotebook)).first { it.templatePresentation.text == text }
    }

    /** Revokes the stored token on the service, as another sign-out would. */
    private fun revoke() {
        val connection = URL("http://localhost:$port/api/token?token=${myAuthService.getPublishingToken()}").openConnection() as HttpURLConnection
        connection.requestMethod = "DELETE"
        // Reading responseCode is what actually sends the DELETE request; the code itself is
        // discarded.
        connection.responseCode
    }

    /**
     * A new upload answers 403 on its link (see manageAccessRightsMakesTheNotebookPublic), so
     * tests call this before reading the published page.
     */
    private fun makePublic() = HttpClients.createDefault().use { publishingService.callUpdatePrivacy(myNotebook, true, it) }

    /**
     * Keeps the current owner but points the mapping at notebook id "gone", so the next action
     * finds no such notebook on the service; `!!` requires a signed-in owner.
     */
    private fun forgetOnService() = publishingService.updateNotebookMapping(
        myNotebook, DatalorePublishingNotebookMeta("gone", myAuthService.publishingOwnerId!!, false))

    @Test
    fun signInWaitsForTheBrowserThenGoesOnWithTheUpload() {
        // The dialog is turned on here so that, after sign-in, the flow reaches the Publish
        // Notebook dialog, which the test then cancels.
        PluginConfig.getInstance().showUploadDialog = true
        perform("Publishing.Upload", myNotebook)
        dialog("Sign In to Publishing").press("Continue in Browser")
        val waiting = notificationWith("Waiting for sign-in")
        assertEquals(listOf("Try again", "Cancel"), waiting.actions.map { it.templatePresentation.text })
        // Confirming the token is what ends the wait and leads to the "Signed in" notification.
        confirm()

        assertEquals("Signed in", nextNotification().title)
        assertTrue(waiting.isExpired)
        dialog("Publish Notebook").press("Cancel")
        assertTrue(myAuthService.isPublishedSignedIn())
        assertEquals(listOf("datalore.actions sign.in {result=success}"), logged())
        // The pause gives the flow time to upload if cancelling had not stopped it; a null state
        // afterwards shows nothing was published.
        Thread.sleep(1000)
        assertNull(publishingService.getNotebookState(myNotebook))
    }

    @Test
    fun cancelEndsTheSignInWait() {
        perform("Publishing.Upload", myNotebook)
        dialog("Sign In to Publishing").press("Continue in Browser")
        val waiting = notificationWith("Waiting for sign-in")
        // actions[1] is "Cancel", matching the action list asserted in the previous test.
        onEdt { performAction(waiting.actions[1], project, null) }

        assertEquals("Sign-in canceled", nextNotification().title)
        assertFalse(myAuthService.isPublishedSignedIn())
        assertEquals(listOf("datalore.actions sign.in {result=canceled}"), logged())
    }

    @Test
    fun signInReportsAServiceThatIsDown() {
        // ServerSocket(0) takes a free port from the OS and closes it on leaving `use`, so nothing
        // listens there and connections are refused.
        DataloreEndpointConfig.instance.publishingPort = ServerSocket(0).use { it.localPort }
        perform("Publishing.Upload", myNotebook)
        assertEquals("The publishing service could not be reached", notificationWith("Sign-in failed").content)
    }

    @Test
    fun uploadPublishesTheNotebookAndSwitchesToTheContextGroup() {
        signIn()
        PluginConfig.getInstance().showUploadDialog = true
        perform("Publishing.Upload", myNotebook)
        val dialog = dialog("Publish Notebook")
        // single() requires exactly one check box in the dialog; after the upload,
        // showUploadDialog is asserted false, so this box turns the dialog off for later uploads.
        onEdt { dialog.all(JCheckBox::class.java).single().doClick() }
        dialog.press("Upload")

        val done = notificationWith("analysis.ipynb is published")
        assertEquals(listOf("Manage access rights", "Copy link"), done.actions.map { it.templatePresentation.text })
        assertFalse(PluginConfig.getInstance().showUploadDialog)
        // Once the notebook is published, the upload action reports false for both flags while the
        // context group reports true for both.
        assertEquals("Publish Notebook false false", state("Publishing.Upload", myNotebook))
        assertEquals("Published Notebook true true", state("Publishing.Context", myNotebook))
        assertEquals(listOf("datalore.actions upload {result=success}"), logged())
        makePublic()
        // "# Title" is markdown from notebookText, so finding it shows the uploaded content is
        // served at the link.
        assertTrue(get(publishingService.getNotebookState(myNotebook)!!.link).second.contains("# Title"))
    }

    @Test
    fun updateSendsTheNewContent() {
        signIn()
        val state = upload()
        file("analysis.ipynb", notebookText.replace("Some text", "Edited text"))
        // The file was rewritten just above, so the page read after makePublic must show "Edited
        // text" instead of the original.
        perform(published("Update"), myNotebook)

        notificationWith("analysis.ipynb is updated")
        assertTrue(logged().contains("datalore.actions update {result=success}"))
        makePublic()
        assertTrue(get(state.link).second.contains("Edited text"))
    }

    @Test
    fun updateOfANotebookDeletedOnTheServiceDropsIt() {
        signIn()
        upload()
        // After this the local mapping names a notebook the service lacks, and the update is
        // expected to drop the mapping and bring back the upload action.
        forgetOnService()
        perform(published("Update"), myNotebook)

        notificationWith("no longer on the publishing service")
        assertNull(publishingService.getNotebookState(myNotebook))
        assertEquals("Publish Notebook true true", state("Publishing.Upload", myNotebook))
    }

    @Test
    fun updateWithARefusedTokenAsksToSignInAgain() {
        signIn()
        upload()
        // The token is refused from here on, so the update must clear the stored token.
        revoke()
        perform(published("Update"), myNotebook)

        notificationWith("Publishing sign-in is no longer valid")
        assertFalse(myAuthService.hasPublishingToken())
    }

    @Test
    fun uploadWithARefusedTokenOrAServiceThatIsDownIsReported() {
        signIn()
        PluginConfig.getInstance().showUploadDialog = true
        perform("Publishing.Upload", myNotebook)
        var dialog = dialog("Publish Notebook")
        // Revoked while the dialog is open, so the refusal only shows when Upload is pressed.
        revoke()
        dialog.press("Upload")
        notificationWith("Publishing sign-in is no longer valid")
        assertFalse(myAuthService.hasPublishingToken())

        signIn()
        perform("Publishing.Upload", myNotebook)
        dialog = dialog("Publish Notebook")
        // The second half moves the port to one with no listener, so pressing Upload fails on the
        // connection rather than on the token.
        DataloreEndpointConfig.instance.publishingPort = ServerSocket(0).use { it.localPort }
        dialog.press("Upload")
        assertEquals("The upload failed", notificationWith("Could not publish analysis.ipynb").content)
        assertTrue(logged().contains("datalore.actions upload {result=error}"))
        // A failed upload leaves no stored state for the notebook.
        assertNull(publishingService.getNotebookState(myNotebook))
    }

    @Test
    fun openLinkBrowsesToThePublishedNotebook() {
        signIn()
        val state = upload()
        val printed = printed { onEdt { performAction(published("Open Link"), project, myNotebook) } }
        // The browse request is observed through printed output; the expected URL is the service's
        // notebook page built from the stored notebookId.
        assertTrue(printed.contains("browse: http://localhost:$port/notebook/${state.notebookId}"))
    }

    @Test
    fun copyLinkFromTheNotificationOrTheMenuPutsTheLinkOnTheClipboard() {
        signIn()
        perform("Publishing.Upload", myNotebook)
        val done = notificationWith("is published")
        val clipboard = Toolkit.getDefaultToolkit().systemClipboard
        // done.actions[1] is "Copy link", as the upload test asserts; both routes must give the
        // same clipboard result.
        for (copy in listOf(done.actions[1], published("Copy Link"))) {
            // The clipboard is emptied before each round, so the second assertion cannot pass on a
            // value left by the first round.
            clipboard.setContents(StringSelection(""), null)
            perform(copy, myNotebook)
            assertEquals("Link copied to the clipboard", nextNotification().content)
            assertEquals(publishingService.getNotebookState(myNotebook)!!.link, clipboard.getData(DataFlavor.stringFlavor))
        }
    }

    @Test
    fun manageAccessRightsMakesTheNotebookPublic() {
        signIn()
        val state = upload()
        // A 403 on a fresh upload shows notebooks start private.
        assertEquals(403, get(state.link).first)
        perform(published("Manage Access Rights"), myNotebook)
        val dialog = dialog("Access Rights of analysis.ipynb")
        onEdt { dialog.all(JCheckBox::class.java).single().doClick() }
        dialog.press("OK")

        notificationWith("are changed")
        assertTrue(get(state.link).second.contains("# Title"))
    }

    @Test
    fun manageAccessRightsFromTheNotificationSignedOutOrOfADeletedNotebook() {
        signIn()
        perform("Publishing.Upload", myNotebook)
        val done = notificationWith("is published")
        // done.actions[0] is "Manage access rights".
        perform(done.actions[0])
        val dialog = dialog("Access Rights of analysis.ipynb")
        val public = dialog.all(JCheckBox::class.java).single()
        assertFalse(onEdt { public.isSelected })
        perform("Publishing.SignOut")
        assertEquals("Signed out of publishing", nextNotification().content)
        // The dialog stays open across sign-out, so pressing OK sends the privacy change without a
        // valid token and must report that sign-in is no longer valid.
        onEdt { public.doClick() }
        dialog.press("OK")
        assertEquals("Publishing sign-in is no longer valid", nextNotification().title)

        signIn()
        forgetOnService()
        perform(published("Manage Access Rights"), myNotebook)
        notificationWith("no longer on the publishing service")
        assertNull(publishingService.getNotebookState(myNotebook))
    }

    @Test
    fun signOutRevokesTheTokenAndOffersSignInAgain() {
        signIn()
        upload()
        val token = myAuthService.getPublishingToken()
        perform("Publishing.SignOut")

        assertEquals("Signed out of publishing", nextNotification().content)
        // The notification can come before the service drops the token, so the test polls until
        // the old token gets 403.
        waitFor("the service to refuse the old token") { get("http://localhost:$port/api/token?token=$token").first == 403 }
        assertEquals("Sign Out of Publishing false false", state("Publishing.SignOut"))
        val group = action("Publishing.Context") as ActionGroup
        // Signed out, the context group's first child becomes the sign-in entry.
        assertEquals("Sign In to Publishing", group.getChildren(actionEvent(group, project, myNotebook))[0].templatePresentation.text)
    }

    @Test
    fun uploadActionOrContextGroupShowsByWhoUploadedTheNotebook() {
        val script = file("main.py", "print(1)\n")
        // A file backed by the notebook must get the same context group as the notebook itself.
        val backed = object : VirtualFile(File(temp.root, "analysis.view")), BackedVirtualFile {
            override fun getOriginFile(): VirtualFile = myNotebook
        }
        // Reduces each action's state string to its last flag, which this test treats as whether
        // the action is shown.
        fun shown() = listOf("Publishing.Upload", "Publishing.Context").map { state(it, myNotebook).endsWith("true") }

        assertEquals(listOf(true, false), shown())
        signIn()
        upload()
        assertEquals(listOf(false, true), shown())
        assertEquals("Published Notebook true true", state("Publishing.Context", backed))
        assertEquals("Published Notebook false false", state("Publishing.Context", script))
        // A mapping owned by someone else counts as not uploaded by this user, so the upload
        // action shows again.
        publishingService.updateNotebookMapping(myNotebook, DatalorePublishingNotebookMeta("other", "someone else", false))
        assertEquals(listOf(true, false), shown())
        // Without a token the context group shows again (it then offers sign-in) and the upload
        // action hides.
        myAuthService.setPublishingToken(null)
        assertEquals(listOf(false, true), shown())
    }
}
