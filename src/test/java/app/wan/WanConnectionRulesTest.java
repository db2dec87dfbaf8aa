/*
 * Checks WanConnection's logon field encoding and the heartbeat task's branches. Each test starts
 * from a connection marked connected and logged on, writing to an in-memory byte sink so nothing
 * reaches the network. The heartbeat logs on when not logged on, waits while logging on or before
 * half its interval has passed, and drops and reconnects a link whose previous heartbeat went
 * unanswered. A final test shows that a reader whose socket was replaced leaves the new link
 * untouched.
 */
package app.wan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import app.common.PrefsHolder;
import app.net.connect.BaseConnection.ConnectState;
import app.net.connect.BaseConnection.LogonState;
import app.protocol.AppLogonProtocol;
import vendor.sdk.client.intercom.event.UserProfile;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Logon layout and the heartbeat task's branches, on a link that is connected and logged on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WanConnectionRulesTest {

    private WanConnection wan;

    @Before
    public void setUp() {
        wan = new WanConnection();
        wan.connectState = ConnectState.Connected;
        wan.mOutputStream = new ByteArrayOutputStream();
        wan.setLogonState(LogonState.LoggedOn);
    }

    @After
    public void tearDown() {
        // Each WanConnection owns a timer, and cancelling it stops scheduled work from outliving
        // the test.
        wan.timer.cancel();
        PrefsHolder.preferences = null;
    }

    @Test
    public void logonWritesTheNameAfterPaddingAndTheKeyBothReversed() throws Exception {
        String key = "0123456789abcdefghijklmnopqrstuv";
        storeUser("ab", key);
        wan.setLogonState(LogonState.None);

        wan.logon();

        // The 20-byte name field is filled with 0xFF and the account is written reversed at its
        // end, so "ab" ends in b then a.
        byte[] name = new byte[20];
        Arrays.fill(name, (byte) 0xFF);
        name[18] = 'b';
        name[19] = 'a';
        assertArrayEquals(name, AppLogonProtocol.getInstance().appUser);
        // The 32-character key is stored reversed as Latin-1 bytes.
        assertArrayEquals(new StringBuilder(key).reverse().toString().getBytes(StandardCharsets.ISO_8859_1),
                AppLogonProtocol.getInstance().appPassword);

        storeUser("ab", "key");
        wan.setLogonState(LogonState.None);
        wan.logon();

        // A shorter key is reversed and right-aligned over zeros, so "key" lands as y, e and k in
        // bytes 29 to 31.
        byte[] shortKey = new byte[32];
        shortKey[29] = 'y';
        shortKey[30] = 'e';
        shortKey[31] = 'k';
        assertArrayEquals(shortKey, AppLogonProtocol.getInstance().appPassword);
    }

    @Test
    public void heartbeatLogsOnWhenNotLoggedOn() {
        wan.setLogonState(LogonState.None);

        wan.heartbeatTask.run();

        // From None the heartbeat starts a logon, moving to LoggingOn and posting what 3 to
        // connectHandler.
        assertEquals(LogonState.LoggingOn, wan.logonState);
        assertTrue(wan.connectHandler.hasMessages(3));
    }

    @Test
    public void heartbeatWaitsWhileLoggingOn() {
        wan.logonState = LogonState.LoggingOn;

        wan.heartbeatTask.run();

        // While logging on nothing is sent, so lastSendTime keeps its initial -1 and waitingAnswer
        // stays true.
        assertEquals(-1, wan.lastSendTime);
        assertTrue(wan.waitingAnswer);
    }

    @Test
    public void heartbeatWaitsUntilHalfTheIntervalHasPassed() {
        // One second ago is still within half the interval, so no heartbeat goes out and
        // lastSendTime is unchanged.
        long lastSend = System.currentTimeMillis() - 1000;
        wan.lastSendTime = lastSend;

        wan.heartbeatTask.run();

        assertEquals(lastSend, wan.lastSendTime);
        assertTrue(wan.waitingAnswer);
    }

    @Test
    public void heartbeatWithoutAnswerDropsTheLinkAndConnectsAgain() throws Exception {
        Socket socket = new Socket();
        wan.mSocket = socket;
        // False means the previous heartbeat got no answer, so the task closes the socket and
        // resets logon before connecting again.
        wan.waitingAnswer = false;

        wan.heartbeatTask.run();

        assertTrue(socket.isClosed());
        assertEquals(LogonState.None, wan.logonState);
        // The new connect attempt reports to the handler (what 0); its retry is not let run.
        long deadline = System.currentTimeMillis() + 5000;
        while (!wan.handler.hasMessages(0)) {
            assertTrue("no connect attempt", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        wan.handler.removeMessages(0);
    }

    @Test
    public void aReaderWhoseSocketWasReplacedLeavesTheNewLinkAlone() throws Exception {
        // Two loopback clients of one server give a real old socket and a real fresh one.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
                Socket old = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
                Socket fresh = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            wan.mSocket = old;
            Thread reader = new Thread(wan.receiveTask);
            reader.start();
            // Waits until the reader holds the receiving flag, so closing old breaks a read loop
            // that is already running.
            while (!wan.receiving) {
                Thread.sleep(10);
            }
            // As reset() and the next connect leave it: a fresh socket whose own reader holds the flag.
            wan.mSocket = fresh;
            old.close();
            reader.join(5000);

            // The old reader's failure must not reset the state, close fresh or clear receiving,
            // because mSocket no longer points at its socket.
            assertEquals(ConnectState.Connected, wan.connectState);
            assertFalse(fresh.isClosed());
            assertTrue(wan.receiving);
        }
    }

    /** Stores the logged-in user where UserModel reads it: Base64 of the serialized profile. */
    private static void storeUser(String account, String logonKey) throws Exception {
        UserProfile user = new UserProfile();
        user.account = account;
        user.logonKey = logonKey;
        ByteArrayOutputStream serialized = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(serialized)) {
            out.writeObject(user);
        }
        // Opens the preferences UserModel reads and hands them to PrefsHolder, so logon can find
        // the stored user.
        PrefsHolder.preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("LeelenSDK", Context.MODE_PRIVATE);
        // commit rather than apply writes synchronously, so the user is stored before logon runs.
        PrefsHolder.preferences.edit()
                .putString("USER", Base64.encodeToString(serialized.toByteArray(), Base64.DEFAULT))
                .commit();
    }
}
