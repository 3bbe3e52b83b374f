/*
 * One locked list shared between reporters, which add, and the sender thread, which copies it,
 * posts the copy and then removes it.
 */
package com.netease.caipiao.dcsdk.event;

import com.netease.caipiao.dcsdk.event.business.UserOptionalEvent;

import java.util.ArrayList;
import java.util.List;

/** Holds reported events until they are sent. */
public class EventCache {
    private static final EventCache INSTANCE = new EventCache();

    private final List<UserOptionalEvent> events = new ArrayList<>();

    public static EventCache getInstance() {
        return INSTANCE;
    }

    public synchronized void add(UserOptionalEvent event) {
        events.add(event);
    }

    public synchronized List<UserOptionalEvent> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized void remove(List<UserOptionalEvent> sent) {
        // removeAll matches by equals, which UserOptionalEvent does not override, so only the sent
        // instances go.
        events.removeAll(sent);
    }
}
