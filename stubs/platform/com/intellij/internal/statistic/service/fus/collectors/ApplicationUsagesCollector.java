// Stand-in for the IDE platform's ApplicationUsagesCollector: reports the application's state as a set of metrics.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.beans.MetricEvent;

import java.util.Set;

public abstract class ApplicationUsagesCollector {
    public abstract String getGroupId();

    public abstract int getVersion();

    public abstract Set<MetricEvent> getMetrics();
}
