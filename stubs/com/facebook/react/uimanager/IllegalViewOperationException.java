/* Stand-in for React Native's IllegalViewOperationException: the unchecked exception of an illegal view operation. */
package com.facebook.react.uimanager;

/**
 * Only a no-argument constructor here; React Native's takes a message.
 */
public class IllegalViewOperationException extends RuntimeException {
}
