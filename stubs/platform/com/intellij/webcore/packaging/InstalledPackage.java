// Stand-in for the IDE platform's InstalledPackage: a package name and version installed for an interpreter.
package com.intellij.webcore.packaging;

public class InstalledPackage {
    private final String myName;
    private final String myVersion;

    public InstalledPackage(String name, String version) {
        myName = name;
        myVersion = version;
    }

    public String getName() {
        return myName;
    }

    public String getVersion() {
        return myVersion;
    }

    @Override
    public String toString() {
        return myName + " " + myVersion;
    }
}
