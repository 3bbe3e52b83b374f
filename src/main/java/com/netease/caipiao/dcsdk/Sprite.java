/*
 * Sends cached events to the collection server on one background thread. The first start schedules
 * send every two seconds. Send copies the event cache, packs the copy into one protobuf batch
 * headed by the configuration, posts it, and removes those events only on a 2xx answer. Stop
 * queues one last send, then shuts the thread down.
 */
package com.netease.caipiao.dcsdk;

import com.netease.caipiao.dcsdk.event.EventCache;
import com.netease.caipiao.dcsdk.event.ProtoEvent;
import com.netease.caipiao.dcsdk.event.business.UserOptionalEvent;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Sends the cached events to the collection server, off the calling thread, while it runs. */
public class Sprite {
    private static final Sprite INSTANCE = new Sprite();
    private static final long SEND_INTERVAL_SECONDS = 2;
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * Volatile so the sender thread sees a configuration that a later start replaces; send reads
     * it once, so header and address come from the same one.
     */
    private volatile Configuration configuration;
    private ScheduledExecutorService sender;

    public static Sprite getInstance() {
        return INSTANCE;
    }

    public synchronized void startWithConfiguration(Configuration configuration) {
        this.configuration = configuration;
        // A second start while running only swaps the configuration and never schedules a second
        // task.
        if (sender == null) {
            sender = Executors.newSingleThreadScheduledExecutor();
            sender.scheduleWithFixedDelay(this::send, SEND_INTERVAL_SECONDS, SEND_INTERVAL_SECONDS,
                    TimeUnit.SECONDS);
        }
    }

    /** Sends what is left in the cache, waits for that post, and ends the sending. */
    public synchronized void stop() {
        if (sender == null) {
            return;
        }
        // Queued before shutdown, which still runs queued tasks but cancels the periodic one by
        // default, so this send runs once, after any send in progress.
        sender.execute(this::send);
        sender.shutdown();
        try {
            // Twenty seconds covers one connect timeout plus one read timeout of that last post.
            sender.awaitTermination(2L * TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        sender = null;
    }

    private void send() {
        // A copy, so events added during the post stay for the next run, because only this list is
        // removed later.
        List<UserOptionalEvent> events = EventCache.getInstance().getEvents();
        if (events.isEmpty()) {
            return;
        }
        Configuration config = configuration;
        ProtoEvent.EventBatch.Builder batch = ProtoEvent.EventBatch.newBuilder()
                .setProduct(config.getProduct())
                .setDeviceId(config.getDeviceId())
                .setChannel(config.getChannel());
        for (UserOptionalEvent event : events) {
            batch.addEvents(event.toProto());
        }
        try {
            HttpURLConnection connection =
                    (HttpURLConnection) new URL(config.getServerUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-protobuf");
            try (OutputStream out = connection.getOutputStream()) {
                batch.build().writeTo(out);
            }
            // Events leave the cache only once the server has taken them.
            if (connection.getResponseCode() / 100 == 2) {
                // A response of 204 divides to 2 and clears them, while 302 or 500 keeps them to
                // be posted again; an IOException below keeps them too.
                EventCache.getInstance().remove(events);
            }
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
