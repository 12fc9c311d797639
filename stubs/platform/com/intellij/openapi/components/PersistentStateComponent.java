// Stand-in for the IDE platform's PersistentStateComponent: a service whose state the IDE would save (kept in memory here).
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);
}
