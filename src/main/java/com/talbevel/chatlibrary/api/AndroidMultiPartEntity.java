/*
 * Extends the multipart entity so that, while it is written out, every byte passes through a
 * counting stream. The running total is reported to a ProgressListener after each write.
 */
package com.talbevel.chatlibrary.api;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class AndroidMultiPartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public AndroidMultiPartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // A fresh wrapper is made per call, so the count restarts at zero each time the entity is
        // written.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    public interface ProgressListener {
        /**
         * Receives the cumulative number of bytes written so far, not the size of the last chunk.
         */
        public void onProgress(long current);
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long bytesWritten;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.bytesWritten = 0;
        }

        /**
         * Overriding the array form forwards whole chunks to the underlying stream, since
         * FilterOutputStream would otherwise split them into single-byte writes. A null listener
         * throws here on the first write.
         */
        @Override
        public void write(final byte[] b, final int off, final int len) throws IOException {
            out.write(b, off, len);
            this.bytesWritten += len;
            this.listener.onProgress(this.bytesWritten);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            this.bytesWritten++;
            this.listener.onProgress(this.bytesWritten);
        }
    }

}
