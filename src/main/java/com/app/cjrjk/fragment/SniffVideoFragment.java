/*
 * Behaves as SniffImageFragment except that adapter() builds a new VideoSniffAdapter over the
 * static SniffWebFragment.videos list.
 */
package com.app.cjrjk.fragment;

import com.app.cjrjk.adapter.VideoSniffAdapter;
import com.app.cjrjk.base.BaseAdapter;

/** The videos the searched page loaded. */
public class SniffVideoFragment extends SniffImageFragment {
    @Override
    protected BaseAdapter<?> adapter() {
        return new VideoSniffAdapter(SniffWebFragment.videos);
    }
}
