/*
 * Reports application-level usage metrics under the group datalore.meta, version 1. getMetrics
 * adds a single plugin.version metric when PLUGIN_VERSION is non-null; otherwise the returned set
 * is empty.
 */
package com.jetbrains.intellij.datalore.statistics

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.beans.newMetric
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector
import com.jetbrains.intellij.datalore.PLUGIN_VERSION

class DataloreMetaStateCollector: ApplicationUsagesCollector() {

  override fun getGroupId(): String = "datalore.meta"
  override fun getVersion(): Int = 1

  override fun getMetrics(): Set<MetricEvent> = hashSetOf<MetricEvent>().apply {
    PLUGIN_VERSION?.let { add(newMetric("plugin.version", it)) }
  }
}
