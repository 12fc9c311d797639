// Stand-in for the IDE platform's ApplicationManager: hands out the one Application of this JVM.
package com.intellij.openapi.application;

public final class ApplicationManager {
    private static final Application ourApplication = new Application();

    private ApplicationManager() {
    }

    public static Application getApplication() {
        return ourApplication;
    }
}
