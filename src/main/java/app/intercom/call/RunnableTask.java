/*
 * Abstract Runnable with no members of its own; subclasses supply run().
 */
package app.intercom.call;

public abstract class RunnableTask implements Runnable {
}
