// Stand-in for the IDE platform's VirtualFile: a plain wrapper over a java.io.File.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

public class VirtualFile {
    public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];

    private final File myFile;

    public VirtualFile(File file) {
        myFile = file.getAbsoluteFile();
    }

    public String getName() {
        return myFile.getName();
    }

    public String getNameWithoutExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** Null when the name has no extension. */
    public String getExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }

    public String getPath() {
        return myFile.getPath().replace(File.separatorChar, '/');
    }

    public boolean isDirectory() {
        return myFile.isDirectory();
    }

    public boolean exists() {
        return myFile.exists();
    }

    public VirtualFile getParent() {
        File parent = myFile.getParentFile();
        return parent == null ? null : new VirtualFile(parent);
    }

    /** Children sorted by name; empty for a plain file. */
    public VirtualFile[] getChildren() {
        File[] files = myFile.listFiles();
        if (files == null) return EMPTY_ARRAY;
        return Arrays.stream(files).sorted(Comparator.comparing(File::getName)).map(VirtualFile::new).toArray(VirtualFile[]::new);
    }

    /** Null when no such file exists. */
    public VirtualFile findFileByRelativePath(String relativePath) {
        File file = new File(myFile, relativePath);
        return file.exists() ? new VirtualFile(file) : null;
    }

    public InputStream getInputStream() throws IOException {
        return new FileInputStream(myFile);
    }

    public byte[] contentsToByteArray() throws IOException {
        return Files.readAllBytes(myFile.toPath());
    }

    @Override
    public boolean equals(Object o) {
        // Two instances are equal when their paths match, and each lookup builds a new instance;
        // the platform instead keeps one instance per file and compares them by identity.
        return o instanceof VirtualFile && ((VirtualFile)o).getPath().equals(getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }

    @Override
    public String toString() {
        return getPath();
    }
}
