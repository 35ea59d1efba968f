/*
 * Lets a student screen attach up to three images in fixed slots, either from the gallery picker
 * or the camera, and then upload them one at a time. Tapping a slot opens showPickerDialog, the
 * chosen intent returns through onActivityResult, and the resulting path is stored in
 * selectedPaths under the slot's key while the thumbnail and delete button are shown. A subclass
 * starts uploading by calling uploadNextImage; each successful response adds the server ids to
 * uploadedIds, removes the finished entry and sends the next one, until the queue is empty and
 * onAllUploaded runs. cameraPhotoPath is shared between the picker dialog, the camera intent and
 * the result handler, and it is kept across recreation through the saved instance state.
 */
package com.gartenix.biqin.ui.student;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.gartenix.biqin.R;
import com.gartenix.biqin.app.MApplication;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.openapi.packet.UploadFilesResponse;
import com.gartenix.openapi.view.annatation.Resource;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import unnamed.AppConstants;
import unnamed.BitmapUtil;
import com.bumptech.glide.Glide;
import unnamed.ListPickerDialog;
import unnamed.Logger2;
import unnamed.ToastUtils2;

/**
 * Slot k (0, 1 or 2) uses imageView(k+1) and deleteButton(k+1), key k in selectedPaths, request
 * code k+1 for the gallery and k+4 for the camera.
 */
