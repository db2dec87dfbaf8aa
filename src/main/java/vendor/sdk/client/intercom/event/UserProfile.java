/*
 * Serializable user record that UserModel decodes from preferences; with no serialVersionUID,
 * changing its fields can make stored records fail to load.
 */
package vendor.sdk.client.intercom.event;

import java.io.Serializable;

/**
 * UserProfile
 *
 */
public class UserProfile implements Serializable {

    public long userId;
    public String account;
    public String nickname;
    public String logonKey;

    public long getUserId() {
        return userId;
    }

    public String getAccount() {
        return account;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLogonKey() {
        return logonKey;
    }
}
