/*
 * Shows a single image filling the fragment, with pinch-zoom added by PhotoViewAttacher. The image
 * path comes in through the arguments set by newInstance and is loaded with Glide from
 * ApiConfig.uploadUrl plus that path. A tap on the photo closes the host activity, which works as
 * a simple full-screen viewer.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.bumptech.glide.Glide;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoFragment extends BaseFragment {

    /**
     * The path is stored in the arguments so that onCreateView can read it back when the view is
     * built.
     */
    public static PhotoFragment newInstance(String path) {
        Bundle arguments = new Bundle();
        arguments.putString("path", path);
        PhotoFragment photoFragment = new PhotoFragment();
        photoFragment.setArguments(arguments);
        return photoFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView    imageView         = new ImageView(getActivity());
        Bundle       arguments         = getArguments();
        String       path              = arguments.getString("path");
        PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
        // Tapping the photo finishes the whole host activity, not only this fragment.
        attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                getActivity().finish();
            }
        });
        // The request is tied to this fragment, and the full URL is the upload base URL followed
        // by the relative path.
        Glide.with(this)
                .load(ApiConfig.uploadUrl + path)
                .into(imageView);
        return imageView;
    }
}
