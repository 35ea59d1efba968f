package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

/**
 * Forwards a() and b() to delegate and reports the cumulative read count to listener on the main
 * thread.
 */
public class ProgressResponseBody extends bht {
    private final bht delegate;
    private final ProgressListener listener;
    private bkh cachedSource;// 包装完成的BufferedSource

    public interface ProgressListener {
        void onBegin();

        void onStart(long totalSize);

        void onSuccess(File file);

        void onFailure();

        void onProgress(long byteReaded);// 回调进度的方法
    }


    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * onStart is posted rather than called, so it runs on the main thread after construction
     * returns.
     */
    public ProgressResponseBody(bht delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(b());
                }
            });

        }
    }


    @Override
    public bhl a() {
        return delegate.a();
    }

    @Override
    public long b() {
        return delegate.b();
    }

    @Override
    public bkh c() {// 重写调用实际的响应体的source，返回我们自定义的source
        // The wrapped source is built once, so every read adds to one running total.
        if (cachedSource == null) {
            cachedSource = bks.a(wrapSource(delegate.c()));
        }
        return cachedSource;
    }

    private blb wrapSource(blb source) {// 包装source
        return new bkl(source) {
            long totalBytesRead = 0L;

            @Override
            public long a(bkf sink, long byteCount) throws IOException {
                long bytesRead = super.a(sink, byteCount);// 调用父类的实现，读取实际的数据
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;// read()返回值为读取到的Bytes，当读取结束时，则返回-1

                // Each report carries the running total, for example 1024 and then 1536 after
                // reads of 1024 and 512. The final -1 posts nothing.
                if (listener != null && bytesRead != -1)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(totalBytesRead);
                        }
                    });
                return bytesRead;// 将读取到的Bytes返回
            }
        };
    }
}
