package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.gartenix.biqin.ui.teacher.RealtimeListLeaderActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab pager that starts empty and gets its pages one by one: addFragment appends a page with its
 * tab title, setTitle changes a title later (e.g. to update a count in it).
 */
public class TabPagerAdapter extends RealtimeListLeaderActivity.TabPagerAdapter {

    private final List<Fragment> fragments;
    private final List<String> titles;

    public TabPagerAdapter(FragmentManager fm, Context context) {
        this(fm, new ArrayList<Fragment>(), new ArrayList<String>());
    }

    private TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm, fragments, titles);
        this.fragments = fragments;
        this.titles = titles;
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
        notifyDataSetChanged();
    }

    /**
     * The index must be that of a page already added.
     */
    public void setTitle(int index, String title) {
        titles.set(index, title);
        // A TabLayout set up with the pager rereads the titles on this change.
        notifyDataSetChanged();
    }
}
