// Stand-in for the IDE platform's FileDocumentManager: there are no editor documents here, so saving does nothing.
package com.intellij.openapi.fileEditor;

public class FileDocumentManager {
    private static final FileDocumentManager ourInstance = new FileDocumentManager();

    public static FileDocumentManager getInstance() {
        return ourInstance;
    }

    public void saveAllDocuments() {
    }
}
