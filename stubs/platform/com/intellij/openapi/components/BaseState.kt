// Stand-in for the IDE platform's BaseState: a state bean whose delegated properties count each assignment in modificationCount.
package com.intellij.openapi.components

import java.util.TreeSet
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

open class BaseState {
    @Volatile
    var modificationCount: Long = 0L
        private set

    protected fun string(defaultValue: String? = null): ReadWriteProperty<BaseState, String?> = Counted(defaultValue)

    protected fun <T> property(initialValue: T): ReadWriteProperty<BaseState, T> = Counted(initialValue)

    protected fun <T> list(): ReadWriteProperty<BaseState, MutableList<T>> = Counted(mutableListOf())

    protected fun <T : Comparable<T>> treeSet(): ReadWriteProperty<BaseState, MutableSet<T>> = Counted(TreeSet())

    protected fun <K, V> map(): ReadWriteProperty<BaseState, MutableMap<K, V>> = Counted(mutableMapOf())

    private class Counted<T>(private var myValue: T) : ReadWriteProperty<BaseState, T> {
        override fun getValue(thisRef: BaseState, property: KProperty<*>): T = myValue

        // Counts every assignment, even of an equal value, whereas the IDE's BaseState counts only
        // real changes.
        override fun setValue(thisRef: BaseState, property: KProperty<*>, value: T) {
            myValue = value
            thisRef.modificationCount++
        }
    }
}
