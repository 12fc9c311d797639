// Stand-in for the IDE platform's project implementation: one folder opened as a project with one module and an optional Python SDK.
package com.intellij.openapi.project;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

public class FolderProject implements Project {
    private final VirtualFile myBaseDir;
    private final Module myModule;
    private final Sdk mySdk;

    public FolderProject(File folder, Sdk sdk) {
        myBaseDir = new VirtualFile(folder);
        myModule = new Module(myBaseDir.getName(), myBaseDir);
        mySdk = sdk;
    }

    @Override
    public String getName() {
        return myBaseDir.getName();
    }

    @Override
    public VirtualFile getBaseDir() {
        return myBaseDir;
    }

    @Override
    public String getBasePath() {
        return myBaseDir.getPath();
    }

    public Module getModule() {
        return myModule;
    }

    /** Null when the project has no interpreter. */
    public Sdk getSdk() {
        return mySdk;
    }

    @Override
    public String toString() {
        return "Project " + getName();
    }
}
