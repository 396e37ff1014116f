/*
 * A RecyclerView adapter over a SortedList. Its editor here can only replace all items, unlike the
 * library's editor, which can also add and remove single items or clear the list before commit.
 */
package com.github.wrdlbrnft.sortedlistadapter;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for wrdlbrnft's SortedListAdapter (not served on Maven Central): a RecyclerView adapter
 * over a SortedList kept in the order of the given comparator. Edits are collected in an Editor
 * and applied on commit, between the callbacks' onEditStarted and onEditFinished.
 */
public abstract class SortedListAdapter<T extends SortedListAdapter.ViewModel>
        extends RecyclerView.Adapter<SortedListAdapter.ViewHolder<? extends T>> {

    public interface ViewModel {
        <T> boolean isSameModelAs(T item);

        <T> boolean isContentTheSameAs(T item);
    }

    public interface Callback {
        void onEditStarted();

        void onEditFinished();
    }

    public interface Editor<T extends ViewModel> {
        Editor<T> replaceAll(Collection<T> items);

        void commit();
    }

    public abstract static class ViewHolder<T extends ViewModel> extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void performBind(T item);
    }

    /** Orders items by the comparator registered for their class, classes in registration order. */
    public static class ComparatorBuilder<T extends ViewModel> {

        private final List<Class<?>> classes = new ArrayList<>();
        private final List<Comparator<?>> comparators = new ArrayList<>();

        public <M extends T> ComparatorBuilder<T> setOrderForModel(Class<M> modelClass, Comparator<M> comparator) {
            classes.add(modelClass);
            comparators.add(comparator);
            return this;
        }

        @SuppressWarnings("unchecked")
        public Comparator<T> build() {
            final List<Class<?>> orderedClasses = new ArrayList<>(classes);
            final List<Comparator<?>> orderedComparators = new ArrayList<>(comparators);
            return new Comparator<T>() {
                @Override
                public int compare(T first, T second) {
                    int firstIndex = indexOf(first);
                    int secondIndex = indexOf(second);
                    if (firstIndex != secondIndex || firstIndex == orderedClasses.size()) {
                        return Integer.compare(firstIndex, secondIndex);
                    }
                    return ((Comparator<T>) orderedComparators.get(firstIndex)).compare(first, second);
                }

                private int indexOf(T item) {
                    for (int i = 0; i < orderedClasses.size(); i++) {
                        if (orderedClasses.get(i).isInstance(item)) {
                            return i;
                        }
                    }
                    return orderedClasses.size();
                }
            };
        }
    }

    private final LayoutInflater inflater;
    private final SortedList<T> sortedList;
    private final List<Callback> callbacks = new ArrayList<>();

    public SortedListAdapter(Context context, Class<T> itemClass, final Comparator<T> comparator) {
        inflater = LayoutInflater.from(context);
        sortedList = new SortedList<>(itemClass, new SortedListAdapterCallback<T>(this) {
            @Override
            public int compare(T first, T second) {
                return comparator.compare(first, second);
            }

            @Override
            public boolean areContentsTheSame(T oldItem, T newItem) {
                return oldItem.isContentTheSameAs(newItem);
            }

            @Override
            public boolean areItemsTheSame(T first, T second) {
                return first.isSameModelAs(second);
            }
        });
    }

    protected abstract ViewHolder<? extends T> onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    @Override
    public final ViewHolder<? extends T> onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(inflater, parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onBindViewHolder(ViewHolder<? extends T> holder, int position) {
        ((ViewHolder<T>) holder).performBind(sortedList.get(position));
    }

    @Override
    public int getItemCount() {
        return sortedList.size();
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public Editor<T> edit() {
        return new Editor<T>() {
            private Collection<T> replacement;

            @Override
            public Editor<T> replaceAll(Collection<T> items) {
                replacement = new ArrayList<>(items);
                return this;
            }

            @Override
            public void commit() {
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onEditStarted();
                }
                if (replacement != null) {
                    sortedList.replaceAll(replacement);
                }
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onEditFinished();
                }
            }
        };
    }
}
