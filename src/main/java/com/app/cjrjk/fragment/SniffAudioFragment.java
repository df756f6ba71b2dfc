/*
 * Shows the sounds SniffWebFragment collected, reusing the picture page's set-up with an
 * AudioSniffAdapter.
 */
package com.app.cjrjk.fragment;

import com.app.cjrjk.adapter.AudioSniffAdapter;
import com.app.cjrjk.base.BaseAdapter;

/** The audios the searched page loaded. */
public class SniffAudioFragment extends SniffImageFragment {
    @Override
    protected BaseAdapter<?> adapter() {
        return new AudioSniffAdapter(SniffWebFragment.audios);
    }
}
