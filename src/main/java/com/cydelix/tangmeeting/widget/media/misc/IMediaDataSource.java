/*
 * Random-access byte source read by absolute position, with a size query and close.
 */
package com.cydelix.tangmeeting.widget.media.misc;

import java.io.IOException;

public interface IMediaDataSource {
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
