/*
 * Tests the workbook features against the local service: email sign-in, choosing packages,
 * creating a workbook from the project's files, syncing later changes as patches, listing and
 * opening workbooks, and sign-out. Before each test two Python sources, the notebook and a text
 * file are written. Creation tests go through the dialogs in order (name, packages, notebook) and
 * then read the new workbook's page, whose sections list the files, packages and sheets received.
 * createWorkbook() skips the dialogs by calling the action handler directly. Tests that set the
 * stored token to "unknown" make the service refuse requests.
 */
package com.jetbrains.intellij.datalore

import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.ui.CheckBoxList
import com.jetbrains.intellij.datalore.actions.handlers.CreateDataloreWorkbookActionHandler
import com.jetbrains.intellij.datalore.models.PackageItem
import com.jetbrains.intellij.datalore.models.WorkbookInfo
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.services.PackageService
import com.jetbrains.intellij.datalore.services.WorkbookService
import host.actionEvent
import host.openProject
import host.performAction
import org.eclipse.jgit.api.Git
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.awt.Window
import java.io.File
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JTextField

class WorkbookJobsTest : PluginTestCase() {

    @Before
    fun projectFiles() {
        file("main.py", "print(1)\n")
        file("pkg/util.py", "def f():\n    return 2\n")
        file("analysis.ipynb", notebookText)
        file("notes.txt", "notes\n")
    }

    /**
     * logIn returns whether the service accepted the email; the assertion fails the test
     * otherwise.
     */
    private fun signIn() = assertTrue(AuthService.getInstance().logIn("ann@example.com"))

    private fun createWorkbook(name: String = "analysis"): WorkbookInfo {
        val handler = CreateDataloreWorkbookActionHandler(project)
        handler.name = name
        // `!!` fails the test when the handler creates nothing, for example when signed out.
        return handler.createWorkbook()!!
    }

    /** The page of the workbook that the "Workbook created" notification links to. */
    private fun createdPage(): String =
        get(Regex("href=\"([^\"]+)\"").find(notificationWith("Workbook created").content)!!.groupValues[1]).second

    @Suppress("UNCHECKED_CAST")
    private fun packageList(): CheckBoxList<PackageItem> {
        // CheckBoxList is looked up by its raw class, hence the unchecked cast to PackageItem
        // items.
        val list = dialog("Select Packages").all(CheckBoxList::class.java).first() as CheckBoxList<PackageItem>
        // Returns only once the list shows at least one item, so callers can index into it.
        waitFor("the installed packages") { onEdt { list.itemsCount > 0 } }
        return list
    }

    @Test
    fun signInAsksForAnEmailThenShowsIt() {
        // Clearing the email starts the test signed out.
        AuthService.getInstance().email = null
        perform("Workbooks.SignIn")
        val dialog = dialog("Sign In")
        dialog.press("OK")
        // An empty field fails the dialog's own check: the dialog stays open with a validation
        // label instead of trying to sign in.
        assertTrue(dialog.isShowing)
        assertTrue(dialog.all(JLabel::class.java).any { it.text == "Email must not be empty" })
        // Whitespace passes the dialog's check, but the sign-in itself then fails.
        onEdt { dialog.all(JTextField::class.java).first().text = "  " }
        dialog.press("OK")
        assertEquals("Sign-in failed", nextNotification().content)
        assertEquals("Sign In... true true", state("Workbooks.SignIn"))

        perform("Workbooks.SignIn")
        val again = dialog("Sign In")
        onEdt { again.all(JTextField::class.java).first().text = "ann@example.com" }
        again.press("OK")
        assertEquals("Signed in as ann@example.com", nextNotification().content)
        // After sign-in the action shows the email and is disabled.
        assertEquals("Signed in as ann@example.com false true", state("Workbooks.SignIn"))
        assertEquals("Sign Out true true", state("Workbooks.SignOut"))
    }

