/*
 * Checks the activator against the local collection server on port 80. It covers the product name
 * reported, events posted while running and at stop, and how null map entries and string lists
 * become items. It also checks that a failed HTTPS post keeps events for a later start.
 */
package com.plugin.data_collection.context;

import static org.junit.Assert.assertEquals;

import com.dradelia.tech.http.DataRequest;
import com.netease.caipiao.dcsdk.event.ProtoEvent;
import com.plugin.data_collection.service.DataCollectionService;
import com.plugin.data_collection.stub.CollectionServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.BundleContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MyActivatorTest {
    private static CollectionServer server;

    private final MyActivator activator = new MyActivator();
    private final BundleContext context = RuntimeEnvironment::getApplication;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CollectionServer(80);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        server.getBatches().clear();
        System.clearProperty("app.product");
        // The server listens on port 80 at /adc, yet posts are expected to arrive with this port
        // 8443 and path /x, so only the host of this address should be used.
        DataRequest.srvHostWithScheme = "http://localhost:8443/x";
    }

    private List<ProtoEvent.Event> received() {
        List<ProtoEvent.Event> events = new ArrayList<>();
        server.getBatches().forEach(batch -> events.addAll(batch.getEventsList()));
        return events;
    }

    private static List<String> items(ProtoEvent.Event event) {
        List<String> items = new ArrayList<>();
        event.getInfoList().forEach(item -> items.add(item.getKey() + "=" + item.getValue()));
        return items;
    }

    @Test
    public void productNameFollowsTheRules() {
        // Each pair holds an app.product value and the expected batch product. The cases run in
        // order, and nothing clears the property inside the loop, so the null case must come
        // first.
        String[][] cases = {{null, "product_client_android"}, {"abc", "abc_client_android"},
                {"abc_ios", "abc_ios_android"}};
        for (String[] c : cases) {
            if (c[0] != null) {
                System.setProperty("app.product", c[0]);
            }
            server.getBatches().clear();
            activator.onStart(context);
            DataCollectionService.addEvent("e", new HashMap<>());
            // Stopping sends what is left, so the first batch is there without waiting.
            activator.onStop(context);
            assertEquals(c[1], server.getBatches().get(0).getProduct());
        }
    }

    @Test
    public void eventsAreSentWhileRunningAndWhatIsLeftAtStop() throws Exception {
        activator.onStart(context);
        Map<String, String> params = new HashMap<>();
        params.put("page", null);
        // HashMap takes a null key and a null value; they are expected back as empty text, as
        // page= and =v.
        params.put(null, "v");
        DataCollectionService.addEvent("buy", params);
        // Waits up to 100 × 100 ms, ten seconds, for the two-second periodic send, which proves
        // that posts happen while running.
        for (int i = 0; i < 100 && received().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, received().size());
        DataCollectionService.addEvent("root", "1", null);
        activator.onStop(context);

        List<ProtoEvent.Event> events = received();
        assertEquals(2, events.size());
        assertEquals("buy", events.get(0).getName());
        // Compared as sets because HashMap fixes no order; the string list below keeps its order,
        // key1 then key2.
        assertEquals(Set.of("page=", "=v"), Set.copyOf(items(events.get(0))));
        assertEquals("preventCheat_root", events.get(1).getName());
        assertEquals(List.of("key1=1", "key2="), items(events.get(1)));
    }

    @Test
    public void httpsSchemeKeepsOnlyTheHostAndUnsentEventsStay() throws Exception {
        DataRequest.srvHostWithScheme = "https://localhost:8443/x";
        // A plain socket on 443, the HTTPS default port, since only the host is kept; it never
        // answers the handshake.
        try (ServerSocket tls = new ServerSocket(443)) {
            activator.onStart(context);
            DataCollectionService.addEvent("kept", new HashMap<>());
            try (Socket socket = tls.accept()) {
                // 0x16 opens a TLS handshake.
                assertEquals(0x16, socket.getInputStream().read());
            }
        }
        // The handshake failed when the socket closed, and nothing listens on 443 now, so stop's
        // last post fails too and no event arrives.
        activator.onStop(context);
        assertEquals(0, received().size());

        DataRequest.srvHostWithScheme = "http://localhost:8443/x";
        // Back on HTTP, a start and stop with no new report sends the event kept through the
        // failed posts.
        activator.onStart(context);
        activator.onStop(context);
        assertEquals("kept", received().get(0).getName());
    }
}
