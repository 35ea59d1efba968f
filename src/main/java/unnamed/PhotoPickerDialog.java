package unnamed;

import android.content.Context;
import android.view.View;

import java.util.Arrays;

/**
 * The bottom choice between "拍照" and "相册", with a cancel row (onCancelClick). Its user
 * ImagePicker starts the camera from onPhotoClick and the gallery from onCameraClick, so "拍照"
 * reports onPhotoClick and "相册" onCameraClick. The listener closes the dialog.
 */
public class PhotoPickerDialog extends ListPickerDialog<String> {

	private PhotoDialogListener listener;

	public PhotoPickerDialog(Context context) {
		super(context);
		setItems(Arrays.asList("拍照", "相册"));
		initCancelButton();
		setItemClickListener(new ItemClickListener<String>() {
			@Override
			public void onItemClick2(View view, String item, int position) {
				if (listener == null) {
					return;
				}
				if (position == 0) {
					listener.onPhotoClick(view);
				} else {
					listener.onCameraClick(view);
				}
			}
		});
	}

	public void setListener(PhotoDialogListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCancelClick(View view) {
		if (listener != null) {
			listener.onCancelClick(view);
		} else {
			dismiss();
		}
	}

	public interface PhotoDialogListener {
		/** 相册 */
		void onCameraClick(View view);

		/** 拍照 */
		void onPhotoClick(View view);

		void onCancelClick(View view);
	}
}
