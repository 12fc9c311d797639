// Stand-in for the IDE platform's FUCounterUsageLogger: prints the counter events of registered groups and keeps them in a list.
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.eventLog.FeatureUsageData;
import com.intellij.openapi.diagnostic.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FUCounterUsageLogger {
    private static final Logger LOG = Logger.getInstance(FUCounterUsageLogger.class);
    private static final FUCounterUsageLogger ourInstance = new FUCounterUsageLogger();

    private final Map<String, Integer> myGroups = new ConcurrentHashMap<>();
    private final List<String> myLoggedEvents = new CopyOnWriteArrayList<>();

    public static FUCounterUsageLogger getInstance() {
        return ourInstance;
    }

    /** Declares a counter group (as a counterUsagesCollector entry of plugin.xml does). */
    public void registerGroup(String groupId, int version) {
        myGroups.put(groupId, version);
    }

    /** Prints `[stats] group eventId data` for a registered group; warns for another one. */
    public void logEvent(String group, String eventId, FeatureUsageData data) {
        if (!myGroups.containsKey(group)) {
            LOG.warn("Event " + eventId + " of unregistered group " + group);
            return;
        }
        String event = group + " " + eventId + " " + data;
        myLoggedEvents.add(event);
        System.out.println("[stats] " + event);
    }

    /** The logged events, each as `group eventId data`. */
    public List<String> getLoggedEvents() {
        return myLoggedEvents;
    }
}
