/*
 * Shows a single TextView labelled with the page number it was created with.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartenix.biqin.R;

public class PageFragment extends BaseFragment {
    public static final String ARG_PAGE = "ARG_PAGE";

    private int page;

    /**
     * Returns a new instance of this fragment for the given page number.
     */
    public static PageFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must come from newInstance; otherwise getArguments gives no page to read.
        page = getArguments().getInt(ARG_PAGE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        // The root of fragment_page must itself be a TextView for this cast to work.
        TextView textView = (TextView) view;
        // Page 3, for example, shows "Fragment #3".
        textView.setText("Fragment #" + page);
        return view;
    }
}
