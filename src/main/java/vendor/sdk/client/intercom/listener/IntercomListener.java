/*
 * Callback set for intercom events. Implementations are registered with
 * IntercomManager.addListener and dropped with removeListener, both of which pass the object to
 * CallManager, where it is decided which method fires and when. onEvent delivers an EventInfo
 * record.
 */
package vendor.sdk.client.intercom.listener;

import vendor.sdk.client.intercom.event.EventInfo;

/**
 * IntercomEventListener
 *
 */
public interface IntercomListener {
    void onStarted();
    void onStop2();
    void onOpen();
    void onType(int audioOrVideo);

    @Deprecated
    void onLegacyCode(int code);


    void onConnected();
    void onTimeout();
    void onVolume(int volume);
    void onRing(int state);


    void onClose();
    void onAddress(String address);

    void onCode(int videoCode);
    void onName(String videoName);
    void onState(int state);


    void onText(String text);
    void onBytes(byte[] bytes);


    void onReady();

    void onStatus(int status, boolean firstFlag, boolean secondFlag);
    void onProgress(int p);


    void onEvent(EventInfo eventInfo);

    void onMessage(String message);

    void onReject(int code);

    void onHangup(int code);

    void onAnswer2(int id);
}
