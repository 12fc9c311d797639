// Stand-in for the IDE platform's XmlSerializerUtil: copies the public read-write properties of one bean into another.
package com.intellij.util.xmlb

import com.intellij.util.xmlb.annotations.Transient
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KVisibility
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter

object XmlSerializerUtil {
    /** Properties marked @Transient are left out, as they are from the saved state. */
    @JvmStatic
    fun <T : Any> copyBean(from: T, to: T) {
        for (property in from::class.memberProperties) {
            if (property !is KMutableProperty1<*, *> || property.setter.visibility != KVisibility.PUBLIC) continue
            if (isTransient(property)) continue
            @Suppress("UNCHECKED_CAST")
            val mutable = property as KMutableProperty1<T, Any?>
            mutable.isAccessible = true
            mutable.set(to, mutable.get(from))
        }
    }

    private fun isTransient(property: KMutableProperty1<*, *>): Boolean =
        property.annotations.any { it is Transient } ||
            property.javaField?.isAnnotationPresent(Transient::class.java) == true ||
            property.javaGetter?.isAnnotationPresent(Transient::class.java) == true
}
