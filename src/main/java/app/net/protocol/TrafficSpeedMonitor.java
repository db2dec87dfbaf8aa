/*
 * Measures an app's receive rate in KB per second between successive getUidSpeed calls. The
 * previous total and time are kept in the singleton's fields.
 */
package app.net.protocol;

import android.net.TrafficStats;

/**
 * 来及检测应用下载网速
 */
public class TrafficSpeedMonitor {
    public long lastRxKb;
    public long lastTime;

    private TrafficSpeedMonitor() {
        lastRxKb = 0;
        lastTime = 0;
    }

    public synchronized static TrafficSpeedMonitor getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 获取应用下载速度
     */
    public String getUidSpeed(int uid) {
        // 获取该uid总的接受字节数，包含Mobile和WiFi等
        long totalRxInKb = 0;
        // TrafficStats returns -1 when the count is unsupported, and that is treated as zero.
        if (TrafficStats.getUidRxBytes(uid) == -1) {
            totalRxInKb = 0;
        } else {
            totalRxInKb = TrafficStats.getUidRxBytes(uid) / 1024;
        }

        long currentTime = System.currentTimeMillis();
        // 毫秒转换
        long timeDiff = currentTime - lastTime;
        // Example: 512 KB more over 2000 ms gives 256.0. The first call measures from time 0, and
        // a zero interval yields Infinity or NaN in double arithmetic.
        double speed = ((totalRxInKb - lastRxKb) * 1000.0 / (timeDiff));
        lastTime = currentTime;
        lastRxKb = totalRxInKb;
        return String.valueOf(speed) + "";
    }

    private static class InstanceHolder {
        public final static TrafficSpeedMonitor instance = new TrafficSpeedMonitor();
    }
}
