/*
 * A RecyclerView adapter base that inflates each row's view binding through reflection and leaves
 * subclasses only to choose the binding class, the view type and how an item fills the binding. It
 * also wires one optional item-click listener. The listener is given the tapped item and its
 * current index, and the item is cast to a HashMap.
 */
package com.app.cjrjk.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseAdapter.BindingHolder> {
    public ArrayList<T> data;
    public Context context;
    private OnItemClickListener onItemClickListener;

    public BaseAdapter(ArrayList<T> data) {
        this.data = data;
    }

    /**
     * Returns the binding class for this view type; onCreateViewHolder inflates it through
     * BaseActivity.inflate.
     */
    public abstract Class<? extends ViewBinding> onCreateView(ViewGroup parent, int viewType);

    public abstract void onBindView(ViewBinding binding, T item, int position, int viewType, ArrayList<T> data);

    public abstract int getItemViewType(int position, T item);

    @Override
    public int getItemViewType(int position) {
        // Hands the item along with its position, so subclasses can choose a type from the row's
        // data.
        return getItemViewType(position, data.get(position));
    }

    @NonNull
    @Override
    public BindingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // context stays null until the first row is created, so it can't be used before the list
        // is laid out.
        context = parent.getContext();
        // The parent is passed for layout params only; inflate doesn't attach, and RecyclerView
        // adds the view itself.
        return new BindingHolder(BaseActivity.inflate(onCreateView(parent, viewType), LayoutInflater.from(context), parent));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull BindingHolder holder, int position) {
        onBindView(holder.binding, data.get(position), position, holder.getItemViewType(), data);
        // The listener is set again on every bind, so a recycled view never keeps the click of its
        // previous row.
        holder.binding.getRoot().setOnClickListener(v -> {
            // The index is read at click time, because inserts or removals since binding may have
            // moved the row. NO_POSITION means it is being removed or not yet laid out.
            int index = holder.getAdapterPosition();
            if (onItemClickListener != null && index != RecyclerView.NO_POSITION) {
                // Unchecked cast: a list that takes clicks must hold HashMap<String, Object>
                // items, or this throws ClassCastException.
                onItemClickListener.onItemClick(v, (HashMap<String, Object>) data.get(index), index);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before its data exists.
        return data == null ? 0 : data.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** Every list that takes a click holds the app's HashMap items. */
    public interface OnItemClickListener {
        /**
         * The item is the one at the position at click time, taken from data.
         */
        void onItemClick(View view, HashMap<String, Object> item, int position);
    }

    public static class BindingHolder extends RecyclerView.ViewHolder {
        /**
         * Kept as the base type; onBindView receives it and casts to the subclass's binding class.
         */
        public final ViewBinding binding;

        public BindingHolder(ViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
