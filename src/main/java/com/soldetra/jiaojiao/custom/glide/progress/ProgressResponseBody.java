/*
 * Wraps an OkHttp response body so that reading it through source() also reports progress. Every
 * read passes through a forwarding source that counts the bytes and sends whole percentages to the
 * ProgressListener. contentType, contentLength and close go straight to the wrapped body. Only
 * bytes read through the buffered source returned here are counted.
 */
package com.soldetra.jiaojiao.custom.glide.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Response body that reports to a ProgressListener, in whole percent, how much of it has been
 * read. A body of unknown length reports 100 when it ends.
 */
class ProgressResponseBody extends ResponseBody {

    private final ResponseBody delegate;
    private final ProgressListener listener;
    private BufferedSource bufferedSource;

    ProgressResponseBody(ResponseBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The source is built once and cached, so every caller shares one counter and the running
        // total is never reset by a second call.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ProgressSource(delegate.source()));
        }
        return bufferedSource;
    }

    @Override
    public void close() {
        delegate.close();
    }

    private class ProgressSource extends ForwardingSource {
        private long totalRead = 0;
        private int lastProgress = -1;

        ProgressSource(Source source) {
            super(source);
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            long read = super.read(sink, byteCount);
            long length = contentLength();
            int progress;
            if (read == -1) {
                progress = 100;
            } else {
                totalRead += read;
                // With a known length the value is capped at 100; for example, 2500 of 10000 bytes
                // read gives 25. With a length of 0 or -1 the last value is kept, so nothing is
                // reported until the stream ends.
                progress = length > 0 ? (int) Math.min(100, totalRead * 100 / length) : lastProgress;
            }
            // Only changes are reported. The >= 0 test skips the starting -1 while the length is
            // unknown, and repeated end-of-stream reads do not report 100 again.
            if (progress != lastProgress && progress >= 0) {
                lastProgress = progress;
                listener.onProgress(progress);
            }
            return read;
        }
    }
}
