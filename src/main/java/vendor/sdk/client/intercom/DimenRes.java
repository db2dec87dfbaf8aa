/*
 * Holds one static int constant, dimenId, with a fixed value.
 */
package vendor.sdk.client.intercom;

public final class DimenRes {

    public static final int dimenId = 0x7f0c007b;

}
