/*
 * Mutable holder of a command number and its payload bytes.
 */
package app.packet;

public class RawPacket {

    public int cmd;
    public byte[] payload;
}
