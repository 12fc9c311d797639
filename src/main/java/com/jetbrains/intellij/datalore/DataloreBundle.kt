package com.jetbrains.intellij.datalore

import com.intellij.CommonBundle
import com.intellij.reference.SoftReference
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey
import java.lang.ref.Reference
import java.util.ResourceBundle

/**
 * Datalore plugin resource bundle.
 */
object DataloreBundle {

    /**
     * Bundle name for plugin resources.
     */
    @NonNls
    private const val BUNDLE = "messages.DataloreBundle"

    /**
     * Property for right resource caching.
     */
    private var myBundle: Reference<ResourceBundle>? = null

    /**
     * Returns resource bundle.
     *
     * @return
     *          resource bundle
     */
    private val bundle: ResourceBundle
        get() {
            // Yields null both before the first load and after the collector has cleared the soft
            // reference, so either case loads the bundle again.
            var bundle = SoftReference.dereference(myBundle)
            if (bundle == null) {
                bundle = ResourceBundle.getBundle(BUNDLE)
                // A soft reference lets the bundle be reclaimed under memory pressure instead of
                // pinning it for the plugin's lifetime.
                myBundle = java.lang.ref.SoftReference(bundle)
            }
            return bundle
        }

    /**
     * Returns message by key from resource bundle.
     *
     * @param [key] message key
     * @param [params] parameters for pattern
     */
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String {
        // The key is checked against the bundle by the annotation; params fill the message
        // pattern's placeholders.
        return CommonBundle.message(bundle, key, *params)
    }

}
