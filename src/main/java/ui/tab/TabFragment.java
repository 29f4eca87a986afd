/*
 * Base fragment for pages in the tab pager. In onCreate it reads its tag and page position from
 * the arguments that TabPagerAdapter.createFragment writes. Once its view exists it reports itself
 * to the host activity's tab delegate. The activation flag and the selection hooks are driven from
 * outside, and subclasses can override the hooks.
 */
package ui.tab;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ui.activity.BaseActivity;

import fragment.BaseFragment;

public class TabFragment extends BaseFragment {

    private String fragmentTag;
    private int position;
    private boolean active = false;
    private BaseActivity activity;

    public final String getFragmentTag() {
        return fragmentTag;
    }

    public void onActivated() {
        this.active = true;
    }

    public void onDeactivated() {
        this.active = false;
    }

    public void onTabSelected() {
    }

    public void onTabUnselected() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here; the keys match those written in createFragment, and entry
        // arguments merged over them can replace these values.
        Bundle bundle = getArguments();
        this.fragmentTag = bundle.getString("FragmentTag");
        this.position = bundle.getInt("FragmentPosition");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            this.activity = (BaseActivity) activity;
            // Passing position lets the delegate check, after a delay, whether this page is the
            // current one and activate it.
            this.activity.getTabActivityDelegate().onTabFragmentReady(this, this.position);
            return;
        }

        // Any other host type fails at once, because the delegate is reached only through
        // BaseActivity.
        throw new IllegalStateException("The hosting activity must be ThinkTabActivity!");
    }
}
