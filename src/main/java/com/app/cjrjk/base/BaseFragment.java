/*
 * A base for fragments that inflates the binding named by its type argument, hands it to
 * onInitView once the view exists, and calls lazyLoad the first time the fragment resumes.
 * Splitting set-up from loading lets pages in a pager build their views early and fetch data only
 * when first shown.
 */
package com.app.cjrjk.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewbinding.ViewBinding;

public abstract class BaseFragment<T extends ViewBinding> extends Fragment {
    public T binding;
    public FragmentActivity context;
    private boolean loaded;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireActivity throws if the fragment isn't attached; here it always is, since the view
        // is being created.
        context = requireActivity();
        // The container gives layout params only; the fragment manager attaches the returned root
        // itself.
        binding = BaseActivity.inflate(BaseActivity.typeArgument(getClass()), inflater, container);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView, so binding and context are always set when subclasses get
        // them.
        onInitView(savedInstanceState, binding, context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // loaded lives as long as this fragment instance, so a view rebuilt later runs onInitView
        // again but never lazyLoad.
        if (!loaded) {
            loaded = true;
            lazyLoad();
        }
    }

    public abstract void onInitView(Bundle savedInstanceState, T binding, FragmentActivity context);

    /** Called once, when the page is first shown. */
    public abstract void lazyLoad();
}
