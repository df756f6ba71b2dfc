/*
 * A base for activities that builds the view binding named by the subclass's type argument. It
 * uses reflection, so no subclass has to call inflate itself. onCreate sets the context, inflates
 * the binding and makes its root the content view. Only then does it call initActivity, so
 * subclasses can use binding there. BaseAdapter and BaseFragment reuse typeArgument and inflate.
 */
package com.app.cjrjk.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import java.lang.reflect.ParameterizedType;

public abstract class BaseActivity<T extends ViewBinding> extends AppCompatActivity {
    public T binding;
    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The parent is null because the root becomes the whole content view; setContentView gives
        // it its layout params.
        binding = inflate(typeArgument(getClass()), getLayoutInflater(), null);
        setContentView(binding.getRoot());
        // This is called last, so binding and context are both set before the subclass's set-up
        // runs.
        initActivity(savedInstanceState);
    }

    public abstract void initActivity(Bundle savedInstanceState);

    /** The binding class named by the type argument of the page's nearest generic base class. */
    static Class<?> typeArgument(Class<?> page) {
        // This climbs past subclasses that don't declare a type argument themselves, for example a
        // page extending another page that extends BaseActivity<X>.
        while (!(page.getGenericSuperclass() instanceof ParameterizedType)) {
            page = page.getSuperclass();
        }
        // Index 0 is taken, so the binding must be the first type argument of that generic base.
        return (Class<?>) ((ParameterizedType) page.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /** Calls the binding class's static inflate(LayoutInflater, ViewGroup, boolean). */
    @SuppressWarnings("unchecked")
    static <T extends ViewBinding> T inflate(Class<?> bindingClass, LayoutInflater inflater, ViewGroup parent) {
        try {
            // The target is null because the generated inflate is static. attachToRoot is false,
            // so adding the view to the parent is left to the caller.
            return (T) bindingClass.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class)
                    .invoke(null, inflater, parent, false);
        } catch (ReflectiveOperationException e) {
            // A binding class without that inflate method fails here at creation, not later.
            throw new IllegalStateException(e);
        }
    }
}
