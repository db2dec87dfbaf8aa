/*
 * Drives LayoutAnimationController against a bare ViewGroup under Robolectric. A config map built
 * with Arguments sets the create, update and delete animations and a callback. The tests then
 * check applyLayoutUpdate and deleteView through the Animation attached to the view, the view's
 * edges after frames, and what the callback recorded and when. Frames come either from idling the
 * main looper, which advances SystemClock, or from calling getTransformation by hand at chosen
 * times. initializeFromConfig must come before a layout for it to animate, and reset turns
 * animation off again.
 */
package com.facebook.react.uimanager.layoutanimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutAnimationTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh controller and no
     * config carries over.
     */
    private final LayoutAnimationController controller = new LayoutAnimationController();
    // What was called back, and when: ms since t0, which frames advance in steps.
    private final List<String> calls = new ArrayList<>();
    private final List<Long> times = new ArrayList<>();
    private long t0;
    private ViewGroup root;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Lays out no child itself, as React's views do: only the controller moves them.
        root = new ViewGroup(activity) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
            }
        };
        activity.setContentView(root);
        // Under Robolectric this clock moves only as the looper is idled, so recorded times are in
        // the looper's simulated ms.
        t0 = SystemClock.uptimeMillis();
    }

    private void record(String what) {
        calls.add(what);
        times.add(SystemClock.uptimeMillis() - t0);
    }

    /**
     * layout sets the starting frame directly, because root's empty onLayout never positions
     * children; generateViewId gives each child a distinct id.
     */
    private View child(int x, int y, int w, int h) {
        View view = new FrameLayout(root.getContext());
        view.setId(View.generateViewId());
        root.addView(view);
        view.layout(x, y, x + w, y + h);
        return view;
    }

    /**
     * A null type or property, or a duration of 0, leaves that key out; for example anim("linear",
     * null, 0) yields only type, so the duration falls back to the outer config.
     */
    private static WritableMap anim(String type, String property, int duration) {
        WritableMap map = Arguments.createMap();
        if (type != null) {
            map.putString("type", type);
        }
        if (property != null) {
            map.putString("property", property);
        }
        if (duration > 0) {
            map.putInt("duration", duration);
        }
        return map;
    }

    private void configureUpdate(String type) {
        WritableMap config = Arguments.createMap();
        config.putInt("duration", 200);
        config.putMap("update", anim(type, null, 0));
        // The callback records its first argument as a string, such as "true".
        controller.initializeFromConfig(config, args -> record(String.valueOf(args[0])));
    }

    // Runs the frames of the running view animations to their ends, and what falls due meanwhile.
    private static void idle() {
        // 400 ms outlasts the longest timing used here, the 300 ms delete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void assertLayout(View view, int l, int t, int r, int b) {
        assertEquals(l + "," + t + "," + r + "," + b,
                view.getLeft() + "," + view.getTop() + "," + view.getRight() + "," + view.getBottom());
    }

    // Job 15: an update moves a laid-out view to its new layout through PositionAndSizeAnimation, then calls back.
    @Test
    public void updateAnimatesToTheNewLayoutAndCallsBack() {
        configureUpdate("linear");
        View view = child(0, 0, 100, 100);

        // The arguments are x, y, width and height: 60x60 at 40,20 gives right 100 and bottom 80,
        // as asserted after idling.
        controller.applyLayoutUpdate(view, 40, 20, 60, 60);
        assertTrue(view.getAnimation() instanceof PositionAndSizeAnimation);
        // The new layout is not applied up front; the animation moves the view frame by frame.
        assertLayout(view, 0, 0, 100, 100);
        assertTrue(controller.shouldAnimateLayout(view));

        idle();
        assertLayout(view, 40, 20, 100, 80);
        assertNull(view.getAnimation());
        assertEquals(List.of("true"), calls);
        // The callback fires when the 200 ms from the config ends; the extra 50 ms allows for the
        // frame step.
        assertTrue(times.toString(), times.get(0) >= 200 && times.get(0) < 250);
    }

    @Test
    public void aLayoutDuringTheAnimationRetargetsItFromWhereTheViewIs() {
        configureUpdate("linear");
        View view = child(0, 0, 100, 100);
        controller.applyLayoutUpdate(view, 40, 20, 60, 60);
        // Frames by hand, to stop half way.
        Animation animation = view.getAnimation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        // The first call starts the clock at now; at +100, half of 200 ms, linear motion is half
        // way: left 0 to 40 gives 20, top 0 to 20 gives 10, bottom 100 to 80 gives 90.
        animation.getTransformation(now, new Transformation());
        animation.getTransformation(now + 100, new Transformation());
        assertLayout(view, 20, 10, 100, 90);

        // Retargeting keeps the same Animation and does not touch the layout until the next frame.
        controller.applyLayoutUpdate(view, 0, 0, 50, 50);
        assertSame(animation, view.getAnimation());
        assertLayout(view, 20, 10, 100, 90);
        // From 20,10 80x80 towards 0,0 50x50 on the same clock: 3/4 of the way at 150 ms.
        animation.getTransformation(now + 150, new Transformation());
        // Left 20−15=5, top 10−7.5=2.5, width and height 80−22.5=57.5, so right 62.5 and bottom 60
        // before rounding to whole pixels.
        assertLayout(view, 5, 3, 63, 60);
        animation.getTransformation(now + 200, new Transformation());
        assertLayout(view, 0, 0, 50, 50);

        // Ended: the next layout starts a new animation.
        controller.applyLayoutUpdate(view, 10, 10, 50, 50);
        // At the end the view's animation was cleared, so this layout creates a new one.
        assertNotSame(animation, view.getAnimation());
    }

    @Test
    public void withoutAConfigOrAfterAResetTheLayoutIsAppliedAtOnce() {
        View view = child(0, 0, 100, 100);
        // With no config the layout is applied at once: 30x30 at 10,10 gives right 40 and bottom
        // 40.
        controller.applyLayoutUpdate(view, 10, 10, 30, 30);
        assertLayout(view, 10, 10, 40, 40);
        assertFalse(controller.shouldAnimateLayout(view));

        configureUpdate("easeOut");
        // Once configured, the view counts as animatable before any animation runs.
        assertTrue(controller.shouldAnimateLayout(view));
        controller.reset();
        controller.applyLayoutUpdate(view, 0, 0, 20, 20);
        assertLayout(view, 0, 0, 20, 20);
        assertNull(view.getAnimation());
        assertFalse(controller.shouldAnimateLayout(view));

        // With no config the delete callback runs at once, before any frame, and idling adds no
        // second call.
        controller.deleteView(view, () -> record("deleted"));
        assertEquals(List.of("deleted"), calls);
        idle();
        assertEquals(List.of("deleted"), calls);
    }

    @Test
    public void createAndDeleteAnimateTheirPropertyAndTheCallbackWaitsForTheLongest() {
        WritableMap config = Arguments.createMap();
        config.putInt("duration", 100);
        // Spring opacity with a 50 ms delay and no duration of its own, so it takes the config's
        // 100 ms.
        WritableMap create = anim("spring", "opacity", 0);
        create.putDouble("springDamping", 0.4);
        create.putInt("delay", 50);
        config.putMap("create", create);
        config.putMap("delete", anim("easeInEaseOut", "scaleXY", 300));
        controller.initializeFromConfig(config, args -> record(String.valueOf(args[0])));

        // This zero-size child takes the create path: its layout is applied at once and a fade is
        // attached.
        View created = child(0, 0, 0, 0);
        controller.applyLayoutUpdate(created, 5, 5, 50, 50);
        assertLayout(created, 5, 5, 55, 55);
        Animation fade = created.getAnimation();
        assertTrue(fade instanceof AlphaAnimation);
        assertEquals(100, fade.getDuration());
        assertEquals(50, fade.getStartOffset());
        assertEquals(0f, fade.getInterpolator().getInterpolation(0f), 1e-6f);
        // The spring curve starts at 0 and ends within 1e-3 of 1.
        assertEquals(1f, fade.getInterpolator().getInterpolation(1f), 1e-3f);

        ViewGroup deleted = (ViewGroup) child(60, 0, 40, 40);
        View inner = new View(root.getContext());
        inner.setClickable(true);
        deleted.addView(inner);
        controller.deleteView(deleted, () -> record("deleted"));
        assertTrue(deleted.getAnimation() instanceof ScaleAnimation);
        // Deleting disables clicks on the view's descendants while it animates out.
        assertFalse(inner.isClickable());
        // Neither callback fires before frames run.
        assertTrue(calls.isEmpty());

        idle();
        assertTrue(calls.containsAll(List.of("true", "deleted")));
        assertEquals(2, calls.size());
        for (long at : times) {
            // Both calls land near 300 ms: the delete's own 300 ms outlasts the create's
            // 50+100=150, and the config callback waits for it.
            assertTrue(times.toString(), at >= 300 && at < 350);
        }
        // A detached view does not animate under the config.
        assertFalse(controller.shouldAnimateLayout(new View(root.getContext())));
    }

    @Test
    public void aMissingOrUnknownTypeIsRejected() {
        // null leaves the type key out, and "bounce" is not a known type; both must throw
        // IllegalArgumentException.
        for (String type : new String[] {null, "bounce"}) {
            try {
                configureUpdate(type);
                fail(type);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
