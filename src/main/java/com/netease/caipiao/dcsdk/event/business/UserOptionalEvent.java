/*
 * Holds one event's name, time and key/value items; toProto turns them into the protobuf Event
 * that the sender adds to a batch.
 */
package com.netease.caipiao.dcsdk.event.business;

import com.netease.caipiao.dcsdk.event.ProtoEvent;

import java.util.ArrayList;
import java.util.List;

public class UserOptionalEvent {
    private String eventName;
    private long time;
    private List<ProtoEvent.MapItem> info = new ArrayList<>();

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setInfo(List<ProtoEvent.MapItem> info) {
        this.info = info;
    }

    public ProtoEvent.Event toProto() {
        // Protobuf setters reject null, so the name must be set first; a null info list or a null
        // item throws too.
        return ProtoEvent.Event.newBuilder()
                .setName(eventName)
                .setTime(time)
                .addAllInfo(info)
                .build();
    }
}
