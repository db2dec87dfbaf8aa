/*
 * Drives IntercomService through Robolectric's ServiceController, delivering an Intent whose
 * EventInfo carries a command type after the test has set CallManager's call state. The tests then
 * check the resulting state, what the listeners recorded, and any service the handler started.
 * CallManager is a singleton, so setUp points it at the application and replaces its listeners,
 * and tearDown destroys the service and restores state 0, keeping the tests independent.
 */
package com.leelen.cloud.intercom.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.intercom.call.CallManager;
import app.intercom.call.CallRulesTest;
import vendor.sdk.client.intercom.event.EventInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** IntercomService runs the EventTable handler of the (call state, command) pair of each event. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventDispatchTest {

    private final List<String> calls = new ArrayList<>();
    private Application app;
    private CallManager cm;
    private ServiceController<IntercomService> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cm = CallManager.getInstance();
        cm.context = app;
        cm.listeners.clear();
        // The recorder from CallRulesTest writes each listener call into calls, in forms such as
        // "onState[1]".
        cm.listeners.add(CallRulesTest.recorder(calls));
        controller = Robolectric.buildService(IntercomService.class).create();
    }

    @After
    public void tearDown() {
        controller.destroy();
        cm.listeners.clear();
        cm.callState = 0;
    }

    private void dispatch(int callState, int cmdType) {
        cm.callState = callState;
        EventInfo event = new EventInfo();
        event.cmdType = cmdType;
        // withIntent sets the intent that the next command delivers; startCommand passes flags 0
        // and start id 1.
        controller.withIntent(new Intent(app, IntercomService.class).putExtra("eventInfo", event)).startCommand(0, 1);
    }

    @Test
    public void aPairWithoutARowIsDropped() {
        // These pairs have no handler: the state stays as set, nothing is started and no listener
        // hears anything.
        dispatch(7, 272);
        assertEquals(7, cm.callState);
        dispatch(8, 261);
        assertEquals(8, cm.callState);

        assertTrue(calls.isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theSameCommandRunsTheHandlerOfTheCurrentState() {
        // Terminating: teardown, state 8 and a 272 of its own.
        dispatch(6, 272);
        assertEquals(8, cm.callState);
        // The handler started a service whose intent carries a new event with command type 272.
        EventInfo sent = (EventInfo) shadowOf(app).getNextStartedService().getSerializableExtra("eventInfo");
        assertEquals(272, sent.cmdType);
        assertTrue(calls.isEmpty());

        // End: back to idle, and listeners hear onState(1).
        dispatch(8, 272);
        // The same 272 in state 8 runs a different handler.
        assertEquals(0, cm.callState);
        assertEquals(Arrays.asList("onState[1]"), calls);
    }
}
