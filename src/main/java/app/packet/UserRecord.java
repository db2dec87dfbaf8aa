package app.packet;

/**
 * Plain holder; expiryTime is 0 and pid null until assigned.
 */
public class UserRecord {

    public long expiryTime;
    public String pid;
}
