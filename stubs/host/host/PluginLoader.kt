// Stand-in for the IDE's plug-in loading: reads META-INF/plugin.xml from the class path and registers what it declares.
package host

import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector
import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.options.Configurable
import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

/** An applicationConfigurable entry of plugin.xml. */
class ConfigurableEntry(val id: String?, val displayName: String?, private val myClassName: String) {
    /** A new instance, as the IDE makes one each time the settings open. */
    fun create(): Configurable = instantiate(myClassName) as Configurable
}

/** What the plug-in declared: its actions and groups by id (in plugin.xml order), configurables and usage collectors. */
class LoadedPlugin(
    val id: String?,
    val name: String?,
    val version: String?,
    val actions: Map<String, AnAction>,
    val configurables: List<ConfigurableEntry>,
    val collectors: List<ApplicationUsagesCollector>
)

/** Reads META-INF/plugin.xml from the class path and registers its services and counter groups, then makes its actions and collectors. */
fun loadPlugin(): LoadedPlugin {
    val url = LoadedPlugin::class.java.classLoader.getResource("META-INF/plugin.xml")
        ?: throw IllegalStateException("No META-INF/plugin.xml on the class path")
    val root = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement }
    val configurables = mutableListOf<ConfigurableEntry>()
    val collectors = mutableListOf<ApplicationUsagesCollector>()
    // Services first: actions and collectors get services in their constructors.
    for (extension in root.children("extensions").flatMap { it.children() }) {
        when (extension.tagName) {
            "applicationService" -> ServiceManager.registerApplicationService(Class.forName(extension.getAttribute("serviceImplementation")))
            "projectService" -> ServiceManager.registerProjectService(Class.forName(extension.getAttribute("serviceImplementation")))
            "applicationConfigurable" -> configurables.add(
                ConfigurableEntry(extension.attribute("id"), extension.attribute("displayName"), extension.getAttribute("instance")))
            "applicationUsagesCollector" -> collectors.add(instantiate(extension.getAttribute("implementation")) as ApplicationUsagesCollector)
            "statistics.counterUsagesCollector" -> FUCounterUsageLogger.getInstance()
                .registerGroup(extension.getAttribute("groupId"), extension.attribute("version")?.toInt() ?: 1)
            else -> System.err.println("[host] extension not supported: ${extension.tagName}")
        }
    }
    val actions = LinkedHashMap<String, AnAction>()
    for (element in root.children("actions").flatMap { it.children() }) {
        loadAction(element, actions)
    }
    return LoadedPlugin(root.childText("id"), root.childText("name"), root.childText("version"), actions, configurables, collectors)
}

// An <action>, <group> or <separator>; registers actions and groups by id. Null for other elements (add-to-group is ignored).
private fun loadAction(element: Element, actions: MutableMap<String, AnAction>): AnAction? {
    val action = when (element.tagName) {
        "action" -> instantiate(element.getAttribute("class")) as AnAction
        "group" -> {
            val children = element.children().mapNotNull { loadAction(it, actions) }
            val group = element.attribute("class")?.let { instantiate(it) as ActionGroup } ?: XmlGroup(children)
            group.isPopup = element.getAttribute("popup") == "true"
            group
        }
        "separator" -> return Separator()
        else -> return null
    }
    element.attribute("text")?.let { action.templatePresentation.text = it }
    element.attribute("description")?.let { action.templatePresentation.description = it }
    element.attribute("id")?.let { actions[it] = action }
    return action
}

// A group declared without a class: its children are the actions nested in plugin.xml.
private class XmlGroup(private val myChildren: List<AnAction>) : ActionGroup() {
    override fun getChildren(e: AnActionEvent?): Array<AnAction> = myChildren.toTypedArray()
}

private fun instantiate(className: String): Any {
    val constructor = Class.forName(className).getDeclaredConstructor()
    constructor.isAccessible = true
    return constructor.newInstance()
}

private fun Element.children(name: String? = null): List<Element> {
    val result = mutableListOf<Element>()
    var node = firstChild
    while (node != null) {
        if (node is Element && (name == null || node.tagName == name)) result.add(node)
        node = node.nextSibling
    }
    return result
}

private fun Element.childText(name: String): String? = children(name).firstOrNull()?.textContent?.trim()

private fun Element.attribute(name: String): String? = if (hasAttribute(name)) getAttribute(name) else null
