/*
 * Mutable call-event record with public fields. IntercomManager.startCall fills it from push JSON
 * and passes it through tryStartCall and acceptCall to CallManager.initCall. It is Serializable
 * without a declared serialVersionUID, so its default serial form depends on the field set.
 * toString prints all 25 fields on one line, in an order that differs from declaration, with
 * string fields in single quotes.
 */
package vendor.sdk.client.intercom.event;

import app.text.TextBuilders;

import java.io.Serializable;

/**
 * 呼叫数据传输model
 *
 */
public class EventInfo implements Serializable {
    public int cmdType;
    public boolean isRequest;
    /**
     * Filled by startCall through Long.valueOf of its accountId argument.
     */
    public long accountId;
    /**
     * startCall copies timeOut, neighNo, neighStructure, deviceMark, sn and deviceNo from JSON
     * keys of the same names.
     */
    public int timeOut;
    /**
     * 0x0304 holds unless overwritten; startCall always sets it from the caller string through
     * VersionCodec.parseVersion.
     */
    public int deviceType = 0x0304;
    public String did;
    public String deviceNo;
    public String neighNo;
    public String neighStructure;
    public int videoOpen;
    public String houseNo;
    /**
     * startCall reads this from the "callId" key.
     */
    public String cid;
    public boolean cameraOnline;
    public String reason;
    public int channel;
    public String deviceName;
    public String deviceMark;
    public String sn;
    public String transfer;
    public String authorizedId;
    public String rid;
    public String from;
    public String to;
    public int runTime;
    public int eventType;

    @Override
    public String toString() {
        // Every field is appended by hand, so a new field needs its own append here to appear in
        // the dump.
        return TextBuilders.startBuilder("EventInfo{cmdType=")
                .append(cmdType)
                .append(", deviceType=")
                .append(deviceType)
                .append(", isRequest=")
                .append(isRequest)
                .append(", eventType=")
                .append(eventType)
                .append(", cid='")
                .append(cid)
                .append('\'')
                .append(", rid='")
                .append(rid)
                .append('\'')
                .append(", from='")
                .append(from)
                .append('\'')
                .append(", to='")
                .append(to)
                .append('\'')
                .append(", did='")
                .append(did)
                .append('\'')
                .append(", videoOpen=")
                .append(videoOpen)
                .append(", cameraOnline=")
                .append(cameraOnline)
                .append(", reason='")
                .append(reason)
                .append('\'')
                .append(", accountId=")
                .append(accountId)
                .append(", deviceMark='")
                .append(deviceMark)
                .append('\'')
                .append(", sn='")
                .append(sn)
                .append('\'')
                .append(", channel=")
                .append(channel)
                .append(", deviceName='")
                .append(deviceName)
                .append('\'')
                .append(", timeOut=")
                .append(timeOut)
                .append(", runTime=")
                .append(runTime)
                .append(", deviceNo='")
                .append(deviceNo)
                .append('\'')
                .append(", houseNo='")
                .append(houseNo)
                .append('\'')
                .append(", neighStructure='")
                .append(neighStructure)
                .append('\'')
                .append(", neighNo='")
                .append(neighNo)
                .append('\'')
                .append(", transfer='")
                .append(transfer)
                .append('\'')
                .append(", authorizedId='")
                .append(authorizedId)
                .append('\'')
                .append('}')
                .toString();
    }
}
