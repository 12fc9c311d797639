// Stand-in for the IDE platform's IdeaPluginDescriptor: a plug-in's id, name and version from its plugin.xml.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public class IdeaPluginDescriptor {
    private final PluginId myPluginId;
    private final String myName;
    private final String myVersion;

    IdeaPluginDescriptor(PluginId pluginId, String name, String version) {
        myPluginId = pluginId;
        myName = name;
        myVersion = version;
    }

    public PluginId getPluginId() {
        return myPluginId;
    }

    public String getName() {
        return myName;
    }

    public String getVersion() {
        return myVersion;
    }
}
