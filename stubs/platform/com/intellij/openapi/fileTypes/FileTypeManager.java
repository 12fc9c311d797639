// Stand-in for the IDE platform's FileTypeManager: file types by extension, and the names an IDE ignores.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FileTypeManager {
    private static final FileTypeManager ourInstance = new FileTypeManager();
    private static final Set<String> IGNORED_NAMES =
        new HashSet<>(Arrays.asList(".git", ".hg", ".svn", ".idea", "__pycache__", ".DS_Store"));

    public static FileTypeManager getInstance() {
        return ourInstance;
    }

    public FileType getFileTypeByExtension(String extension) {
        return new FileType(extension);
    }

    /** By name alone: version control and IDE folders, Python caches, compiled Python files. */
    public boolean isFileIgnored(VirtualFile file) {
        String name = file.getName();
        return IGNORED_NAMES.contains(name) || name.endsWith(".pyc");
    }
}
