// Stand-in for the IDE platform's MetricEvent and newMetric: one state metric, an event id with its data.
package com.intellij.internal.statistic.beans

import com.intellij.internal.statistic.eventLog.FeatureUsageData

data class MetricEvent(val eventId: String, val data: FeatureUsageData)

/** The value goes in the data's "value" field. */
fun newMetric(eventId: String, value: String): MetricEvent = MetricEvent(eventId, FeatureUsageData().addData("value", value))
