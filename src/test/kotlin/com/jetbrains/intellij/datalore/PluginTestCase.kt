/*
 * Base class for plug-in tests: once per JVM it loads the plug-in and starts the service server on
 * a free port. Before each test it points both endpoints at that server, signs out, and opens a
 * new project in a temporary folder. Helpers run actions on the Swing event thread and find
 * dialogs and buttons. They also read notifications and usage events, counted from the baseline
 * each test records at setup.
 */
package com.jetbrains.intellij.datalore

import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger
import com.intellij.notification.Notification
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.intellij.datalore.config.DataloreEndpointConfig
import com.jetbrains.intellij.datalore.config.PluginConfig
import com.jetbrains.intellij.datalore.services.AuthService
import host.actionEvent
import host.loadPlugin
import host.openProject
import host.performAction
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import java.awt.Component
import java.awt.Container
import java.awt.Window
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import javax.swing.AbstractButton
import javax.swing.JDialog
import javax.swing.SwingUtilities

/**
 * Joins the plug-in as the example host does (plugin.xml, a project folder, the service server on a
 * free port) and drives its actions, dialogs and notifications.
 */
abstract class PluginTestCase {
    companion object {
        /**
         * Lazy, so the plug-in loads on first use and is shared by all tests in the JVM.
         */
        val plugin by lazy { loadPlugin() }

        val port: Int by lazy {
            // Port 0 asks the OS for a free port; the socket closes before the server binds it.
            val free = ServerSocket(0).use { it.localPort }
            // Runs once, on the first read of port.
            server.main(arrayOf(free.toString()))
            free
        }

        /**
         * A minimal nbformat 4 notebook with one markdown and one code cell.
         */
        val notebookText = """{"cells": [
            {"cell_type": "markdown", "metadata": {}, "source": ["# Title\n", "Some text"]},
            {"cell_type": "code", "metadata": {}, "outputs": [], "source": ["x = 1\n", "print(x)"]}],
            "metadata": {}, "nbformat": 4, "nbformat_minor": 4}"""
    }

    @get:Rule
    val temp = TemporaryFolder()

    lateinit var project: Project
    private var myNotified = 0
    private var myLogged = 0

    @Before
    fun setUpPlugin() {
        // Read only to force the lazy load.
        plugin
        val config = DataloreEndpointConfig.instance
        config.endpointUrl = "http://localhost"
        // Reading port starts the server the first time.
        config.endpointPort = port
        config.publishingEndpointUrl = "http://localhost"
        config.publishingPort = port
        AuthService.getInstance().logOut()
        AuthService.getInstance().setPublishingToken(null)
        PluginConfig.getInstance().showUploadDialog = true
        project = openProject(temp.root)
        // Baselines: nextNotification and logged count only what comes after these.
        myNotified = Notification.getNotified().size
        myLogged = FUCounterUsageLogger.getInstance().loggedEvents.size
    }

    @After
    fun closeWindows() {
        // Disposes all windows, including dialogs left open, so the next test's dialog() does not
        // find them.
        onEdt { Window.getWindows().forEach { it.dispose() } }
    }

    fun file(path: String, text: String): VirtualFile {
        val file = File(temp.root, path)
        file.parentFile.mkdirs()
        file.writeText(text)
        // Written through java.io, then found through the project's VirtualFile tree; !! fails the
        // test if it is not found.
        return project.baseDir.findFileByRelativePath(path)!!
    }

    fun action(id: String): AnAction = plugin.actions.getValue(id)

    /** Runs the action as the host does, without waiting for the dialogs it opens. */
    fun perform(action: AnAction, file: VirtualFile? = null) {
        // invokeLater returns at once, so a modal dialog opened by the action does not block the
        // test thread.
        SwingUtilities.invokeLater { performAction(action, project, file) }
    }

    fun perform(id: String, file: VirtualFile? = null) = perform(action(id), file)

    /** The presentation after update(), as "text enabled visible". */
    fun state(action: AnAction, file: VirtualFile? = null): String = onEdt {
        val event = actionEvent(action, project, file)
        // Example: text Share, enabled and hidden gives "Share true false".
        action.update(event)
        "${event.presentation.text} ${event.presentation.isEnabled} ${event.presentation.isVisible}"
    }

    fun state(id: String, file: VirtualFile? = null) = state(action(id), file)

    fun <T> onEdt(body: () -> T): T {
        // invokeAndWait returns nothing, so the body's result is passed out through this list.
        val result = mutableListOf<T>()
        SwingUtilities.invokeAndWait { result.add(body()) }
        return result[0]
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        // Gives up after 20 seconds, checking every 50 ms.
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
            Thread.sleep(50)
        }
    }

    fun dialog(title: String): JDialog {
        var found: JDialog? = null
        waitFor("dialog $title") {
            // Matches only a showing dialog whose title equals the given one exactly.
            found = Window.getWindows().filterIsInstance<JDialog>().firstOrNull { it.isShowing && it.title == title }
            found != null
        }
        return found!!
    }

    /**
     * Depth-first: each component comes before its own children.
     */
    fun <T : Component> Container.all(type: Class<T>): List<T> =
        components.flatMap { (if (type.isInstance(it)) listOf(type.cast(it)) else listOf()) + ((it as? Container)?.all(type) ?: listOf()) }

    fun JDialog.press(text: String) {
        // Searched off the event thread; first() throws if no button has that text.
        val button = all(AbstractButton::class.java).first { it.text == text }
        onEdt { button.doClick() }
    }

    /** The next notification notified since the test began, waiting for it. */
    fun nextNotification(): Notification {
        waitFor("a notification") { Notification.getNotified().size > myNotified }
        // Advancing the index means each notification is returned only once.
        return Notification.getNotified()[myNotified++]
    }

    fun notificationWith(text: String): Notification {
        while (true) {
            // Notifications that don't match are consumed; if none matches, waitFor fails after
            // its timeout.
            val notification = nextNotification()
            if ("${notification.title} ${notification.content}".contains(text)) return notification
        }
    }

    /** The usage events logged since the test began. */
    fun logged(): List<String> = FUCounterUsageLogger.getInstance().loggedEvents.drop(myLogged)

    fun get(url: String): Pair<Int, String> {
        val connection = URL(url).openConnection() as HttpURLConnection
        // Error statuses have their body on the error stream; a missing stream gives an empty
        // body.
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return connection.responseCode to (stream?.use { it.reader().readText() } ?: "")
    }

    /** What the body prints to stdout, as where BrowserUtil shows a link. */
    fun printed(body: () -> Unit): String {
        val out = System.out
        val buffer = ByteArrayOutputStream()
        System.setOut(PrintStream(buffer, true))
        try {
            body()
        } finally {
            // Restored in finally, so a body that throws still leaves System.out as it was.
            System.setOut(out)
        }
        return buffer.toString()
    }
}
