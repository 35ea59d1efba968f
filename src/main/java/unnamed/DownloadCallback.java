/*
 * Downloads an OkHttp response body into a file and reports the outcome on the main thread.
 * onResponse runs on OkHttp's thread: it rejects unsuccessful responses, writes the body with
 * saveResponse starting at offset 0, then posts a message to a main-looper Handler. The Handler
 * maps code 1 to the listener's onSuccess with the destination file and code 2 to onFailure.
 * Progress and start callbacks come from a ProgressResponseBody wrapping the same body, not from
 * this class.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DownloadCallback implements Callback {

    /**
     * Code 1 carries the Response, though notifySuccess hands the listener only the file.
     */
    Handler handler = new Handler(Looper.getMainLooper(),new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==1){
                notifySuccess((Response) msg.obj);
            }else if (msg.what==2){
                notifyFailure();
            }
            return false;
        }
    });
    private File file;

    private ProgressResponseBody.ProgressListener listener;

    public DownloadCallback(File file, ProgressResponseBody.ProgressListener listener) {
        this.file = file;
        this.listener = listener;
    }


    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A non-2xx response closes its body, so the connection is released without reading, and
        // reports failure.
        if (!response.isSuccessful()) {
            response.body().close();
            handler.sendEmptyMessage(2);
            return;
        }
        // An offset of 0 means writing starts at the beginning of the file. An IOException while
        // saving is printed and failure is posted.
        if (!saveResponse(file, response, 0)) {// 将响应体写入文件
            handler.sendEmptyMessage(2);
            return;
        }
        // Code 3 matches neither branch of the Handler, so it triggers no listener call.
        handler.sendEmptyMessage(3);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = response;
        handler.sendMessage(msg);
    }

    /**
     * A null listener makes both notifications no-ops.
     */
    public void notifyFailure() {
        if (listener != null)
            listener.onFailure();
    }

    public void notifySuccess(Response response) {
        if (listener != null)
            listener.onSuccess(file);
    }

    /** Whether the body was written; an IOException while saving is printed and gives false. */
    private boolean saveResponse(File destFile, Response response, long writtenLen) {// 将响应体保存写入到本地文件中
        // Copies the body in 1024-byte chunks.
        InputStream is = null;
        RandomAccessFile randomAccessFile = null;
        FileChannel fileChannel = null;
        byte[] buf = new byte[1024];
        int len;
        MappedByteBuffer mappedByteBuffer = null;
        try {
            is = response.body().byteStream();
            // "rwd" mode writes each content update to storage synchronously, without truncating
            // an existing file.
            randomAccessFile = new RandomAccessFile(destFile, "rwd");
            fileChannel = randomAccessFile.getChannel();
            // A READ_WRITE mapping grows the file to cover writtenLen plus the length from
            // response.body().contentLength(). Bytes are written through the mapping when the
            // length is known, otherwise through the file directly.
            long contentLength = response.body().contentLength();
            if (contentLength >= 0)
                mappedByteBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, writtenLen, contentLength);
            else
                randomAccessFile.seek(writtenLen);
            // Reads until the stream returns -1. Each chunk goes to the mapping at its current
            // position or to the file at the seek position.
            while ((len = is.read(buf)) != -1) {
                if (mappedByteBuffer != null)
                    mappedByteBuffer.put(buf, 0, len);
                else
                    randomAccessFile.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // Closing the body's stream releases the response. The channel is closed before
                // the file.
                is.close();
                if (fileChannel != null)
                    fileChannel.close();
                if (randomAccessFile != null)
                    randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
