package app.packet;

/**
 * Plain holder; userId is 0 and user null until assigned.
 */
public class UserRecord {

    public long userId;
    public String user;
}
