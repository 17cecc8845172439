package com.ss.union.buffer;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/**
 * Destination for bytes. write consumes bytes from the source buffer. close also pushes buffered
 * bytes before releasing resources.
 */
public interface SinkStream extends Closeable, Flushable {
    /**
     * Removes {@code byteCount} bytes from {@code source} and appends them to this.
     */
    void write(Buffer2 source, long byteCount) throws IOException;

    /**
     * Pushes all buffered bytes to their final destination.
     */
    @Override
    void flush() throws IOException;

    /**
     * Returns the timeout for this sink.
     */
    Timeout timeout();

    /**
     * Pushes all buffered bytes to their final destination and releases the resources held by this
     * sink.
     */
    @Override
    void close() throws IOException;
}
