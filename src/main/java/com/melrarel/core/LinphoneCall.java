/*
 * Declares the call object the core hands out and the set of states it reports. State is a class
 * of fixed constants rather than an enum: each constant pairs a numeric code with a SessionManager
 * string id and registers itself in a shared vector as it is built, and fromInt looks codes up in
 * that vector. Codes 0 to 18 are generic call states. The 100s, 120s, 130s and 150s cover intercom
 * actions such as door opening, hangup, video, messages, monitoring and player or face stops. The
 * 300s are outcomes such as fail, timeout, busy and refusal.
 */
package com.melrarel.core;

import vendor.sdk.client.intercom.SessionManager;

import java.util.Vector;

public interface LinphoneCall {

	class State {
		/**
		 * Must stay declared above the constants: static fields initialize in text order, so each
		 * constant's constructor finds the vector already created; placed below, it would still be
		 * null and the first constructor call would throw a NullPointerException.
		 */
		public static Vector<State> values = new Vector<State>();
		public  static final State Idle = new State(0,SessionManager.stateIdle);
		public  static final State IncomingReceived = new State(1,SessionManager.stateIncomingReceived);
		public  static final State OutgoingInit = new State(2,SessionManager.stateOutgoingInit);
		public  static final State OutgoingProgress = new State(3,SessionManager.stateOutgoingProgress);
		public  static final State OutgoingRinging = new State(4,SessionManager.stateOutgoingRinging);
		public  static final State OutgoingEarlyMedia = new State(5,SessionManager.stateOutgoingEarlyMedia);
		public  static final State Connected = new State(6,SessionManager.stateConnected);
		public  static final State StreamsRunning = new State(7,SessionManager.stateStreamsRunning);
		public  static final State Pausing = new State(8,SessionManager.statePausing);
		public  static final State Paused = new State(9,SessionManager.statePaused);
		public  static final State Resuming = new State(10,SessionManager.stateResuming);
		
		public  static final State Refered = new State(11,SessionManager.stateRefered);
		public  static final State Error = new State(12,SessionManager.stateError);
		public  static final State CallEnd = new State(13,SessionManager.stateCallEnd);
		public  static final State PausedByRemote = new State(14,SessionManager.statePausedByRemote);
		public  static final State CallUpdatedByRemote = new State(15,SessionManager.stateCallUpdatedByRemote);
		public  static final State CallIncomingEarlyMedia = new State(16,SessionManager.stateCallIncomingEarlyMedia);
		public  static final State CallUpdating = new State(17,SessionManager.stateCallUpdating);
		public  static final State CallReleased = new State(18,SessionManager.stateCallReleased);

		public  static final State LeelenIdle = new State(100,SessionManager.stateIntercomIdle);
		public  static final State SendOpenDoor = new State(101,SessionManager.stateSendOpenDoor);
		public  static final State RecvOpenDoor = new State(102,SessionManager.stateRecvOpenDoor);
		public  static final State SendHangup= new State(103,SessionManager.stateSendHangup);
		public  static final State RecvHangup = new State(104,SessionManager.stateRecvHangup);
		public  static final State SendVideoOpen = new State(105,SessionManager.stateSendVideoOpen);
		public  static final State RecvVideoOpen = new State(106,SessionManager.stateRecvVideoOpen);
		public  static final State SendVideoClose = new State(107,SessionManager.stateSendVideoClose);
		public  static final State RecvVideoClose = new State(108,SessionManager.stateRecvVideoClose);

		public  static final State SendLeaveMessage = new State(121,SessionManager.stateSendLeaveMessage);
		public  static final State RecvLeaveMessage = new State(122,SessionManager.stateRecvLeaveMessage);
		public  static final State RecvInform = new State(123,SessionManager.stateRecvInform);
		public  static final State RecvOpenOk = new State(124,SessionManager.stateRecvOpenOk);
		public  static final State RecvCallTransfer = new State(125,SessionManager.stateRecvCallTransfer);

		public  static final State SendStartMonitor = new State(131,SessionManager.stateSendStartMonitor);
		public  static final State RecvStartMonitor = new State(132,SessionManager.stateRecvStartMonitor);
		public  static final State SendStopMonitor = new State(133,SessionManager.stateSendStopMonitor);
		public  static final State RecvStopMonitor = new State(134,SessionManager.stateRecvStopMonitor);

		public  static final State RecvStopPlayer = new State(151,SessionManager.stateRecvStopPlayer);
		public  static final State RecvStopFace = new State(152,SessionManager.stateRecvStopFace);

		/**
		 * Codes in this group skip 303 and 309, so fromInt throws for those two values.
		 */
		public  static final State LeelenFail = new State(300,SessionManager.stateIntercomFail);
		public  static final State LeelenSuccess = new State(301,SessionManager.stateIntercomSuccess);
		public  static final State LeelenTimeOut = new State(302,SessionManager.stateIntercomTimeOut);
		public  static final State LeelenBusy = new State(304,SessionManager.stateIntercomBusy);
		public  static final State LeelenRemBusy = new State(305,SessionManager.stateIntercomRemBusy);
		public  static final State LeelenHangup = new State(306,SessionManager.stateIntercomHangup);
		public  static final State LeelenNoAnswer = new State(307,SessionManager.stateIntercomNoAnswer);
		public  static final State LeelenNoNetwork = new State(308,SessionManager.stateIntercomNoNetwork);
		public  static final State LeelenNetErr = new State(310,SessionManager.stateIntercomNetErr);
		public  static final State LeelenRefuse = new State(311,SessionManager.stateIntercomRefuse);

		public final int mValue;
		/**
		 * Resource id paired with the code, taken from SessionManager; fromInt ignores it and
		 * matches on mValue only.
		 */
		public final int mStringId;

		/**
		 * 添加新的 值/值描述 对
		 * @param value int value
		 * @param stringId string resource id
		 */
		public State(int value, int stringId) {
			mValue = value;
			// Every construction appends to values, including any outside this class since the
			// constructor is public; a duplicate code is then shadowed, because fromInt returns
			// the earliest registered match.
			values.addElement(this);
			mStringId = stringId;
		}

		/**
		 * Linear scan in declaration order; for example fromInt(7) returns StreamsRunning, while
		 * fromInt(19) finds no match and throws a RuntimeException with message "state not found
		 * [19]".
		 */
		public static State fromInt(int value) {
			for (int i=0; i<values.size(); i++) {
				State state = values.elementAt(i);
				if (state.value() == value) {
					return state;
				}
			}
			throw new RuntimeException("state not found [" + value + "]");
		}

		public final int value() {
			return mValue;
		}

		public int getStringId() {
			return mStringId;
		}

		/**
		 * Returns the same numeric code as value(), not the string id.
		 */
		public int toInt() {
			return mValue;
		}
	};

	/**
	 * @return the current state of the call
	 */
	public State getState();

	public void takeSnapshot(String filePath);

	public void enableCamera(boolean enable) ;

	public boolean cameraEnabled();

	/**
	 * Whether this call is a SIP call.
	 * @return
	 */
	public boolean isSipCall();

	/**
	 * Starts recording the call.
	 */
	public void startRecording();


	/**
	 * Stops recording the call.
	 */
	public void stopRecording();



}
