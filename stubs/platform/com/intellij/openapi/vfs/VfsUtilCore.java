// Stand-in for the IDE platform's VfsUtilCore: relative paths and recursive walks over virtual files.
package com.intellij.openapi.vfs;

public final class VfsUtilCore {
    private VfsUtilCore() {
    }

    /** The path of file under ancestor with '/' separators, "" for ancestor itself, null when file is not under it. */
    public static String getRelativePath(VirtualFile file, VirtualFile ancestor) {
        String path = file.getPath();
        String root = ancestor.getPath();
        if (path.equals(root)) return "";
        String prefix = root.endsWith("/") ? root : root + "/";
        return path.startsWith(prefix) ? path.substring(prefix.length()) : null;
    }

    /** Visits root, then its children in name order, skipping the children of a folder for which visitFile gives false. */
    public static void visitChildrenRecursively(VirtualFile root, VirtualFileVisitor<?> visitor) {
        if (visitor.visitFile(root) && root.isDirectory()) {
            for (VirtualFile child : root.getChildren()) {
                visitChildrenRecursively(child, visitor);
            }
        }
    }
}
