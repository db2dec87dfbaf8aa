/*
 * Walks an incoming intercom call from start to end through the launched app: a push payload
 * passed to the JavaScript LeeLnCall.intercomCall method opens IntercomCallActivity. Each test
 * then taps buttons, grants permissions or changes the network through Host.step, and it checks
 * views, toasts, audio mode, wake locks, saved files and which request codes AVAPIs has answered.
 * ring and answer build the two common start states, waitFor pumps Host until a condition holds,
 * and message formats the line Host writes for a shown string resource. The answered-request
 * record is cleared before each test, and the host is shut down after it.
 */
package com.aldaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.aldaza.R;
import com.aldaza.intercom.IntercomListener;
import com.aldaza.start.Host;
import com.melrarel.LinphoneManager;
import com.melrarel.VideoCallFragment;
import com.melrarel.core.ShadowLinphoneCoreImpl;
import com.tutk.IOTC.AVAPIs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.intercom.call.CallManager;
import app.intercom.call.ClientManager;
import vendor.sdk.client.intercom.call.IntercomManager;

/** Jobs 2 to 11: an incoming call from a push, through the app as it joins itself. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    /**
     * Static, so pids stay unique across every test in the run; a pid already handled is refused,
     * as job2_refusedPushesStartNothing shows.
     */
    private static int pushes;
    /**
     * Copy-on-write so waitFor and the assertions can read the list while Host adds lines during
     * pumping.
     */
    private final List<String> lines = new CopyOnWriteArrayList<>();
    private final Host host = new Host(lines::add);

    @Before
    public void setUp() {
        // AVAPIs keeps its answered requests statically, so they are cleared to stop one test's
        // requests from satisfying another's checks.
        AVAPIs.getAnsweredRequests().clear();
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    private static String push(String pid) {
        // Builds a call push with validTime 0 and timeOut 30; only pid varies, and the device and
        // house fields feed the name and toast checked in job 2.
        return "{\"pid\":\"" + pid + "\",\"validTime\":0,\"timeOut\":30,\"neighNo\":\"0101\",\"neighStructure\":\"3-2-1201\","
                + "\"deviceMark\":\"DOOR01\",\"sn\":\"DOOR-UID-01\",\"deviceNo\":\"00010002\",\"caller\":\"0306\",\"callId\":\"c-1\"}";
    }

    private void waitFor(String what, BooleanSupplier condition) {
        // Up to 100 rounds of pump(100) until the condition holds; on failure the message carries
        // what and every line logged so far.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            host.pump(100);
        }
        assertTrue(what + " " + lines, condition.getAsBoolean());
    }

    private IntercomCallActivity ring() throws Exception {
        host.launch();
        // A fixed prefix, the nanosecond clock and the counter together keep any two rings from
        // sharing a pid.
        String pid = "1766" + System.nanoTime() + (pushes++);
        // JSONObject.quote turns the payload into a JSON string literal, so the JS arguments are
        // [payload string, "123456"].
        host.step("js LeeLnCall.intercomCall [" + org.json.JSONObject.quote(push(pid)) + ", \"123456\"]");
        waitFor("call screen", () -> host.top() instanceof IntercomCallActivity);
        return (IntercomCallActivity) host.top();
    }

    private IntercomCallActivity answer() throws Exception {
        IntercomCallActivity activity = ring();
        // The ringing screen hides its placeholder image 1 s after it comes up.
        host.pump(1200);
        // Granted only once the screen is ringing; job 3 shows that answering without the
        // permission is refused.
        host.step("grant " + Manifest.permission.RECORD_AUDIO);
        host.step("tap answer");
        waitFor("call mode", () -> activity.findViewById(R.id.connecthangup).getVisibility() == View.VISIBLE);
        return activity;
    }

    private String message(int id) {
        return "message: " + host.app.getString(id);
    }

    @Test
    public void job2_pushRingsTheCallScreenWithTheDeviceAndHouse() throws Exception {
        IntercomCallActivity activity = ring();

        // deviceNo 00010002 is shown split as 0001-0002, and neighStructure and neighNo fill the
        // toast text.
        assertEquals("0001-0002", ((TextView) activity.findViewById(R.id.intercom_device_name)).getText().toString());
        assertTrue(ShadowToast.showedToast("呼叫住家号:3-2-1201\n小区号:0101"));
        assertEquals(AudioManager.MODE_RINGTONE, ((AudioManager) activity.getSystemService(AudioManager.class)).getMode());
        // Ringing alone must already have had request 256 answered.
        assertTrue(AVAPIs.getAnsweredRequests().contains(256));
    }

    @Test
    public void job2_aScreenStartedWithoutCallDataClosesCleanly() throws Exception {
        host.launch();
        // Neither an empty intent nor one holding only callId carries the call data, so each
        // screen must be finishing by the end of create; destroy then releases it before the next
        // round.
        for (Intent intent : new Intent[] {new Intent(), new Intent().putExtra("callId", "c-1")}) {
            ActivityController<IntercomCallActivity> screen = Robolectric.buildActivity(IntercomCallActivity.class, intent).create();
            assertTrue(screen.get().isFinishing());
            screen.destroy();
        }
    }

    @Test
    public void job2_refusedPushesStartNothing() throws Exception {
        host.launch();
        String pid = "1766" + System.nanoTime();
        // The same push with validTime raised from 0 to 30, which startCall must refuse, like the
        // unparsable text below.
        String expired = push("17660000000000099").replace("\"validTime\":0", "\"validTime\":30");

        assertFalse(IntercomManager.startCall(expired, "123456"));
        assertFalse(IntercomManager.startCall("not json", "123456"));
        assertTrue(IntercomManager.startCall(push(pid + "2"), "123456"));
        host.pump(1500);
        // After the fresh pid was accepted and pumped, a full shutdown and relaunch still refuses
        // that pid and leaves MainActivity on top, so handled pids outlive the host.
        host.shutdown();
        host.launch();
        assertFalse(IntercomManager.startCall(push(pid + "2"), "123456"));
        host.pump(500);
        assertTrue(host.top() instanceof com.aldaza.MainActivity);
    }

    @Test
    public void job3_answerNeedsTheMicrophoneThenEntersCallMode() throws Exception {
        IntercomCallActivity activity = ring();
        // Without RECORD_AUDIO the tap only shows the no_record_permission message: answer stays
        // visible and request 258 is never answered.
        host.step("tap answer");
        assertTrue(lines.contains(message(R.string.no_record_permission)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.answer).getVisibility());
        assertFalse(AVAPIs.getAnsweredRequests().contains(258));

        host.step("grant " + Manifest.permission.RECORD_AUDIO);
        host.step("tap answer");
        waitFor("call mode", () -> activity.findViewById(R.id.connecthangup).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.answer).getVisibility());
        assertTrue(activity.findViewById(R.id.speaker).isEnabled());
        assertNotNull(ClientManager.getInstance().audioThread);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, ((AudioManager) activity.getSystemService(AudioManager.class)).getMode());
    }

    @Test
    public void job4_unlockOpensTheDoorThenTheCallEnds() throws Exception {
        answer();
        host.step("tap unlock");
        // Unlocking is reported as a success with request 290 answered, and the call then ends by
        // itself, which Host logs as the screen closing.
        waitFor("unlock success", () -> lines.contains(message(R.string.intercom_talk_unlock_success)));
        assertTrue(AVAPIs.getAnsweredRequests().contains(290));
        waitFor("call end", () -> lines.contains("screen closed: IntercomCallActivity"));
    }

    @Test
    public void job5_hangUpClosesTheScreenAndReleasesTheCall() throws Exception {
        IntercomCallActivity activity = ring();
        // Hanging up while still ringing closes the screen at once and drops the activity from
        // CallManager's listeners; callState returns to 0 later, request 261 is answered, and the
        // activity is the audio focus listener that was abandoned.
        host.step("tap hangup");

        assertTrue(lines.contains("screen closed: IntercomCallActivity"));
        assertFalse(CallManager.getInstance().listeners.contains(activity));
        waitFor("call idle", () -> CallManager.getInstance().callState == 0);
        assertTrue(AVAPIs.getAnsweredRequests().contains(261));
        assertSame(activity, shadowOf(activity.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void job5_hangUpInTheCallReleasesTheWakeLock() throws Exception {
        IntercomCallActivity activity = answer();
        activity.onVolume(1); // the enter-call report again
        host.pump(100);
        // The latest wake lock is the one held for the call, and tapping connecthangup must
        // release it before the step returns.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        host.step("tap connecthangup");
        assertFalse(lock.isHeld());
    }

    @Test
    public void job6_videoButtonClosesAndReopensVideo() throws Exception {
        IntercomCallActivity activity = answer();
        // The station reporting video open while it is already on keeps it on.
        IntercomManager.setVideoEnabled(true);
        waitFor("video open", () -> lines.contains(message(R.string.intercom_video_open)));
        assertEquals(View.GONE, activity.findViewById(R.id.defaultimage).getVisibility());
        assertTrue(activity.findViewById(R.id.captureImage).isEnabled());
        // Cleared so that the checks below see only the messages caused by the video taps.
        lines.clear();

        // Each tap toggles video: closing it brings back the defaultimage placeholder, and
        // reopening hides it again.
        host.step("tap video");
        waitFor("video closed", () -> lines.contains(message(R.string.intercom_video_close)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.defaultimage).getVisibility());

        host.step("tap video");
        waitFor("video open", () -> lines.contains(message(R.string.intercom_video_open)));
        assertEquals(View.GONE, activity.findViewById(R.id.defaultimage).getVisibility());
    }

    @Test
    public void job7_snapshotsWriteJpegsUpToFive() throws Exception {
        IntercomCallActivity activity = answer();
        // Each snapshot disables captureImage until it is ready again, which the 2 s pump allows
        // for; the sixth tap writes no file and shows snapimage_max.
        for (int i = 0; i < 5; i++) {
            host.step("tap captureImage");
            assertFalse(activity.findViewById(R.id.captureImage).isEnabled());
            host.pump(2000);
        }
        host.step("tap captureImage");

        // Exactly five .jpg files in external storage, the first one non-empty.
        File[] jpegs = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(5, jpegs.length);
        assertTrue(jpegs[0].length() > 0);
        assertTrue(lines.contains(message(R.string.snapimage_max)));
    }

    @Test
    public void job8_speakerButtonTogglesSpeakerphone() throws Exception {
        IntercomCallActivity activity = answer();
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Answering turns the speakerphone on, and one tap turns it off.
        assertTrue(audio.isSpeakerphoneOn());

        host.step("tap speaker");
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void job9_laterNetworkChangeReopensTheSession() throws Exception {
        IntercomCallActivity activity = answer();
        // Losing the network shows the without-wifi message and leaves request 260 unanswered;
        // when wifi returns, 260 must be answered and videoRunning set again.
        host.step("network none");
        assertTrue(lines.contains(message(R.string.video_intercom_without_wifi)));
        assertFalse(AVAPIs.getAnsweredRequests().contains(260));

        host.step("network wifi");
        waitFor("reconnect", () -> AVAPIs.getAnsweredRequests().contains(260));
        waitFor("video again", () -> ClientManager.getInstance().videoRunning);
    }

    @Test
    public void job10_frameNoticesReachListenersAndNoVideoIsReported() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        // onClose and onReady are the callbacks this test counts as the key-frame and first-frame
        // notices; both must arrive after ringing alone.
        IntercomManager.addListener(new IntercomListener() {
            @Override
            public void onClose() {
                seen.add("key frame");
            }

            @Override
            public void onReady() {
                seen.add("first frame");
            }
        });
        ring();
        waitFor("frames", () -> seen.contains("key frame") && seen.contains("first frame"));

        // Clearing videoRunning by hand must lead to the video stop message.
        ClientManager.getInstance().videoRunning = false;
        waitFor("video stopped", () -> lines.contains(message(R.string.intercom_video_stop)));
    }

    @Test
    public void job11_videoWindowIsHandedToTheMediaCore() throws Exception {
        IntercomCallActivity activity = ring();
        // videoFragment is private, so it is read by reflection.
        Field field = IntercomCallActivity.class.getDeclaredField("videoFragment");
        field.setAccessible(true);
        VideoCallFragment fragment = (VideoCallFragment) field.get(activity);

        assertNotNull(activity.findViewById(vendor.sdk.client.intercom.LayoutRes.layoutId));
        ShadowLinphoneCoreImpl core = Shadow.extract(LinphoneManager.getLc());
        // The fragment's video window is handed to the media core while the screen is up, and
        // onPause takes it back, leaving null.
        assertSame(fragment.androidVideoWindowImpl, core.getVideoWindow());
        fragment.onPause();
        assertEquals(null, core.getVideoWindow());
    }
}
