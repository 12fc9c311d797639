// Stand-in for the IDE platform's PersistentStateComponentWithModificationTracker: a state component that counts its changes.
package com.intellij.openapi.components;

public interface PersistentStateComponentWithModificationTracker<T> extends PersistentStateComponent<T> {
    long getStateModificationCount();
}
