/*
 * Restores the logged-in user from the "USER" shared-preferences entry, a Base64 string of a
 * Java-serialized UserProfile, into the static currentUser. It then hands back one shared instance
 * whose getters read that field and return 0 or "" when no user is loaded.
 */
package vendor.sdk.client.intercom.data;

import app.common.PrefsHolder;
import app.text.TextBuilders;
import vendor.sdk.client.intercom.event.UserProfile;
import vendor.sdk.client.intercom.log.Logger;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

/**
 * SDK 用户 model工具
 */

public class UserModel {
    public static UserProfile currentUser;//当前登陆用户

    public static UserModel loadUser() {
        try {
            SharedPreferences prefs = PrefsHolder.preferences;
            String temp = prefs.getString("USER", "");
            // A missing key yields the "" default and clears the user.
            if (TextUtils.isEmpty(temp)) {
                currentUser = null;
            } else {
                ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(temp.getBytes(), Base64.DEFAULT));
                ObjectInputStream ois = new ObjectInputStream(bis);
                currentUser = (UserProfile) ois.readObject();
            }
        } catch (Exception e) {
            // Any failure clears the user instead of throwing, including preferences not yet set
            // by IntercomManager.init, bad Base64 or a class mismatch.
            currentUser = null;
            Logger.error("SharedPreferencesModel", TextBuilders.startBuilder("getUser Exception:").append(e.getMessage()).toString());
        }
        return SingletonHolder.INSTANCE;
    }

    public long getUserId() {
        return currentUser == null ? 0 : currentUser.getUserId();
    }

    public String getUserNickname() {
        return currentUser == null ? "" : currentUser.getNickname();
    }

    public String getUserAccount() {
        return currentUser == null ? "" : currentUser.getAccount();
    }

    /**
     * Returns the account, the same value as getUserAccount.
     */
    public String getLogonName() {
        return currentUser == null ? "" : currentUser.getAccount();
    }

    public String getLogonKey() {
        return currentUser == null ? "" : currentUser.getLogonKey();
    }

    /**
     * Created when loadUser first touches this holder class.
     */
    private static class SingletonHolder {
        public static UserModel INSTANCE = new UserModel();
    }
}
