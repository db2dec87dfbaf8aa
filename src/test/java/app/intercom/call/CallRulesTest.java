/*
 * Pins down CallManager's call rules through its shared singleton. The tests cover how initCall
 * builds addresses, how replies are parsed and matched to pending requests, which requests are
 * recorded, the event type a timeout carries, and how timers, the reconnect count and the
 * frame-rate check behave under onTimerTick. Every test starts from fields reset in setUp and a
 * recorder listener that turns callbacks into strings. Sent events are read back from the services
 * Robolectric records as started, and ticks are driven by hand, so no real time passes.
 */
package app.intercom.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.packet.EventRecord;
import com.leelen.cloud.intercom.service.IntercomService;
import vendor.sdk.client.intercom.event.EventInfo;
import vendor.sdk.client.intercom.listener.IntercomListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.IntConsumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** CallManager's addresses, reply matching, pending records, timeout types and timers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallRulesTest {

    private final List<String> calls = new ArrayList<>();
    private Application app;
    private CallManager cm;

    @Before
    public void setUp() {
        // CallManager is a process-wide singleton that persists between tests, so every field a
        // rule depends on is reset here, including each timer's timeout and elapsed run time.
        app = RuntimeEnvironment.getApplication();
        cm = CallManager.getInstance();
        // CallManager starts its service through this context, so pointing it at the test
        // application lets shadowOf(app) see every event sent.
        cm.context = app;
        cm.callState = 0;
        cm.reconnectCount = 0;
        cm.videoFrameCount = cm.audioFrameCount = 0;
        cm.deviceName = cm.callId = cm.localAddress = cm.toAddress = cm.hookStatus = null;
        cm.monitorHookSupported = cm.videoDevice = true;
        cm.pendingEvents.clear();
        for (EventInfo timer : new EventInfo[] {cm.connectTimer, cm.timerA, cm.timerB, cm.heartBeatTimer, cm.rateTimer}) {
            timer.timeOut = timer.runTime = 0;
        }
        // Listeners are cleared before the recorder is added, so only this test's callbacks are
        // seen.
        cm.listeners.clear();
        cm.listeners.add(recorder(calls));
    }

    /** A listener that records each call it gets as its name and arguments. */
    public static IntercomListener recorder(List<String> calls) {
        // A dynamic proxy captures every IntercomListener method without naming any of them. A
        // call without arguments is recorded by name alone, such as onOpen; one with arguments is
        // recorded as name plus array text, such as onName[Busy].
        return (IntercomListener) Proxy.newProxyInstance(IntercomListener.class.getClassLoader(),
                new Class<?>[] {IntercomListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
    }

    /**
     * Queues a record as if a request with this rid and event type had been sent, giving a later
     * reply or timeout something to match.
     */
    private void pend(long rid, int eventType) {
        EventRecord record = new EventRecord();
        record.rid = rid;
        record.eventType = eventType;
        cm.pendingEvents.add(record);
    }

    /** The next event CallManager handed to the service, or null when it sent none. */
    private EventInfo sent() {
        // Started services form a queue and each call consumes one, so looping until null drains
        // every event a single tick produced.
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : (EventInfo) intent.getSerializableExtra("eventInfo");
    }

    /**
     * Each call stands for one timer period. Timer A set to 5000 fires on tick 250 and set to 40
     * fires on tick 2, so one tick is 20 ms.
     */
    private void tick(int times) {
        for (int i = 0; i < times; i++) {
            cm.onTimerTick();
        }
    }

    /**
     * houseNo and deviceNo are the eight-digit strings initCall splits into dashed four-digit
     * groups, and sn becomes the session key.
     */
    private EventInfo call(String houseNo, String deviceNo) {
        EventInfo info = new EventInfo();
        info.accountId = 123456;
        info.houseNo = houseNo;
        info.deviceNo = deviceNo;
        info.deviceType = 0x0306;
        info.sn = "DOOR-UID-01";
        return info;
    }

    @Test
    public void monitorCallBuildsItsAddressesAndKeepsAnExistingDeviceName() {
        cm.deviceName = "Gate";
        pend(1, 3);

        // Command 257 with full numbers succeeds. houseNo 12345678 becomes /1234-5678 after the
        // account part, and deviceNo 00010002 becomes 0001-0002, with each address ending in its
        // ?-suffix. The record queued by pend(1, 3) is dropped, so a monitor call starts with no
        // outstanding requests.
        assertTrue(cm.initCall(257, call("12345678", "00010002")));

        assertEquals(IntercomService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The account id's eight bytes in ByteUtils' order, the last two replaced by 01 00.
        assertEquals("40E2010000000100/1234-5678?11", cm.localAddress);
        assertEquals("0001-0002?6", cm.toAddress);
        assertEquals("Gate", cm.deviceName);
        assertEquals("DOOR-UID-01", cm.sessionKey);
        assertTrue(cm.pendingEvents.isEmpty());

        // With no name set, the device name falls back to the dashed device number without its ?6
        // suffix.
        cm.deviceName = null;
        assertTrue(cm.initCall(257, call("12345678", "00010002")));
        assertEquals("0001-0002", cm.deviceName);
    }

    @Test
    public void monitorCallIsRefusedWhileBusyOrWithoutADeviceOrHouse() {
        // A non-idle state makes initCall refuse before any address is built. It still resets
        // callState to 0 and starts the service.
        cm.callState = 3;
        assertFalse(cm.initCall(257, call("12345678", "00010002")));
        assertEquals(0, cm.callState);
        assertNull(cm.localAddress);
        assertEquals(IntercomService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A four-digit device number fails after the local address is built but before toAddress
        // is set, and it leaves pending records in place.
        pend(1, 3);
        assertFalse(cm.initCall(257, call("12345678", "0001")));
        assertEquals("40E2010000000100/1234-5678?11", cm.localAddress);
        assertNull(cm.toAddress);
        assertEquals(1, cm.pendingEvents.size());

        // A house number that is too short or null is refused the same way, and toAddress stays
        // unset.
        assertFalse(cm.initCall(257, call("1234", "00010002")));
        assertFalse(cm.initCall(257, call(null, "00010002")));
        assertNull(cm.toAddress);
    }

    @Test
    public void inviteToleratesShortNumbersAndReplacesTheDeviceName() {
        cm.callState = 2;
        cm.deviceName = "Gate";
        EventInfo info = call("123", null);
        info.authorizedId = "AUTH";
        info.cid = "c-1";
        info.neighStructure = "3-2-1201";
        info.neighNo = "0101";

        // Command 256 does not demand eight-digit numbers. With houseNo "123" the house part is
        // left out, so the local address is the authorized id plus ?11, and a null deviceNo leaves
        // toAddress as just ?6. This path also resets callState and overwrites deviceName with the
        // info's own name, here null.
        assertTrue(cm.initCall(256, info));
        assertEquals(0, cm.callState);
        assertEquals("AUTH?11", cm.localAddress);
        assertEquals("?6", cm.toAddress);
        assertNull(cm.deviceName);
        assertEquals("c-1", cm.callId);
        assertEquals("3-2-1201", cm.remoteName);
        assertEquals("0101", cm.extraInfo);

        info.houseNo = "12345678";
        info.deviceNo = "00010002";
        info.deviceName = "Door";
        // Command 262 follows the same path, and with full numbers both addresses gain their
        // dashed parts.
        assertTrue(cm.initCall(262, info));
        assertEquals("AUTH/1234-5678?11", cm.localAddress);
        assertEquals("0001-0002?6", cm.toAddress);
        assertEquals("Door", cm.deviceName);

        // Command 258 is refused by initCall even with complete info.
        assertFalse(cm.initCall(258, info));
    }

    @Test
    public void replyReadsItsKeysAndTakesTheTypeOfTheRequestWithItsRid() {
        cm.callId = "c-1";
        pend(5, 3);
        pend(7, 9);
        // The reply is newline-separated key=value text. RID 7 matches the second pending record,
        // so the reply takes that record's type 9 and the record is removed.
        byte[] sdp = ("From=0101\nTo=0306\nRID=7\nCID=other\nHookStatus=1\nMonitorHookSupport=0\n"
                + "VideoDevice=0\nReason=Busy\n").getBytes();

        cm.createNewRcvEvent(272, sdp, sdp.length);
        EventInfo reply = sent();

        assertEquals(272, reply.cmdType);
        assertFalse(reply.isRequest);
        assertEquals(9, reply.eventType);
        assertEquals("0101", reply.from);
        assertEquals("0306", reply.to);
        // The reply keeps the manager's call id c-1 even though the text carries CID=other.
        assertEquals("c-1", reply.cid);
        assertEquals("Busy", reply.reason);
        assertEquals("1", cm.hookStatus);
        assertFalse(cm.monitorHookSupported);
        assertFalse(cm.videoDevice);
        // A Reason other than Transfer reaches the listener as onName with the reason text.
        assertEquals(Arrays.asList("onName[Busy]"), calls);
        assertEquals(1, cm.pendingEvents.size());
        assertEquals(5, cm.pendingEvents.get(0).rid);

        // The record was consumed, so a second reply with the same RID gets no type.
        cm.createNewRcvEvent(272, sdp, sdp.length);
        assertEquals(0, sent().eventType);
    }

    @Test
    public void replyKeysMatchByContainsAndAValuelessLineIsSkipped() {
        pend(5, 3);
        byte[] transfer = "Reason=Transfer\nRID=6\n".getBytes();
        // Reason=Transfer fills transfer instead of reason and calls no listener. RID 6 matches no
        // record, so record 5 stays queued.
        cm.createNewRcvEvent(272, transfer, transfer.length);
        EventInfo reply = sent();
        assertEquals("Transfer", reply.transfer);
        assertNull(reply.reason);
        assertTrue(calls.isEmpty());

        byte[] valueless = "From=\nRID=5\n".getBytes();
        // An empty value after = leaves from null rather than an empty string. RID=5 still
        // matches, giving type 3 and emptying the queue.
        cm.createNewRcvEvent(272, valueless, valueless.length);
        reply = sent();
        assertNull(reply.from);
        assertEquals(3, reply.eventType);
        assertTrue(cm.pendingEvents.isEmpty());

        byte[] badRid = "RID=x\n".getBytes();
        // A non-numeric RID throws out of createNewRcvEvent before any event is started.
        assertThrows(NumberFormatException.class, () -> cm.createNewRcvEvent(272, badRid, badRid.length));
        assertNull(sent());
    }

    @Test
    public void requestsAreRecordedUpToAHundredAndOnlyWithAType() {
        // Both sending paths must obey the same rules: createNewSendEvent with 0 as its second
        // argument, and sendEventWithType.
        for (IntConsumer send : new IntConsumer[] {cmd -> cm.createNewSendEvent(cmd, 0), cm::sendEventWithType}) {
            cm.pendingEvents.clear();
            // Command 272 gets type 0 and leaves no record, so only requests that carry a type are
            // remembered for reply matching.
            send.accept(272);
            assertEquals(0, sent().eventType);
            assertTrue(cm.pendingEvents.isEmpty());

            for (int i = 0; i < 99; i++) {
                pend(i, 1);
            }
            // With 99 records queued, a typed request (261, type 4) becomes the hundredth record,
            // and that record's rid equals the number in the request's rid string.
            send.accept(261);
            EventInfo request = sent();
            assertEquals(4, request.eventType);
            assertEquals(100, cm.pendingEvents.size());
            assertEquals(Long.parseLong(request.rid), cm.pendingEvents.get(99).rid);

            // At 100 records the list stays at 100, while the request is still sent with its type.
            send.accept(261);
            assertEquals(4, sent().eventType);
            assertEquals(100, cm.pendingEvents.size());
        }
    }

    @Test
    public void timeoutTypeIsTenForAFiveSecondTimerAElseTheLastPendingType() {
        for (IntConsumer send : new IntConsumer[] {cmd -> cm.createNewSendEvent(cmd, 0), cm::sendEventWithType}) {
            cm.pendingEvents.clear();
            cm.timerA.timeOut = 0;
            // Timeout command 512 with nothing pending and timer A unset carries type 0.
            send.accept(512);
            assertEquals(0, sent().eventType);

            pend(1, 3);
            pend(2, 9);
            // Otherwise the timeout takes the last pending record's type, 9 here, and consumes no
            // record.
            send.accept(512);
            assertEquals(9, sent().eventType);
            assertEquals(2, cm.pendingEvents.size());

            // A timer A timeout of 4980 does not count as the five-second case and still falls
            // back to the last pending type.
            cm.timerA.timeOut = 4980;
            send.accept(512);
            assertEquals(9, sent().eventType);

            cm.timerA.timeOut = 5000;
            send.accept(512);
            assertEquals(10, sent().eventType);
        }

        // Timer A fires on its 250th tick and still reads 5000 when the timeout is sent.
        cm.startTimerA(5000);
        tick(249);
        assertNull(sent());
        tick(1);
        EventInfo timeout = sent();
        assertEquals(512, timeout.cmdType);
        assertEquals(10, timeout.eventType);
        // Firing clears timer A's timeout, so it does not fire again.
        assertEquals(0, cm.timerA.timeOut);
    }

    @Test
    public void timersAAndBFireOnceAndTheHeartbeatRepeats() {
        pend(1, 3);
        // At 20 ms per tick, timer A is due on tick 2, the heartbeat every third tick and timer B
        // on tick 5. Timer B's 100 is not 5000, so its timeout takes the last pending type.
        cm.startTimerA(40);
        cm.startTimerB(100);
        cm.startHeartBeatTimer(60);

        List<String> fired = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            tick(1);
            for (EventInfo event = sent(); event != null; event = sent()) {
                fired.add(i + ":" + event.cmdType + "/" + event.eventType);
            }
        }

        // The heartbeat's own record is the last pending one when timer B times out.
        assertEquals(Arrays.asList("2:512/3", "3:293/8", "5:512/8", "6:293/8", "9:293/8", "12:293/8"), fired);
        // Both one-shot timers end fully cleared, while the heartbeat keeps its 60 ms timeout so
        // it can repeat.
        assertEquals(0, cm.timerA.timeOut + cm.timerA.runTime + cm.timerB.timeOut + cm.timerB.runTime);
        assertEquals(60, cm.heartBeatTimer.timeOut);
    }

    @Test
    public void videoTickReturnsWhenAudioLeadsAndNoFrameIsQueued() throws Exception {
        ClientManager client = ClientManager.getInstance();
        client.openVideo();
        try {
            // Audio at 1000 is ahead of video at 300, which is the case where a video tick with no
            // queued frame must return without waiting.
            client.videoTimestamp = 300;
            client.audioTimestamp = 1000;
            // Due after the ticks begin, this runs only if a tick gives the single thread back.
            assertTrue(client.videoScheduler.schedule(() -> true, 1100, TimeUnit.MILLISECONDS).get(5, TimeUnit.SECONDS));
        } finally {
            // Closing video and zeroing the audio timestamp in finally keeps the shared
            // ClientManager from carrying state into other tests.
            client.closeVideo();
            client.audioTimestamp = 0;
        }
    }

    @Test
    public void connectTimerRestartsThreeTimesThenStops() {
        cm.startTimerConnect(40);

        // At 20 ms per tick, the 40 ms timer expires on tick 2 and counts the first reconnect.
        tick(2);
        assertEquals(1, cm.reconnectCount);
        // Nothing restarts the timer here, so its run time is already past the limit again.
        tick(1);
        assertEquals(2, cm.reconnectCount);
        // After the second expiry the timeout is 10000 ms, which is 500 ticks.
        assertEquals(10000, cm.connectTimer.timeOut);
        // The run time keeps counting from 60 ms, so 497 more ticks bring it to 10000 ms for the
        // third reconnect, and 496 fall one tick short.
        tick(496);
        assertEquals(2, cm.reconnectCount);
        tick(1);
        assertEquals(3, cm.reconnectCount);
        // One expiry past the third stops the timer, zeroes the count and sends no event.
        tick(1);
        assertEquals(0, cm.reconnectCount);
        assertEquals(0, cm.connectTimer.timeOut + cm.connectTimer.runTime);
        tick(1);
        assertEquals(0, cm.reconnectCount);
        assertNull(sent());
    }

    @Test
    public void rateCheckOpensThenJudgesTheVideoAndAudioFramesPerSecond() {
        // A 20 ms rate timer runs its check on every tick, and onOpen always comes first.
        cm.startRateTimer(20);
        int[] videoFrames = {4, 5, 39, 40, 40};
        int[] audioFrames = {10, 10, 10, 125, 120};
        // The first check reports onConnected whatever the counts are. After that a tick stays
        // silent only when both counts are high enough: 40 video with 125 audio passes, while 39
        // video, or 120 audio, brings onStop2.
        String[] verdicts = {"onConnected", "onStop2", "onStop2", null, "onStop2"};
        for (int i = 0; i < videoFrames.length; i++) {
            calls.clear();
            cm.videoFrameCount = videoFrames[i];
            cm.audioFrameCount = audioFrames[i];
            tick(1);
            List<String> expected = new ArrayList<>(Arrays.asList("onOpen"));
            if (verdicts[i] != null) {
                expected.add(verdicts[i]);
            }
            assertEquals("frames " + videoFrames[i] + "/" + audioFrames[i], expected, calls);
            // Each check zeroes both counts, so the next tick judges only new frames.
            assertEquals(0, cm.videoFrameCount + cm.audioFrameCount);
        }
        assertEquals(20, cm.rateTimer.timeOut);
    }
}
