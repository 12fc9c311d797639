// Stand-in for the IDE platform's Sdk: a Python interpreter given by its executable.
package com.intellij.openapi.projectRoots;

public class Sdk {
    private final String myName;
    private final String myHomePath;

    public Sdk(String name, String homePath) {
        myName = name;
        myHomePath = homePath;
    }

    public String getName() {
        return myName;
    }

    /** The interpreter's executable. */
    public String getHomePath() {
        return myHomePath;
    }

    @Override
    public String toString() {
        return myName;
    }
}
