/*
 * Wraps another InputStream, records any IOException thrown by a read or skip, and then rethrows
 * it. Callers can still learn of a failure through getException even if code in between swallowed
 * it. Instances come from a static pool: obtain reuses one or creates one and attaches a stream,
 * and release clears both fields and returns the wrapper. Access to the shared pool is
 * synchronized on the pool itself.
 */
package com.bumptech.glide.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

/**
 * A wrapper for an {@link java.io.InputStream} that allows detecting and inspecting {@link
 * IOException}s thrown by {@link #read()} and its overloads.
 */
public final class ExceptionCatchingInputStream extends InputStream {
    /**
     * Shared across all threads, so every poll and offer locks on it.
     */
    private static final Queue<ExceptionCatchingInputStream> POOL = Util.createQueue(0);
    private InputStream inputStream;
    /**
     * Holds the most recent read or skip failure until release, and a later successful read does
     * not clear it.
     */
    private IOException exception;

    /**
     * Package-private, so outside code goes through obtain and the pool.
     */
    ExceptionCatchingInputStream() {
        // Do nothing.
    }

    /**
     * A pooled instance has null fields after release, so setting the stream here makes it usable
     * again.
     */
    public static ExceptionCatchingInputStream obtain(InputStream other) {
        ExceptionCatchingInputStream result;
        synchronized (POOL) {
            result = POOL.poll();
        }
        if (result == null) {
            result = new ExceptionCatchingInputStream();
        }
        result.setInputStream(other);
        return result;
    }

    public IOException getException() {
        return exception;
    }

    @Override
    public int available() throws IOException {
        return inputStream.available();
    }

    @Override
    public void close() throws IOException {
        // Closes only the wrapped stream and leaves the wrapper out of the pool, so a caller still
        // needs release.
        inputStream.close();
    }

    /**
     * Clears any state the wrapper might have and re-adds it to the pool.
     */
    public void release() {
        // Once cleared and pooled, any other use of this wrapper throws NullPointerException on
        // the null stream, and another obtain may already hold it.
        exception = null;
        inputStream = null;
        synchronized (POOL) {
            POOL.offer(this);
        }
    }

    void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    public void mark(int readLimit) {
        inputStream.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return inputStream.markSupported();
    }

    @Override
    public int read() throws IOException {
        try {
            // Only the read and skip methods record exceptions; available, close, mark and reset
            // pass theirs through unrecorded.
            return inputStream.read();
        } catch (IOException e) {
            exception = e;
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        try {
            return inputStream.read(buffer);
        } catch (IOException e) {
            exception = e;
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        try {
            return inputStream.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            exception = e;
            throw e;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        inputStream.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        try {
            return inputStream.skip(byteCount);
        } catch (IOException e) {
            exception = e;
            throw e;
        }
    }
}
