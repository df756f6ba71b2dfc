package com.app.cjrjk.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.app.cjrjk.adapter.AudioSniffAdapter;
import com.app.cjrjk.base.BaseFragment;
import com.app.cjrjk.databinding.FragmentSniffBinding;

/** The audios the searched page loaded. */
public class SniffAudioFragment extends BaseFragment<FragmentSniffBinding> {
    @Override
    public void onInitView(Bundle savedInstanceState, FragmentSniffBinding binding, FragmentActivity context) {
        binding.web.setVisibility(View.GONE);
        binding.rv.setAdapter(new AudioSniffAdapter(SniffWebFragment.audios));
    }

    @Override
    public void onResume() {
        super.onResume();
        binding.rv.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void lazyLoad() {
    }
}
