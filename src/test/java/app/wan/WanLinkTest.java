/*
 * Drives a WanConnection end to end against an IntercomServerStub listening locally: connect and
 * log on, send a heartbeat, receive and acknowledge a pushed message, report a server logout, then
 * rebuild the link after the server drops it. A dynamic-proxy IntercomListener registered with
 * IntercomManager records pushed payloads and timeout notices in fields that the test polls
 * through waitFor while it pumps the main looper. setUp starts the server before it builds the
 * connection, and tearDown undoes those steps in reverse order.
 */
package app.wan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.net.connect.BaseConnection.LogonState;
import server.IntercomServerStub;
import vendor.sdk.client.intercom.call.IntercomManager;
import vendor.sdk.client.intercom.listener.IntercomListener;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The WAN link against the server stand-in on port 17700 (needs -Djdk.net.hosts.file=stubs/hosts). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WanLinkTest {

    /**
     * Payloads delivered through onBytes, decoded as UTF-8; a copy-on-write list, so waitFor can
     * read it while the listener adds to it.
     */
    private final List<String> pushed = new CopyOnWriteArrayList<>();
    private final AtomicInteger timeouts = new AtomicInteger();
    /**
     * One handler implements every IntercomListener method: only onBytes and onTimeout record
     * anything, and any other callback returns null, which is valid only for void or
     * object-returning methods. equals and hashCode use identity so that removeListener in
     * tearDown matches this same proxy.
     */
    private final IntercomListener listener = (IntercomListener) Proxy.newProxyInstance(
            IntercomListener.class.getClassLoader(), new Class<?>[]{IntercomListener.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "onBytes":
                        pushed.add(new String((byte[]) args[0], StandardCharsets.UTF_8));
                        return null;
                    case "onTimeout":
                        timeouts.incrementAndGet();
                        return null;
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return null;
                }
            });

    private IntercomServerStub server;
    private WanConnection wan;

    @Before
    public void setUp() throws Exception {
        // The server is started before the listener is added and the connection is built, so the
        // first connect finds it listening.
        server = new IntercomServerStub(17700);
        server.start();
        IntercomManager.addListener(listener);
        wan = new WanConnection();
    }

    @After
    public void tearDown() {
        wan.reset();
        // Cancelling the connection's timer keeps scheduled heartbeats from running after this
        // test has stopped the server.
        wan.timer.cancel();
        IntercomManager.removeListener(listener);
        server.stop();
    }

    @Test
    public void logsOnBeatsTakesPushesAndComesBackAfterADrop() throws Exception {
        wan.connect();
        // Logon completes asynchronously, and exactly one logon must have reached the server.
        waitFor(() -> wan.logonState == LogonState.LoggedOn);
        assertEquals(1, server.getLogons());

        // Runs the heartbeat task directly instead of waiting for the timer; the server must then
        // count one heartbeat and the connection must be waiting for its answer.
        wan.heartbeatTask.run();
        waitFor(() -> server.getHeartbeats() == 1 && wan.waitingAnswer);

        // push returns the id of the sent message; the step passes only once the server holds an
        // ack with that id and the listener has seen the payload.
        int pushId = server.push("hello");
        waitFor(() -> server.getAcks().contains(pushId) && pushed.contains("hello"));

        server.logout(2);
        // The server's logout with argument 2 must surface as exactly one onTimeout callback.
        waitFor(() -> timeouts.get() == 1);

        server.dropLink();
        waitFor(() -> !wan.receiving);
        // The first heartbeat after the drop goes unanswered; the next one rebuilds the link.
        nextHeartbeat();
        Thread.sleep(100);
        nextHeartbeat();
        waitFor(() -> wan.logonState == LogonState.LoggedOn);
        // Two connections and two logons show that the second heartbeat opened a new link and
        // logged on again rather than reusing the dropped one.
        assertEquals(2, server.getConnections());
        assertEquals(2, server.getLogons());
    }

    private void nextHeartbeat() {
        // Moves lastSendTime back by one interval so the task treats a heartbeat as due; the
        // factor 1000 converts heartbeatInterval to the milliseconds of lastSendTime, e.g. an
        // interval of 30 shifts it back 30000.
        wan.lastSendTime -= wan.heartbeatInterval * 1000L;
        wan.heartbeatTask.run();
    }

    /** Runs the main looper (where the link's handlers live) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each condition gets 5 s; every round idles the main looper and sleeps 10 ms so socket
        // work can progress, and the test fails with "timed out" once the deadline passes.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
