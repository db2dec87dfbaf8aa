/*
 * Gives each call state a named field holding its string resource id, so code that tracks a state
 * can reach its display text through the field. The fields only alias R.string entries and contain
 * no logic. The ids are whatever the resource build assigns, so compare them only against these
 * fields, never against literal numbers. The states fall into three runs: the general call
 * lifecycle, intercom signalling actions in send and receive pairs, and the outcomes an intercom
 * attempt reports.
 */
package vendor.sdk.client.intercom;

import com.aldaza.R;

/**
 * String resource ids of the call states. LinphoneCall.State pairs each state with one of them.
 */
public final class SessionManager {

    /**
     * The general call lifecycle: idle, then incoming and outgoing setup, connection and media,
     * pause and resume, updates, and finally error, end and release.
     */
    public static final int stateIdle = R.string.state_idle;
    public static final int stateIncomingReceived = R.string.state_incoming_received;
    public static final int stateOutgoingInit = R.string.state_outgoing_init;
    public static final int stateOutgoingProgress = R.string.state_outgoing_progress;
    public static final int stateOutgoingRinging = R.string.state_outgoing_ringing;
    public static final int stateOutgoingEarlyMedia = R.string.state_outgoing_early_media;
    public static final int stateConnected = R.string.state_connected;
    public static final int stateStreamsRunning = R.string.state_streams_running;
    public static final int statePausing = R.string.state_pausing;
    public static final int statePaused = R.string.state_paused;
    public static final int stateResuming = R.string.state_resuming;
    public static final int stateRefered = R.string.state_refered;
    public static final int stateError = R.string.state_error;
    public static final int stateCallEnd = R.string.state_call_end;
    public static final int statePausedByRemote = R.string.state_paused_by_remote;
    public static final int stateCallUpdatedByRemote = R.string.state_call_updated_by_remote;
    public static final int stateCallIncomingEarlyMedia = R.string.state_call_incoming_early_media;
    public static final int stateCallUpdating = R.string.state_call_updating;
    public static final int stateCallReleased = R.string.state_call_released;
    /**
     * From here on the states are intercom signalling. Most come as a Send/Recv pair for one
     * action, one field per direction. A few, such as stateRecvInform, stateRecvOpenOk and
     * stateRecvCallTransfer, have only a receive side.
     */
    public static final int stateIntercomIdle = R.string.state_intercom_idle;
    public static final int stateSendOpenDoor = R.string.state_send_open_door;
    public static final int stateRecvOpenDoor = R.string.state_recv_open_door;
    public static final int stateSendHangup = R.string.state_send_hangup;
    public static final int stateRecvHangup = R.string.state_recv_hangup;
    public static final int stateSendVideoOpen = R.string.state_send_video_open;
    public static final int stateRecvVideoOpen = R.string.state_recv_video_open;
    public static final int stateSendVideoClose = R.string.state_send_video_close;
    public static final int stateRecvVideoClose = R.string.state_recv_video_close;
    public static final int stateSendLeaveMessage = R.string.state_send_leave_message;
    public static final int stateRecvLeaveMessage = R.string.state_recv_leave_message;
    public static final int stateRecvInform = R.string.state_recv_inform;
    public static final int stateRecvOpenOk = R.string.state_recv_open_ok;
    public static final int stateRecvCallTransfer = R.string.state_recv_call_transfer;
    public static final int stateSendStartMonitor = R.string.state_send_start_monitor;
    public static final int stateRecvStartMonitor = R.string.state_recv_start_monitor;
    public static final int stateSendStopMonitor = R.string.state_send_stop_monitor;
    public static final int stateRecvStopMonitor = R.string.state_recv_stop_monitor;
    public static final int stateRecvStopPlayer = R.string.state_recv_stop_player;
    public static final int stateRecvStopFace = R.string.state_recv_stop_face;
    /**
     * The closing run names how an intercom attempt ended: success, failure, timeout, the busy
     * cases, hang-up, no answer, the network cases and refusal.
     */
    public static final int stateIntercomFail = R.string.state_intercom_fail;
    public static final int stateIntercomSuccess = R.string.state_intercom_success;
    public static final int stateIntercomTimeOut = R.string.state_intercom_time_out;
    public static final int stateIntercomBusy = R.string.state_intercom_busy;
    public static final int stateIntercomRemBusy = R.string.state_intercom_rem_busy;
    public static final int stateIntercomHangup = R.string.state_intercom_hangup;
    public static final int stateIntercomNoAnswer = R.string.state_intercom_no_answer;
    public static final int stateIntercomNoNetwork = R.string.state_intercom_no_network;
    public static final int stateIntercomNetErr = R.string.state_intercom_net_err;
    public static final int stateIntercomRefuse = R.string.state_intercom_refuse;

}
