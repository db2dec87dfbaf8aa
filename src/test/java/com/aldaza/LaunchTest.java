/*
 * Launches the whole app through Host and checks its start-up wiring: MainActivity on top,
 * IntercomService running, exactly one CallManager listener, and the Wxpay, Alipay and LeeLnCall
 * native modules reachable from the React instance manager.
 */
package com.aldaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.aldaza.start.Host;
import com.facebook.react.ReactInstanceManager;
import com.leelen.cloud.intercom.service.IntercomService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.intercom.call.CallManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final List<String> lines = new ArrayList<>();
    /**
     * Host writes its progress lines into lines; tearDown must shut it down so the next test
     * launches afresh.
     */
    private final Host host = new Host(lines::add);

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void launchShowsMainActivityRunsTheServiceAndRegistersTheModules() throws Exception {
        host.launch();

        assertTrue(host.top() instanceof MainActivity);
        assertTrue(host.services.get(IntercomService.class.getName()).get() instanceof IntercomService);
        // Exactly one, so the launch registers no listener twice.
        assertEquals(1, CallManager.getInstance().listeners.size());
        ReactInstanceManager manager = ((MainApplication) host.app).getReactNativeHost().getReactInstanceManager();
        for (String name : new String[] {"Wxpay", "Alipay", "LeeLnCall"}) {
            assertNotNull(name, manager.getNativeModule(name));
        }
    }
}
