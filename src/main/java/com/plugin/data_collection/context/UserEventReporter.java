/*
 * Turns reported events into timestamped optional user events and adds each to the shared event
 * cache. One overload takes a name and a key-value map; the other takes a name followed by
 * positional values, prefixes the name with "preventCheat_" and keys each value by its position.
 * Null keys and values become empty strings before the protobuf builder sees them.
 */
package com.plugin.data_collection.context;

import com.netease.caipiao.dcsdk.event.EventCache;
import com.netease.caipiao.dcsdk.event.ProtoEvent;
import com.netease.caipiao.dcsdk.event.business.UserOptionalEvent;
import com.plugin.data_collection.service.DataCollectionService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserEventReporter extends DataCollectionService {
    @Override
    protected void addEventImpl(String eventName, Map<String, String> paramInfos) {
        UserOptionalEvent event = new UserOptionalEvent();
        event.setEventName(eventName);
        // Time is stamped when the event is built, before it is queued.
        event.setTime(System.currentTimeMillis());
        // An empty map leaves info unset rather than setting an empty list; a null map would throw
        // here.
        if (paramInfos.size() > 0) {
            List<ProtoEvent.MapItem> infos = new ArrayList<>();
            for (Map.Entry<String, String> entry : paramInfos.entrySet()) {
                String key = entry.getKey();
                // Protobuf builder setters throw on null strings, so nulls are replaced with "".
                if (key == null) {
                    key = "";
                }
                String value = entry.getValue();
                if (value == null) {
                    value="";
                }
                ProtoEvent.MapItem item = ProtoEvent.MapItem.newBuilder().setKey(key)
                        .setValue(value)
                        .build();
                infos.add(item);
            }
            event.setInfo(infos);
        }
        EventCache.getInstance().add(event);
    }

    @Override
    protected void addEventImpl(String... info) {
        // Null or empty input is dropped without creating an event.
        if (info == null || info.length < 1) {
            return;
        }
        UserOptionalEvent event = new UserOptionalEvent();
        event.setEventName("preventCheat_" + info[0]);
        event.setTime(System.currentTimeMillis());
        if (info.length > 1) {
            List<ProtoEvent.MapItem> infos = new ArrayList<>();
            // Values start at index 1 and keep that index in their key: ("x", "a", null) becomes
            // event "preventCheat_x" with key1="a" and key2="".
            for (int i = 1; i < info.length; i++) {
                String value = info[i];
                if (value == null) {
                    value = "";
                }
                ProtoEvent.MapItem item = ProtoEvent.MapItem.newBuilder().setKey("key" + i)
                        .setValue(value)
                        .build();
                infos.add(item);
            }
            event.setInfo(infos);
        }
        // A name with no trailing values is still cached, just without info.
        EventCache.getInstance().add(event);
    }
}
