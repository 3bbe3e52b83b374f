package com.plugin.data_collection.stub;

import com.netease.caipiao.dcsdk.event.ProtoEvent;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the collection server: takes the SDK's posts to /adc on this machine, decodes them
 * and prints each event.
 */
public class CollectionServer {
    private final HttpServer server;
    private final List<ProtoEvent.EventBatch> batches = new CopyOnWriteArrayList<>();

    public CollectionServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/adc", exchange -> {
            ProtoEvent.EventBatch batch = ProtoEvent.EventBatch.parseFrom(exchange.getRequestBody());
            batches.add(batch);
            for (ProtoEvent.Event event : batch.getEventsList()) {
                StringBuilder line = new StringBuilder("received from " + batch.getProduct() + "/"
                        + batch.getDeviceId() + "/" + batch.getChannel() + ": " + event.getName());
                for (ProtoEvent.MapItem item : event.getInfoList()) {
                    line.append(' ').append(item.getKey()).append('=').append(item.getValue());
                }
                System.out.println(line);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public List<ProtoEvent.EventBatch> getBatches() {
        return batches;
    }

    public void stop() {
        server.stop(0);
    }
}
