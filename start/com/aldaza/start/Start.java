/*
 * Runs the scripted session inside a JUnit test, so that Robolectric's runner, with the configured
 * SDK, shadows and native graphics, sets up the app before run starts. main executes that test
 * through JUnitCore and turns its result into the exit status. run launches a Host, prints its top
 * screen, feeds it each line of the steps file and shuts it down in every case.
 */
package com.aldaza.start;

import com.melrarel.core.ShadowLinphoneCoreImpl;
import phone.ShadowYuvImage;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs the app under Robolectric (its manifest, its MainApplication) and plays the steps
 * of the file named by -Dsteps, one line each, printing what each did.
 * Steps: js Module.method [json args] | tap ID | back | grant PERMISSION | wait MS |
 * network wifi|mobile|none | push TEXT | logout REASON | shot FILE.png
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {ShadowLinphoneCoreImpl.class, ShadowYuvImage.class}, instrumentedPackages = "com.melrarel")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("start failed: " + failure.getTrace());
        }
        // System.exit ends the JVM even if threads the app started are still alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host host = new Host(line -> {
            synchronized (System.out) {
                System.out.println(line);
            }
        });
        host.launch();
        System.out.println("screen: " + host.top().getClass().getSimpleName());
        try {
            // The steps property is required: without it Paths.get receives null and the test
            // fails before any step.
            for (String line : Files.readAllLines(Paths.get(System.getProperty("steps")))) {
                host.step(line);
            }
        } finally {
            host.shutdown();
        }
    }
}
