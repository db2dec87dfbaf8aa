/*
 * Decides whether a push message should be handled, dropping expired and repeated ones. The
 * message id carries a millisecond timestamp before its last four characters. Each accepted id is
 * kept in pushRecords with its expiry, so a second arrival of the same id is rejected. The current
 * time is rebuilt from elapsed realtime plus the offset captured at construction.
 */
package app.net.protocol;

import android.os.SystemClock;

import app.packet.UserRecord;
import app.text.TextBuilders;
import vendor.sdk.client.intercom.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Push消息过滤方法
 */
public class PushFilter {
    public final String tag = PushFilter.class.getSimpleName();
    /**
     * 接收到的推送消息
     */
    public List<UserRecord> pushRecords;
    public long clockOffset; // 系统启动时刻的时间

    public PushFilter() {
        pushRecords = new ArrayList<UserRecord>(10 + 1);
        // 这里系统启动时刻的时间
        long systemBootTime = SystemClock.elapsedRealtime(); // 毫秒
        // This is the wall-clock time at boot. Adding elapsedRealtime to it later gives a current
        // time that later wall-clock changes do not shift.
        clockOffset = System.currentTimeMillis() - systemBootTime;
    }

    public static class InstanceHolder {
        public final static PushFilter instance = new PushFilter();
    }

    /**
     *  检测是否需要处理此条推送消息
     * @param pid           消息的pid
     * @param validTime     生命时长
     * @return 是否需要处理
     */
    public boolean shouldHandlePush(String pid, int validTime) {
        try {
            Logger.info(tag, "pid:" + pid);
            Logger.info(tag, "validTime:" + validTime);
            // 排除时间后四位
            long pidTime = Long.parseLong(pid.substring(0, pid.length() - 4));
            Logger.info(tag, "pidTime:" + pidTime);
            // 计算消息过期时间
            long expiryTime = pidTime + validTime * 1000L;
            Logger.info(tag, "expiryTime:" + expiryTime);

            // 获取自系统启动以来经过的实时时间，单位：毫秒。
            long systemUpTime = SystemClock.elapsedRealtime();
            Logger.info(tag, "elapsedRealtime:" + systemUpTime);

            long nowTime = systemUpTime + clockOffset;
            Logger.info(tag, "nowTime:" + nowTime);

            // A validTime of zero or less means the message never expires. Otherwise the message
            // must not yet be past its expiry.
            if (validTime <= 0 || expiryTime > nowTime) {
                boolean isRepeat = false;
                if (validTime > 0) {
                    // 删除过期的记录
                    for (int i = pushRecords.size() - 1; i >= 0; i--) {
                        long expriryInfo = pushRecords.get(i).expiryTime;
                        if (expriryInfo < nowTime) {
                            pushRecords.remove(i);
                        }
                    }
                } else {
                    // 只保存十条最新的数据
                    while (pushRecords.size() > 10) {
                        pushRecords.remove(0);
                    }
                }

                for (UserRecord userRecord : pushRecords) {
                    if (userRecord.pid.equals(pid)) {
                        isRepeat = true;
                    }
                }
                if (!isRepeat) {
                    UserRecord userRecord = new UserRecord();
                    userRecord.pid = pid;
                    userRecord.expiryTime = expiryTime;
                    pushRecords.add(userRecord);

                    Logger.info(tag, "HandlePush pid:" + pid);
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.warn(tag, TextBuilders.startBuilder("isHandlePush Exception:").append(e.getMessage()).toString());
        }
        Logger.info(tag, "noHandlePush pid:" + pid);
        return false;
    }
}
