// Stand-in for the IDE platform's LinkListener: called when a LinkLabel is activated.
package com.intellij.ui.components.labels;

public interface LinkListener<T> {
    void linkSelected(LinkLabel<T> source, T data);
}
