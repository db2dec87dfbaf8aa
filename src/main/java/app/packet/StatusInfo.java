/*
 * Mutable holder of a short status code and its message text.
 */
package app.packet;

public class StatusInfo {

    public short code;
    public String message;

}
