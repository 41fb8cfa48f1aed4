/*
 * Keeps one fragment per tab in a container, adding each on its first selection and later hiding
 * and showing it, so each fragment keeps its state while other tabs are shown. The constructor
 * registers for check changes and shows the initial tab at once; later checks show the tab and
 * then tell the optional listener.
 */
package com.elnorio.mengmutong.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/** Shows the fragment whose position in the list matches the checked button's position in the group. */
public class FragmentTabSwitcher implements RadioGroup.OnCheckedChangeListener {
    private final FragmentManager fragmentManager;
    private final List<Fragment> fragments;
    private final int containerId;
    private int current = -1;
    private OnTabSelectedListener listener;

    public interface OnTabSelectedListener {
        void onTabSelected(RadioGroup group, int checkedId, int position);
    }

    public FragmentTabSwitcher(FragmentManager fragmentManager, List<Fragment> fragments, int containerId, RadioGroup group) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        this.containerId = containerId;
        group.setOnCheckedChangeListener(this);
        int checked = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
        // When no button is checked the index comes out negative, so the first tab is shown; the
        // listener is not told about this initial tab.
        showTab(checked < 0 ? 0 : checked);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int position = group.indexOfChild(group.findViewById(checkedId));
        // Positions are direct-child indexes, so a button nested inside another layout in the
        // group gives -1 and is ignored.
        if (position < 0 || position >= fragments.size()) {
            return;
        }
        showTab(position);
        if (listener != null) {
            listener.onTabSelected(group, checkedId, position);
        }
    }

    private void showTab(int position) {
        if (position == current || position >= fragments.size()) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (current >= 0) {
            ft.hide(fragments.get(current));
        }
        Fragment fragment = fragments.get(position);
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(containerId, fragment);
        }
        // Allows switching after the activity has saved its state, at the cost that such a switch
        // may not be restored.
        ft.commitAllowingStateLoss();
        current = position;
    }
}
