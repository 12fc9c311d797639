// Stand-in for the IDE: an example host that opens a folder as a project, loads the plug-in as the IDE would and runs typed commands.
package host

import com.intellij.notification.Notification
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.FolderProject
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import java.awt.BorderLayout
import java.io.File
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.SwingUtilities
import kotlin.system.exitProcess

/** Opens the folder as a project whose SDK is the interpreter (a path, or a name looked up on PATH; python3 by default), none when not found. */
fun openProject(dir: File, python: String? = null): FolderProject {
    val name = python ?: "python3"
    val interpreter = if (name.contains(File.separatorChar)) File(name).takeIf { it.canExecute() }
    else System.getenv("PATH").orEmpty().split(File.pathSeparatorChar).map { File(it, name) }.firstOrNull { it.canExecute() }
    return FolderProject(dir.absoluteFile, interpreter?.let { Sdk("Python (${it.absolutePath})", it.absolutePath) })
}

/** The event the IDE gives an action: the project, a data context holding the selected file, and the action's template presentation. */
fun actionEvent(action: AnAction, project: Project, selectedFile: VirtualFile?): AnActionEvent =
    AnActionEvent(project, DataContext { if (it == CommonDataKeys.VIRTUAL_FILE.name) selectedFile else null }, action.templatePresentation)

/** On the EDT: update(), then actionPerformed() when enabled and visible; gives why it did not run, or null when it ran. */
fun performAction(action: AnAction, project: Project, selectedFile: VirtualFile?): String? {
    // The data context from actionEvent answers only the virtual-file key and gives null for any
    // other key. The IDE's data context for an action also supplies keys such as the project.
    val event = actionEvent(action, project, selectedFile)
    action.update(event)
    val presentation = event.presentation
    if (!presentation.isVisible) return "hidden"
    if (!presentation.isEnabled) return "disabled"
    action.actionPerformed(event)
    return null
}

fun main(args: Array<String>) {
    if (args.isEmpty()) {
        System.err.println("usage: ExampleHost <project folder> [python interpreter]")
        exitProcess(2)
    }
    ApplicationManager.getApplication()
    val plugin = loadPlugin()
    val project = openProject(File(args[0]), args.getOrNull(1))
    println("plugin ${plugin.name} ${plugin.version}: ${plugin.actions.size} actions and groups")
    println("project ${project.name} at ${project.basePath}, sdk ${ProjectRootManager.getInstance(project).projectSdk?.homePath ?: "none"}")
    var selected: VirtualFile? = null
    val input = System.`in`.bufferedReader()
    loop@ while (true) {
        val line = input.readLine()?.trim() ?: break
        val words = line.split(Regex("\\s+"))
        val file = selected
        when (words[0]) {
            "" -> {}
            "actions" -> onEdtAndWait {
                for ((id, action) in plugin.actions) {
                    val event = actionEvent(action, project, file)
                    action.update(event)
                    println("$id: ${describe(action, event)}")
                }
            }
            "select" -> {
                val path = line.substringAfter(' ', "").trim()
                val target = if (path.isEmpty()) null else VirtualFile(File(project.basePath, path))
                when {
                    target == null -> { selected = null; println("selected nothing") }
                    !target.exists() -> println("no such file: $path")
                    else -> { selected = target; println("selected ${VfsUtilCore.getRelativePath(target, project.baseDir)}") }
                }
            }
            "run" -> {
                val action = plugin.actions[words.getOrNull(1)]
                val child = words.getOrNull(2)?.toIntOrNull()
                if (action == null) println("no action: ${words.getOrNull(1)}")
                else onEdt { runCommand(words[1], action, child, project, file) }
            }
            "click" -> {
                val notification = words.getOrNull(1)?.toIntOrNull()?.let { Notification.getNotified().getOrNull(it - 1) }
                val action = words.getOrNull(2)?.toIntOrNull()?.let { notification?.actions?.getOrNull(it - 1) }
                when {
                    notification == null -> println("no notification: ${words.getOrNull(1)}")
                    notification.isExpired -> println("notification ${words[1]} has expired")
                    action == null -> println("no action ${words.getOrNull(2)} in notification ${words[1]}")
                    else -> onEdt { performAction(action, project, file)?.let { println("${action.templatePresentation.text} is $it") } }
                }
            }
            "cancel" -> println("cancelled ${Task.cancelRunning()} running task(s)")
            "settings" -> {
                val entry = plugin.configurables.firstOrNull()
                if (entry == null) println("no configurable") else onEdt { showSettings(entry, project) }
            }
            "stats" -> for (collector in plugin.collectors) {
                println("${collector.groupId} (version ${collector.version}):")
                val metrics = collector.metrics
                if (metrics.isEmpty()) println("  no metrics")
                for (metric in metrics) println("  ${metric.eventId} ${metric.data}")
            }
            "quit" -> break@loop
            else -> println("unknown command: ${words[0]}")
        }
    }
    onEdtAndWait {}
    exitProcess(0)
}

// `run id` runs an action, or lists a group's children numbered; `run id n` runs child n of the group.
private fun runCommand(id: String, action: AnAction, child: Int?, project: Project, file: VirtualFile?) {
    if (action !is ActionGroup) {
        performAction(action, project, file)?.let { println("$id is $it") }
        return
    }
    val event = actionEvent(action, project, file)
    action.update(event)
    if (!event.presentation.isEnabledAndVisible) {
        println("$id is ${if (event.presentation.isVisible) "disabled" else "hidden"}")
        return
    }
    val children = action.getChildren(event)
    if (child != null) {
        val target = children.filter { it !is Separator }.getOrNull(child - 1)
        if (target == null) println("$id has no child $child")
        else performAction(target, project, file)?.let { println("$id $child is $it") }
        return
    }
    println("$id:")
    var number = 0
    for (c in children) {
        if (c is Separator) {
            println("  ---")
            continue
        }
        val childEvent = actionEvent(c, project, file)
        c.update(childEvent)
        println("  ${++number}. ${describe(c, childEvent)}")
    }
}

// Shows the configurable in a dialog: OK applies it, Cancel resets it.
private fun showSettings(entry: ConfigurableEntry, project: Project) {
    val configurable = entry.create()
    val component = configurable.createComponent()
    configurable.reset()
    val dialog = object : DialogWrapper(project, true) {
        init {
            title = entry.displayName ?: configurable.displayName
            init()
        }

        override fun createCenterPanel(): JComponent = JPanel(BorderLayout()).also { it.add(component) }
    }
    if (dialog.showAndGet()) {
        configurable.apply()
        println("[settings] applied")
    } else {
        configurable.reset()
        println("[settings] reset")
    }
}

private fun describe(action: AnAction, event: AnActionEvent): String {
    val presentation = event.presentation
    val kind = if (action is ActionGroup) " (group)" else ""
    return "\"${presentation.text ?: ""}\"$kind ${if (presentation.isEnabled) "enabled" else "disabled"}, " +
        if (presentation.isVisible) "visible" else "hidden"
}

// Errors are printed, so that the command loop goes on.
private fun onEdt(body: () -> Unit) = ApplicationManager.getApplication().invokeLater { guarded(body) }

private fun onEdtAndWait(body: () -> Unit) = SwingUtilities.invokeAndWait { guarded(body) }

private fun guarded(body: () -> Unit) {
    try {
        body()
    } catch (e: Throwable) {
        System.err.println("error: $e")
        e.printStackTrace()
    }
}
