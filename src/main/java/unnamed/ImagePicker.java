/*
 * Lets a BaseActivity get an image from the gallery or the camera, optionally pass it through the
 * system crop activity, show it in an optional ImageView and upload it through
 * MApplication.dataManager. showDialog opens a PhotoPickerDialog, and its listener starts the
 * chosen activity. The host must forward its onActivityResult here, where the request code picks
 * the next step. Each source leads to startCrop or straight to loadAndUpload, and the crop result
 * is read back from the same temp.jpg file that startCrop named as its output. A successful upload
 * stores the first returned id, loads the returned URL into the view and notifies the
 * UploadCallback.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.openapi.model.FileListResponseQuery;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import com.bumptech.glide.Glide;

public class ImagePicker {
    //调用相机requestCode
    private final int cameraRequestCode;
    //调用相册requestCode
    private final int galleryRequestCode;
    //调用显示裁切界面requestCode
    private final int cropRequestCode;
    //备用requestCode
    private final int spareRequestCode;
    /**
     * Last URI built by createTempUri; it points at temp.jpg under AppConstants.UPLOAD_DIR, or is
     * null when that file could not be made.
     */
    Uri photoUri;
    /**
     * Set by createTempFile only when creating the file did not throw.
     */
    File tempFile;
    private PhotoPickerDialog dialog;
    private BaseActivity activity;
    /**
     * Camera output path, set in onPhotoClick before the camera starts and read when the camera
     * result arrives; saveState and restoreState carry it across activity recreation.
     */
    private String filePath;
    /**
     * Decoded preview; it is recycled before each new decode and after a successful upload, so at
     * most one is held.
     */
    private Bitmap bitmap;
    private ImageView imageView;
    /**
     * Id of the last upload; it stays unchanged when a response carries no ids.
     */
    private long fileId = 0;
    private UploadCallback callback;
    private boolean cropFlag = true;

    public boolean getUseCrop() {
        return useCrop;
    }

    public void setCropFlag(boolean cropFlag) {
        this.cropFlag = cropFlag;
    }

    public void setUseCrop(boolean useCrop) {
        this.useCrop = useCrop;
    }

    //是否使用裁切,需要上传原图的都要为false
    private boolean useCrop = true;

    //设置图片保存路径
    private String uploadDir = Environment.getExternalStorageDirectory() + "/file/com.gartenix.biqin/" + "uploadfiles/";

    public ImagePicker(BaseActivity activity) {
        this(activity, null);
    }

    public ImagePicker(BaseActivity activity, ImageView imageView) {
        this(activity, imageView, 0);
    }

    public ImagePicker(BaseActivity activity, ImageView imageView, int id) {
        this(activity, imageView, id, 0);
    }

    public ImagePicker(BaseActivity activity, ImageView imageView, int id, int module) {
        this.activity = activity;
        this.imageView = imageView;
        // Each module value owns a block of four consecutive request codes, e.g. module 2 gives
        // camera 8, gallery 9, crop 10 and spare 11, so several pickers in one activity can tell
        // their results apart.
        this.cameraRequestCode = module * 4 + 0;
        this.galleryRequestCode = module * 4 + 1;
        this.cropRequestCode = module * 4 + 2;
        this.spareRequestCode = module * 4 + 3;
        this.dialog = new PhotoPickerDialog(activity);
        // Field initializers run before this constructor body, so dialogListener is already
        // assigned here.
        this.dialog.setListener(dialogListener);

        //创建本地缓存目录
        File file = new File(FileUtil.getCacheDirPath(activity));
        if (!file.exists()) {
            file.mkdir();
        }
        // When hasSdcard reports true, uploadDir moves under the cache directory and is created
        // there.
        if (DensityUtil.hasSdcard()) {
            uploadDir = file.getAbsolutePath() + "/uploadfiles/";
            file = new File(uploadDir);
            if (!file.exists()) {
                if (file.getParentFile().exists()) {
                    file.getParentFile().mkdir();
                }
                file.mkdir();
            }
        }
    }

    /**
     * Call with the host's saved bundle; a null bundle leaves filePath as it is.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.filePath = savedInstanceState.getString("filePath");
        }
    }

    public void saveState(Bundle outState) {
        outState.putString("filePath", this.filePath);
    }

    /**
     * Runs on upload success. It keeps only the first id and the first file of the response. When
     * the response lists no files, an empty URL goes to Glide and to the callback.
     */
    private void handleUploadResult(FileListResponseQuery response) {
        if (this.bitmap != null) {
            if (!this.bitmap.isRecycled()) {
                this.bitmap.recycle();
            }
            this.bitmap = null;
        }
        List<com.gartenix.openapi.model.File> files = response.getFiles();
        List<Long> ids = response.getIds();
        if (null != ids && ids.size() > 0) {
            this.fileId = ids.get(0);
        }
        String url = "";
        if (files != null && files.size() > 0) {
            com.gartenix.openapi.model.File file = files.get(0);
            // The full URL is ApiConfig.uploadUrl followed by the server-side path.
            url = ApiConfig.uploadUrl + file.getPath();
        }
        if (this.imageView != null) {
            Glide.with(activity).load(url).into(this.imageView);
        }
        if (this.callback != null) {
            this.callback.onUploaded(this.fileId, url);
        }
    }

    /**
     * Results whose code belongs to another picker or module match no branch and are ignored. A
     * cancelled result does nothing, except under the crop code, which always dismisses the
     * dialog.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == galleryRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (useCrop) {
                        // A gallery pick delivers the chosen image URI as the intent data.
                        startCrop(data.getData());
                    } else {
                        loadAndUpload(data.getData());
                    }
                }
            }
        } else if (requestCode == cameraRequestCode) {
            // The camera writes to the EXTRA_OUTPUT file, so the image is read from filePath. The
            // result intent itself is not used.
            if (this.filePath != null) {
                if (resultCode == Activity.RESULT_OK) {
                    if (!TextUtils.isEmpty(this.filePath)) {
                        File file = new File(this.filePath);
                        if (useCrop) {
                            startCrop(Uri.fromFile(file));
                        } else {
                            loadAndUpload(Uri.fromFile(file));
                        }
                    }
                }
            }
        } else if (requestCode == this.cropRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The crop activity wrote to the temp.jpg passed as EXTRA_OUTPUT in startCrop;
                // createTempUri yields that same file, so the result intent itself is not read.
                photoUri = createTempUri();
                if (photoUri != null) {
                    this.loadAndUpload(photoUri);
                }
            }
            this.dialog.dismiss();
        }
    }

    public void showDialog() {
        this.dialog.show();
    }

    private PhotoPickerDialog.PhotoDialogListener dialogListener = new PhotoPickerDialog.PhotoDialogListener() {

        // Starts the system gallery picker for images, and only while external storage is mounted;
        // otherwise it shows the err_sdcard toast.
        @Override
        public void onCameraClick(View view) {
            dialog.dismiss();
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
                galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(galleryIntent, galleryRequestCode);
            } else {
                ToastUtils2.show(activity.getApplicationContext(), R.string.err_sdcard);
            }
        }

        @Override
        public void onPhotoClick(View view) {
            dialog.dismiss();
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(AppConstants.UPLOAD_DIR);
            if (!file.exists()) {
                if (!file.getParentFile().exists()) {
                    if (!file.getParentFile().getParentFile().exists()) {
                        file.getParentFile().getParentFile().mkdir();
                    }
                    file.getParentFile().mkdir();
                }
                file.mkdir();
            }
            // The name is the current epoch milliseconds plus ".jpg". It is stored before
            // launching so the camera branch of onActivityResult can find the photo.
            filePath = AppConstants.UPLOAD_DIR + new Date().getTime() + ".jpg";
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
            activity.startActivityForResult(cameraIntent, cameraRequestCode);
        }

        @Override
        public void onCancelClick(View view) {
            dialog.dismiss();
        }
    };

    /**
     * 临时文件
     */
    private Uri createTempUri() {
        // Always resolves to the same temp.jpg, so each crop overwrites the previous crop output.
        File file = createTempFile();
        photoUri = file != null ? Uri.fromFile(file) : null;
        return photoUri;
    }

    /**
     * 创建临时文件
     */
    private File createTempFile() {
        // Returns null without an sdcard; when createNewFile throws, the File is still returned
        // but this.tempFile keeps its old value.
        File tempFile = null;
        // 检查卡是否存在
        if (DensityUtil.hasSdcard()) {
            tempFile = new File(AppConstants.UPLOAD_DIR, "temp.jpg");
            try {
                if (!tempFile.exists()) {
                    if (!tempFile.getParentFile().exists()) {
                        tempFile.getParentFile().mkdirs();
                    }
                    tempFile.createNewFile();
                }
                this.tempFile = tempFile;
            } catch (IOException e) {
                // 创建失败时不记录临时文件
            }
        }
        return tempFile;
    }

    //裁剪比例，默认1:1
    private double aspectRatio = 1;
    //裁剪后缩放大小
    private int outputSize = 320;

    public double getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public int getOutputSize() {
        return outputSize;
    }

    public void setOutputSize(int size) {
        this.outputSize = size;
    }

    public void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX,aspectY 是宽高的比例
        intent.putExtra("aspectX", (int) (aspectRatio * 10000));
        intent.putExtra("aspectY", 10000);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", aspectRatio > 1 ? (int) (outputSize * aspectRatio) : outputSize);
        intent.putExtra("outputY", aspectRatio > 1 ? outputSize : (int) (outputSize / aspectRatio));
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);
        // With return-data false the cropped image goes to the EXTRA_OUTPUT file rather than into
        // the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createTempUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, cropRequestCode);
    }

    /**
     * 加载并上传图片
     */
    private void loadAndUpload(Uri uri) {
        // The old preview is recycled before decoding so two bitmaps are not held at once.
        if (this.bitmap != null) {
            if (!this.bitmap.isRecycled()) {
                this.bitmap.recycle();
            }
            this.bitmap = null;
        }
        // The decode is requested at outputSize by outputSize. The path is resolved separately
        // because the upload sends the file, not this bitmap.
        this.bitmap = BitmapUtil.decodeBitmap(activity, uri, outputSize, outputSize);
        String path = BitmapUtil.getPath(this.activity, uri);
        // A failed decode ends here, with no preview and no upload.
        if (this.bitmap != null) {
            if (this.imageView != null && !this.bitmap.isRecycled()) {
                this.imageView.setImageBitmap(this.bitmap);
            }
            String fileName = "";
            if (!TextUtils.isEmpty(path)) {
                int index = path.lastIndexOf("/");
                if (index != -1) {
                    // The name keeps its leading slash, e.g. "/x/y/c.jpg" gives "/c.jpg"; it
                    // becomes the upload map key.
                    fileName = path.substring(index, path.length());
                }
                final File file = new File(path);
                // The upload starts only when the path resolved and the file exists; otherwise
                // only the preview is shown.
                if (file.exists()) {
                    final String key = fileName;
                    // Handler() binds to the current thread's looper, and the upload starts 300 ms
                    // later.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            LinkedHashMap<String, File> files = new LinkedHashMap<>();
                            files.put(key, file);
                            // Request id 1. Success runs super.onSuccess and then
                            // handleUploadResult. Failure only shows a toast, leaving the bitmap
                            // and fileId untouched.
                            MApplication.dataManager.uploadFiles(files, new ResponseCallback<FileListResponseQuery>(activity) {

                                @Override
                                public void onSuccess(FileListResponseQuery response, int requestId) {
                                    super.onSuccess(response, requestId);
                                    handleUploadResult(response);
                                }

                                @Override
                                public void onFailure(String message, int requestId) {
					ToastUtils2.show(activity,"上传失败");
                                }
                            }, 1);
                        }
                    }, 300);
                }
            }

        }
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public interface UploadCallback {
        /**
         * Receives the stored fileId and the full URL, which is empty when the response listed no
         * files.
         */
        void onUploaded(long fileId, String path);
    }
}
