// Stand-in for the IDE platform's DataContext: what the UI around an action offers it, by data id.
package com.intellij.openapi.actionSystem;

public interface DataContext {
    /** Null when there is no such data. */
    Object getData(String dataId);
}
