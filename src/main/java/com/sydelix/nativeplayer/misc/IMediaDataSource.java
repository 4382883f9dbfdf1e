/*
 * Declares a random-access byte source that is read at absolute positions, with a size query and
 * close.
 */
package com.sydelix.nativeplayer.misc;

import java.io.IOException;

public interface IMediaDataSource {
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
