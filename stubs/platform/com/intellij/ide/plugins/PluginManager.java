// Stand-in for the IDE platform's PluginManager: finds a plug-in by reading the META-INF/plugin.xml files on the class path.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

public final class PluginManager {
    private PluginManager() {
    }

    /** Null when no plugin.xml on the class path has this id. */
    public static IdeaPluginDescriptor getPlugin(PluginId id) {
        // Parses every plugin.xml on the class path on each call and throws on any read error,
        // whereas the IDE looks the id up among plug-ins it has already loaded.
        if (id == null) return null;
        try {
            Enumeration<URL> urls = PluginManager.class.getClassLoader().getResources("META-INF/plugin.xml");
            while (urls.hasMoreElements()) {
                Element root;
                try (InputStream stream = urls.nextElement().openStream()) {
                    root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement();
                }
                if (id.getIdString().equals(childText(root, "id"))) {
                    return new IdeaPluginDescriptor(id, childText(root, "name"), childText(root, "version"));
                }
            }
        }
        catch (Exception e) {
            throw new RuntimeException("Cannot read plugin.xml", e);
        }
        return null;
    }

    private static String childText(Element element, String name) {
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && child.getNodeName().equals(name)) return child.getTextContent().trim();
        }
        return null;
    }
}
