/*
 * Hosts a ClassListFragment2 in the fl_teaching_content container, added once under the tag
 * "fragment1".
 */
package com.gartenix.biqin.ui.student;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.gartenix.biqin.R;
import com.gartenix.biqin.ui.BaseActivity;
import com.gartenix.openapi.view.annatation.ContentView;

import unnamed.ClassListFragment2;
import android.support.v4.app.FragmentTransaction;

@ContentView(R.layout.activity_teaching)
public class TeachingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so adding again
        // would stack a second copy.
        if (savedInstanceState == null) {
            ClassListFragment2 classListFragment = new ClassListFragment2();
            addFragment(classListFragment, "fragment1");
        }
    }

    /**
     * 把Fragment加入到容器里
     *
     * @param fragment
     */
    private void addFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_teaching_content, fragment, tag);
        // The add takes effect only once the transaction is committed.
        transaction.commit();
    }
}