    @Test
    fun selectPackagesStoresTheChoiceAndShowsItNextTime() {
        perform("Workbooks.SelectPackages")
        var list = packageList()
        dialog("Select Packages").press("Select all")
        assertTrue(onEdt { (0 until list.itemsCount).all { list.isItemSelected(it) } })
        dialog("Select Packages").press("Select none")
        assertTrue(onEdt { (0 until list.itemsCount).none { list.isItemSelected(it) } })
        // Index 1 means at least two installed packages are needed.
        val chosen = onEdt { list.getItemAt(1)!! }
        onEdt { list.setItemSelected(chosen, true) }
        dialog("Select Packages").press("Save")
        // The choice may be stored after the dialog closes, so the test polls for it.
        waitFor("the choice to be stored") { PackageService.getInstance(project).activePackages.isNotEmpty() }
        assertEquals(listOf(chosen.name), PackageService.getInstance(project).activePackages.map { it.name })

        perform("Workbooks.SelectPackages")
        list = packageList()
        // Reopening the dialog preselects exactly the stored choice.
        assertEquals(listOf(chosen.name), onEdt { (0 until list.itemsCount).filter { list.isItemSelected(it) }.map { list.getItemAt(it)!!.name } })
        dialog("Select Packages").press("Select all")
        dialog("Select Packages").press("Cancel")
        onEdt {}
        // Cancel after "Select all" keeps the earlier stored choice.
        assertEquals(listOf(chosen.name), PackageService.getInstance(project).activePackages.map { it.name })
    }

    @Test
    fun createWorkbookSendsTheProjectsOwnFilesAndKeepsAGitRepository() {
        // Workspace, git and bytecode files are added so the Files section can show they are not
        // sent.
        file(".idea/workspace.xml", "<x/>")
        file(".git/config", "[core]")
        file("pkg/__pycache__/util.cpython-311.pyc", "pyc")
        signIn()
        perform("Workbooks.CreateWorkbook")
        val nameDialog = dialog("Create Workbook")
        val nameField = nameDialog.all(JTextField::class.java).first()
        // The name field defaults to the project name, and an empty name keeps the dialog open.
        assertEquals(project.name, nameField.text)
        onEdt { nameField.text = "" }
        nameDialog.press("OK")
        assertTrue(nameDialog.isShowing)
        onEdt { nameField.text = "analysis" }
        nameDialog.press("OK")
        val list = packageList()
        val chosen = onEdt { list.getItemAt(0)!! }
        onEdt { list.setItemSelected(chosen, true) }
        dialog("Select Packages").press("Continue")
        dialog("Select Notebook").press("OK")

        val page = createdPage()
        // Takes the lines between "\n<name>:\n" and the next blank line, trimmed; e.g. "\nFiles:\n
        // main.py\n  notes.txt\n\n" gives ["main.py", "notes.txt"].
        fun section(name: String) = page.substringAfter("\n$name:\n").substringBefore("\n\n").lines().map { it.trim() }
        // The sent files are the sources plus ".datalore_meta", without the .idea, .git or
        // __pycache__ files written above.
        assertEquals(listOf(".datalore_meta", "analysis.ipynb", "main.py", "notes.txt", "pkg/util.py"), section("Files").sorted())
        assertEquals(listOf("${chosen.name} ${chosen.version}"), section("Packages"))
        // Each notebook cell becomes a tagged entry under the sheet named after the workbook.
        assertEquals(listOf("Sheet: analysis", "[MD]", "# Title", "Some text", "[CODE]", "x = 1", "print(x)"), section("Sheets"))
        val info = WorkbookService.getInstance(project).createdWorkbooks.single()
        // Exactly one commit is expected in the repository kept under .datalore/<syncId>.
        assertEquals(1, Git.open(File(temp.root, ".datalore/${info.syncId}")).log().call().count())
    }

    @Test
    fun createWorkbookWithoutProjectFilesShowsThatNothingCanBeExported() {
        signIn()
        // An empty folder opened as the project gives nothing to export.
        project = openProject(temp.newFolder("empty"))
        perform("Workbooks.CreateWorkbook")
        dialog("Nothing to export")
        onEdt {}
        // Only the "Nothing to export" dialog appears; the name dialog must not be showing.
        assertFalse(Window.getWindows().any { it is JDialog && it.isShowing && it.title == "Create Workbook" })
    }

    @Test
    fun createWorkbookFromABrokenNotebookGetsAnEmptySheet() {
        // A notebook with no cells must still give one sheet, named "Sheet", with nothing under
        // it.
        file("analysis.ipynb", "{\"nbformat\": 4}")
        signIn()
        // With a stored package choice the test expects no Select Packages dialog between the name
        // and notebook dialogs.
        PackageService.getInstance(project).setActivePackages(listOf(PackageItem().also { it.name = "numpy" }))
        perform("Workbooks.CreateWorkbook")
        dialog("Create Workbook").press("OK")
        dialog("Select Notebook").press("OK")

        assertTrue(createdPage().contains("\nSheets:\n  Sheet: Sheet\n\n"))
    }

