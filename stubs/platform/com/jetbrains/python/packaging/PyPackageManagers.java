// Stand-in for the Python plug-in's PyPackageManagers: hands out the package service of an interpreter.
package com.jetbrains.python.packaging;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.webcore.packaging.PackageManagementService;

public class PyPackageManagers {
    private static final PyPackageManagers ourInstance = new PyPackageManagers();

    public static PyPackageManagers getInstance() {
        return ourInstance;
    }

    public PackageManagementService getManagementService(Project project, Sdk sdk) {
        return new PackageManagementService(sdk);
    }
}
