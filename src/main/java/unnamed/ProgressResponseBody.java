/*
 * Wraps a ResponseBody to report download progress through ProgressListener, with every callback
 * posted to the main looper. The constructor queues onStart with the delegate's content length.
 * source() wraps the delegate's source once in a counting ForwardingSource, so each read posts the
 * running byte total. onSuccess and onFailure of the same listener are called by DownloadCallback.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Forwards contentType() and contentLength() to delegate and reports the cumulative read count
 * to listener on the main thread.
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody delegate;
    private final ProgressListener listener;
    /**
     * Created on the first source() call and returned afterwards, so all readers share one buffer
     * and one byte counter; a fresh wrapper per call would restart the count.
     */
    private BufferedSource cachedSource;// 包装完成的BufferedSource

    public interface ProgressListener {
        void onBegin();

        void onStart(long totalSize);

        void onSuccess(File file);

        void onFailure();

        void onProgress(long byteReaded);// 回调进度的方法
    }


    private Handler handler = new Handler(Looper.getMainLooper());

    public ProgressResponseBody(ResponseBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
        if (listener != null) {
            // Posted rather than called directly, so onStart runs on the main thread even when the
            // body is built on a network thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(contentLength());
                }
            });

        }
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
    public BufferedSource source() {// 重写调用实际的响应体的source，返回我们自定义的source
        if (cachedSource == null) {
            cachedSource = Okio.buffer(wrapSource(delegate.source()));
        }
        return cachedSource;
    }

    private Source wrapSource(Source source) {// 包装source
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);// 调用父类的实现，读取实际的数据
                // The end-of-stream -1 adds nothing, so the total stays at the byte count actually
                // read.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;// read()返回值为读取到的Bytes，当读取结束时，则返回-1
                // Copied into a final local so each posted Runnable reports the total as of this
                // read, not a later value.
                final long readSoFar = totalBytesRead;

                // No progress is posted at end of stream.
                if (listener != null && bytesRead != -1)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(readSoFar);
                        }
                    });
                return bytesRead;// 将读取到的Bytes返回
            }
        };
    }
}