public abstract class UploadImageActivity extends BaseActivity implements View.OnClickListener {
    @Resource(R.id.iv_img1)
    protected ImageView imageView1;
    @Resource(R.id.iv_delete1)
    protected ImageView deleteButton1;
    @Resource(R.id.iv_img2)
    protected ImageView imageView2;
    @Resource(R.id.iv_delete2)
    protected ImageView deleteButton2;
    @Resource(R.id.iv_img3)
    protected ImageView imageView3;
    @Resource(R.id.iv_delete3)
    protected ImageView deleteButton3;
    /**
     * 服务器返回的图片id
     */
    protected List<Long> uploadedIds = new ArrayList<>();
    /**
     * 已选图片路径，键为图片位置
     */
    protected SparseArray<String> selectedPaths = new SparseArray<>();
    /**
     * 图片1请求码
     */
    protected final static int REQUEST_PICK_1 = 1;
    /**
     * 图片2请求码
     */
    protected final static int REQUEST_PICK_2 = 2;
    /**
     * 图片3请求码
     */
    protected final static int REQUEST_PICK_3 = 3;
    /**
     * 拍照图片1请求码
     */
    protected final static int REQUEST_CAMERA_1 = 4;
    /**
     * 拍照图片2请求码
     */
    protected final static int REQUEST_CAMERA_2 = 5;
    /**
     * 拍照图片3请求码
     */
    protected final static int REQUEST_CAMERA_3 = 6;
    /**
     * Target file for the photo being taken; it is set before the camera opens and read back when
     * the camera result arrives.
     */
    String cameraPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity can be recreated while the camera app is in front, so the pending photo
        // path is restored here for onActivityResult to use.
        if (savedInstanceState != null) {
            this.cameraPhotoPath = savedInstanceState.getString("cameraPhotoPath");
        }
        // Every slot image and delete button goes to the single onClick below, which tells them
        // apart by view id.
        this.imageView1.setOnClickListener(this);
        this.imageView2.setOnClickListener(this);
        this.imageView3.setOnClickListener(this);
        this.deleteButton1.setOnClickListener(this);
        this.deleteButton2.setOnClickListener(this);
        this.deleteButton3.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putString("cameraPhotoPath", this.cameraPhotoPath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_img1://选择图片1
                showPickerDialog(v, 0);
                break;
            case R.id.iv_delete1:
                // Deleting resets the slot to the add-picture image and removes its key, so the
                // image is no longer queued for upload.
                this.imageView1.setImageResource(R.drawable.common_btn_add_picture);
                this.selectedPaths.remove(0);
                this.deleteButton1.setVisibility(View.GONE);
                break;
            case R.id.iv_img2://选择图片2
                showPickerDialog(v, 1);
                break;
            case R.id.iv_delete2:
                this.imageView2.setImageResource(R.drawable.common_btn_add_picture);
                this.selectedPaths.remove(1);
                this.deleteButton2.setVisibility(View.GONE);
                break;
            case R.id.iv_img3://选择图片3
                showPickerDialog(v, 2);
                break;

            case R.id.iv_delete3:
                this.imageView3.setImageResource(R.drawable.common_btn_add_picture);
                this.selectedPaths.remove(2);
                this.deleteButton3.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs RESULT_OK, so a cancelled picker or camera leaves the slot as it was.
        if (requestCode == REQUEST_PICK_1 && resultCode == RESULT_OK) {
            List<String> paths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            if (paths != null && paths.size() > 0) {
                // The picker runs in single-select mode, so only the first returned path is used.
                selectedPaths.put(0, paths.get(0));
                Glide.with(this).load(new File(paths.get(0))).into(this.imageView1);
                this.deleteButton1.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == REQUEST_PICK_2 && resultCode == RESULT_OK) {
            List<String> paths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            if (paths != null && paths.size() > 0) {
                selectedPaths.put(1, paths.get(0));
                Glide.with(this).load(new File(paths.get(0))).centerCrop().into(this.imageView2);
                this.deleteButton2.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == REQUEST_PICK_3 && resultCode == RESULT_OK) {
            List<String> paths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            if (paths != null && paths.size() > 0) {
                selectedPaths.put(2, paths.get(0));
                Glide.with(this).load(new File(paths.get(0))).into(this.imageView3);
                this.deleteButton3.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == REQUEST_CAMERA_1 && resultCode == RESULT_OK) {
            // The camera writes to the file named in cameraPhotoPath rather than returning a path
            // in the intent, which is why the stored field is used here.
            this.selectedPaths.put(0, cameraPhotoPath);
            Glide.with(this).load(new File(cameraPhotoPath)).into(this.imageView1);
            this.deleteButton1.setVisibility(View.VISIBLE);
        } else if (requestCode == REQUEST_CAMERA_2 && resultCode == RESULT_OK) {
            this.selectedPaths.put(1, cameraPhotoPath);
            Glide.with(this).load(new File(cameraPhotoPath)).into(this.imageView2);
            this.deleteButton2.setVisibility(View.VISIBLE);
        } else if (requestCode == REQUEST_CAMERA_3 && resultCode == RESULT_OK) {
            this.selectedPaths.put(2, cameraPhotoPath);
            Glide.with(this).load(new File(cameraPhotoPath)).into(this.imageView3);
            this.deleteButton3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the first queued image that still exists on disk and drops from the queue any entry
     * whose path is empty or whose file is missing; when every entry is dropped, nothing is sent.
     */
    protected void uploadNextImage() {
        LinkedHashMap<String, Object> filesMap = new LinkedHashMap<>();
        File file = null;
        // Trace: each invalid entry is removed at i and i is stepped back, so the loop keeps
        // looking at index 0; with keys {0: missing file, 2: valid file}, key 0 is dropped and key
        // 2 is found at index 0, so index is 0.
        int index = 0;
        for (int i = 0; i < selectedPaths.size(); i++) {
            int keyAt = selectedPaths.keyAt(i);
            String value = this.selectedPaths.get(keyAt);
            if (!TextUtils.isEmpty(value)) {
                file = new File(value);
                if (file.exists()) {
                    // 以在SparseArray中的下标作为请求id，上传成功后按下标移除
                    index = i;
                    break;
                }
            }
            // 路径为空或文件不存在的条目无法上传，从队列中移除
            this.selectedPaths.removeAt(i);
            i--;
        }
        // The check is repeated because file may still hold the last rejected entry after the loop
        // ends without a match.
        if (file != null && file.exists()) {
            long timeStart = System.currentTimeMillis();
            // The compressed copy is what gets uploaded, while the map key stays the original file
            // name.
            String filePath = BitmapUtil.compress(this, file.getAbsolutePath());
            // Elapsed time is logged in whole seconds, so 1500 ms shows as 1.
            Logger2.d("压缩时间" + (System.currentTimeMillis() - timeStart) / 1000 + "秒");
            filesMap.put(file.getName(), new File(filePath));
            // index is passed as the request id so that the success callback knows which queue
            // entry to remove.
            MApplication.apiRequest.sendFiles(filesMap, this, UploadFilesResponse.class, index);
        }
    }

    public void onSuccess(UploadFilesResponse response, int apiId) {
        handleUploadResponse(response, apiId);
    }

    private void handleUploadResponse(UploadFilesResponse response, int apiId) {
        // Only status 0 is handled as success; any other status leaves the queue unchanged and
        // uploads no further images.
        if (response.getQuery().getStatus() == 0) {
            this.uploadedIds.addAll(response.getQuery().getIds());
            // apiId is the SparseArray index that uploadNextImage sent, not the slot key.
            this.selectedPaths.removeAt(apiId);
            // These are two separate checks because uploadNextImage can itself empty the queue by
            // dropping missing files, and in that case onAllUploaded must still run.
            if (this.selectedPaths.size() > 0) {
                uploadNextImage();
            }
            if (this.selectedPaths.size() == 0) {
                onAllUploaded();
            }
        }
    }

    /**
     * 所有图片上传完成
     */
    protected abstract void onAllUploaded();

    /**
     * Upload request start and failure show and hide the shared progress dialog.
     */
    public void onStart(int apiId) {
        progressDialogShow();
    }

    public void onFailure(int apiId) {
        progressDialogDismiss();
    }

    /**
     * Offers two choices, camera at position 0 and album at position 1, for the slot given by
     * index (0 to 2).
     */
    private void showPickerDialog(final View v, final int index) {
        ListPickerDialog<String> listPickerDialog = new ListPickerDialog<>(this);
        List<String> items = new ArrayList<>();
        items.add("拍照");
        items.add("相册");
        listPickerDialog.setItemClickListener(new ListPickerDialog.ItemClickListener<String>() {
            @Override
            public void onItemClick2(View view, String item, int pos) {
                // The gallery result comes back with request code index + 1, which matches
                // REQUEST_PICK_1 to REQUEST_PICK_3.
                if (pos == 1) {
                    final Intent intent = new Intent(UploadImageActivity.this, MultiImageSelectorActivity.class);
                    // 是否显示拍摄图片
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                    // 选择模式
                    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
                    try {
                        // If starting the picker throws, the error is caught and a retry-later
                        // toast is shown.
                        UploadImageActivity.this.startActivityForResult(intent, index + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils2.show(getApplicationContext(), "请稍后重试");
                    }
                } else {
                    // A new timestamped file name under the upload directory is set before opening
                    // the camera, so each shot gets its own path.
                    UploadImageActivity.this.cameraPhotoPath = AppConstants.UPLOAD_DIR + "file" + System.currentTimeMillis() + ".jpg";
                    openCamera(index);
                }
            }
        });
        listPickerDialog.showItems(items);
    }

    private void openCamera(int index) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is opened only if a path was set.
        if (!TextUtils.isEmpty(cameraPhotoPath)) {
            File photoFile = new File(cameraPhotoPath);
            // Any old file at that path is deleted first, so the result handler can't show a stale
            // image.
            if (photoFile.exists()) photoFile.delete();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(photoFile));
            // index + 4 gives REQUEST_CAMERA_1 to REQUEST_CAMERA_3.
            startActivityForResult(takePictureIntent, index + 4);
        }
    }
}
