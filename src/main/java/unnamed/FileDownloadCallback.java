/*
 * Saves an OkHttp response body to a file and reports the result to a ProgressListener on the main
 * thread. onResponse runs on OkHttp's thread and writes through writeToFile, which maps the file
 * when the length is known. It then posts a message to a main-looper Handler, which calls
 * notifySuccess or notifyFailure. Transport errors, non-success statuses and write errors all end
 * in onFailure of the listener.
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
import okhttp3.ResponseBody;

public class FileDownloadCallback implements Callback {
	private File file;
	private ProgressResponseBody.ProgressListener callback;

	public FileDownloadCallback(File file, ProgressResponseBody.ProgressListener callback) {
		this.file = file;
		this.callback = callback;
	}



	 /**
	  * Bound to the main looper, so listener calls run on the main thread whichever thread
	  * delivers the response. what 1 means success and what 2 means failure.
	  */
	 Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				notifySuccess((Response) msg.obj);
			}else if(msg.what == 2){
				notifyFailure();
			}
			return false;
		}
	});

	@Override
	public void onFailure(Call call, IOException e) {
		e.printStackTrace();
		// 通知
		handler.sendEmptyMessage(2);
	}

	@Override
	public void onResponse(final Call call, Response response) throws IOException {
		// A non-success status closes the body and reports failure without touching the file.
		if (!response.isSuccessful()) {
			response.body().close();
			handler.sendEmptyMessage(2);
			return;
		}
		try {
			writeToFile(file, response, 0);
		} catch (RuntimeException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
			return;
		}
		handler.sendEmptyMessage(3);
		Message message = new Message();
		message.what = 1;
		// The Response travels to the main thread, but notifySuccess passes the listener only the
		// file.
		message.obj = response;
		handler.sendMessage(message);
	}

	public void notifyFailure() {
		if (this.callback != null) {
			callback.onFailure();
		}
	}

	public void notifySuccess(Response response) {
		if (this.callback != null) {
			callback.onSuccess(file);
		}
	}

	private void writeToFile(File file, Response response, long start) {
		ResponseBody body = response.body();

		RandomAccessFile raf = null;
		InputStream in = body.byteStream();
		FileChannel channel = null;
		try {
			// Mode "rwd" writes content and metadata synchronously. The mapped region runs from
			// start to start plus the content length, and onResponse always passes start as 0.
			raf = new RandomAccessFile(file, "rwd");
			channel = raf.getChannel();
			// Without a known length the bytes go through the file instead of a mapping.
			MappedByteBuffer buffer = body.contentLength() >= 0 ? channel.map(FileChannel.MapMode.READ_WRITE, start, body.contentLength()) : null;
			raf.seek(start);
			byte[] cache = new byte[1024];
			int c = 0;
			while ((c = in.read(cache)) != -1) {
				if (buffer != null) {
					buffer.put(cache, 0, c);
				} else {
					raf.write(cache, 0, c);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			try {
				// The stream, channel and file are closed whether or not the copy succeeded.
				in.close();
				if (channel != null) {
					channel.close();
				}
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
