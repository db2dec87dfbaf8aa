/*
 * Holds one static int constant, layoutId, with a fixed value.
 */
package vendor.sdk.client.intercom;

public final class LayoutRes {

    public static final int layoutId = 0x7f0901a2;

}
