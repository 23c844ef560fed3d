package com.tallavia.emdadkeshavarz.Classes;

import com.tallavia.emdadkeshavarz.Interfaces.ResponseCallbacks;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * A request body that sends another one unchanged and tells the listener about every chunk as it
 * is written: the chunk's size, the whole length, and whether the body is now complete. Either
 * upload listener type fits, since UploadCallbacks' extends ResponseCallbacks'.
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;
    private final ResponseCallbacks.UploadProgressListener listener;

    public ProgressRequestBody(RequestBody requestBody, ResponseCallbacks.UploadProgressListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long contentLength = contentLength();
        BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
            private long bytesWritten = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                bytesWritten += byteCount;
                listener.onProgress(byteCount, contentLength, bytesWritten == contentLength);
            }
        });
        requestBody.writeTo(progressSink);
        progressSink.flush();
    }
}
