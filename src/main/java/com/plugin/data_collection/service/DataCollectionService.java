/*
 * Both report overloads forward to the instance constructed last; the varargs form carries strings
 * whose meaning each subclass sets.
 */
package com.plugin.data_collection.service;

import java.util.Map;

/**
 * The app's data-collection service. Constructing one registers it; the host app reports through
 * the static methods, which hand on to the registered service. Reports made before any service
 * is registered are dropped.
 */
public abstract class DataCollectionService {
    /**
     * Volatile so a service registered on one thread is seen by reports on another.
     */
    private static volatile DataCollectionService registered;

    protected DataCollectionService() {
        registered = this;
    }

    public static void addEvent(String eventName, Map<String, String> paramInfos) {
        // Read once, so the check and the call use the same instance even if the slot changes
        // meanwhile.
        DataCollectionService service = registered;
        if (service != null) {
            service.addEventImpl(eventName, paramInfos);
        }
    }

    public static void addEvent(String... info) {
        DataCollectionService service = registered;
        if (service != null) {
            service.addEventImpl(info);
        }
    }

    protected abstract void addEventImpl(String eventName, Map<String, String> paramInfos);

    protected abstract void addEventImpl(String... info);
}
