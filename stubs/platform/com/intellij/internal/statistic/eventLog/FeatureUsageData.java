// Stand-in for the IDE platform's FeatureUsageData: the named fields of one usage statistics event.
package com.intellij.internal.statistic.eventLog;

import java.util.LinkedHashMap;
import java.util.Map;

public class FeatureUsageData {
    private final Map<String, String> myData = new LinkedHashMap<>();

    public FeatureUsageData addData(String key, String value) {
        myData.put(key, value);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FeatureUsageData && ((FeatureUsageData)o).myData.equals(myData);
    }

    @Override
    public int hashCode() {
        return myData.hashCode();
    }

    /** As `{key=value, ...}`. */
    @Override
    public String toString() {
        return myData.toString();
    }
}
