/*
 * One of the sniff result pages. It shares the sniff layout with the web page but hides the web
 * view and shows a list. The lists it reads are static, filled by SniffWebFragment as the searched
 * page loads. It refreshes the whole list each time it resumes, because nothing tells its adapter
 * when items arrive. The video and sound pages change only the adapter.
 */
package com.app.cjrjk.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.app.cjrjk.adapter.ImageSniffAdapter;
import com.app.cjrjk.base.BaseAdapter;
import com.app.cjrjk.base.BaseFragment;
import com.app.cjrjk.databinding.FragmentSniffBinding;

/** The pictures the searched page loaded; the video and sound pages list theirs the same way. */
public class SniffImageFragment extends BaseFragment<FragmentSniffBinding> {
    @Override
    public void onInitView(Bundle savedInstanceState, FragmentSniffBinding binding, FragmentActivity context) {
        // The layout holds both a web view and a list; result pages show only the list.
        binding.web.setVisibility(View.GONE);
        binding.rv.setAdapter(adapter());
    }

    /**
     * Subclasses override this to pick which static list and adapter the page shows.
     */
    protected BaseAdapter<?> adapter() {
        return new ImageSniffAdapter(SniffWebFragment.images);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is set in onInitView, which runs before onResume, so it isn't null here. A
        // full refresh picks up everything added since the last visit.
        binding.rv.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void lazyLoad() {
    }
}