    @Test
    fun refusedCreateNotifiesAndRegistersNothing() {
        // An unknown token makes the service refuse the create.
        AuthService.getInstance().state!!.token = "unknown"
        // An empty stored choice brings up the Select Packages dialog.
        PackageService.getInstance(project).setActivePackages(listOf())
        perform("Workbooks.CreateWorkbook")
        dialog("Create Workbook").press("OK")
        packageList()
        dialog("Select Packages").press("Continue")
        dialog("Select Notebook").press("OK")

        assertEquals(NotificationType.ERROR, notificationWith("could not be created").type)
        assertTrue(WorkbookService.getInstance(project).createdWorkbooks.isEmpty())
    }

    @Test
    fun syncSendsOnePatchWithTheChangesSinceTheLastSync() {
        signIn()
        // Sync stays disabled until a workbook exists.
        assertEquals("Sync Workbooks false true", state("Workbooks.SyncChanges"))
        val info = createWorkbook()
        // One file changed, one added and one deleted since creation; all three must show up in a
        // single patch.
        file("main.py", "print(2)\n")
        file("new.py", "y = 3\n")
        File(temp.root, "notes.txt").delete()
        perform("Workbooks.SyncChanges")
        assertEquals("Synced 1 of 1 workbooks", nextNotification().content)

        // Only the text after "Patches received" on the page is searched.
        val patches = get(info.url).second.substringAfter("Patches received")
        for (change in listOf("-print(1)", "+print(2)", "+y = 3", "-notes", "patch 1")) {
            assertTrue(change, patches.contains(change))
        }
        // "patch 2" must be absent, so the sync sent only one patch.
        assertFalse(patches.contains("patch 2"))
        // A second sync with no changes gives a warning.
        perform("Workbooks.SyncChanges")
        assertEquals(NotificationType.WARNING, nextNotification().type)
    }

    @Test
    fun failedSyncReportsTheErrorAndKeepsTheOldHash() {
        signIn()
        val info = createWorkbook()
        val hash = info.headHash
        file("main.py", "print(2)\n")
        // The service refuses this token, so the sync fails while the change stays pending.
        AuthService.getInstance().state!!.token = "unknown"
        perform("Workbooks.SyncChanges")
        assertEquals("Error while syncing a workbook", nextNotification().content)
        // The error is followed by a warning summary, and headHash stays at the value from
        // creation.
        assertEquals(NotificationType.WARNING, nextNotification().type)
        assertEquals(hash, info.headHash)

        // After signing in again the pending change is sent by the next sync.
        signIn()
        perform("Workbooks.SyncChanges")
        assertEquals("Synced 1 of 1 workbooks", nextNotification().content)
        assertTrue(get(info.url).second.contains("+print(2)"))
    }

    @Test
    fun openWorkbookListsTheWorkbooksAndBrowsesToOne() {
        signIn()
        // Open is disabled until a workbook exists; afterwards the group lists one child per
        // workbook, named after it.
        assertEquals("Open Workbook false true", state("Workbooks.Open"))
        val info = createWorkbook("first")
        val group = action("Workbooks.Open") as ActionGroup
        val children = group.getChildren(actionEvent(group, project, null))
        assertEquals(listOf("first"), children.map { it.templatePresentation.text })

        // The browse request is observed through printed output.
        assertTrue(printed { onEdt { performAction(children[0], project, null) } }.contains("browse: ${info.url}"))
        assertEquals(200, get(info.url).first)
    }

    @Test
    fun signOutDisablesCreateAndSync() {
        signIn()
        createWorkbook()
        assertEquals("Sync Workbooks true true", state("Workbooks.SyncChanges"))
        perform("Workbooks.SignOut")

        assertEquals("Signed out", nextNotification().content)
        // After sign-out, create and sync are disabled and the sign-out action is hidden.
        assertEquals("Create Workbook... false true", state("Workbooks.CreateWorkbook"))
        assertEquals("Sync Workbooks false true", state("Workbooks.SyncChanges"))
        assertEquals("Sign Out false false", state("Workbooks.SignOut"))
    }
}
