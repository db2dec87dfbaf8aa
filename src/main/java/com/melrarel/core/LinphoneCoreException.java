/*
 * Checked exception for core failures that can wrap another throwable, copying the cause's class
 * name and message into its own message and printing the cause's stack trace after its own.
 */
package com.melrarel.core;

public class LinphoneCoreException extends Exception {
	public Throwable mE;
	public LinphoneCoreException() {
		super();
	}
	public LinphoneCoreException(String detailMessage) {
		super(detailMessage);
	}
	public LinphoneCoreException(final String detailMessage, final Throwable throwable) {
		super(detailMessage + "caused by [" + throwable.getClass().getName() + " " + throwable.getMessage() +"]");
		mE = throwable;
	}
	public LinphoneCoreException(Throwable throwable) {
		super(throwable.getClass().getName() + " " + throwable.getMessage());
		mE = throwable;
	}
	@Override
	public void printStackTrace() {
		super.printStackTrace();
		if (mE != null) {
			mE.printStackTrace();
		}
	}
}
