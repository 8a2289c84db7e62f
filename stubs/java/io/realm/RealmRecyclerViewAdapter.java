// Stand-in for the Realm Android adapters library (io.realm.RealmRecyclerViewAdapter): holds only
// the members the app calls.
package io.realm;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over a live collection. With autoUpdate, every commit on the collection's
 * store redraws the whole list on the main looper while the adapter is attached; as every change
 * redraws it all, updateOnModification changes nothing.
 */
public abstract class RealmRecyclerViewAdapter<T extends RealmModel, S extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<S> {
    private final OrderedRealmCollection<T> adapterData;
    private final boolean hasAutoUpdates;
    private final Runnable listener = RealmStore.onLooper(Looper.getMainLooper(), this::notifyDataSetChanged);

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate, boolean updateOnModification) {
        this.adapterData = data;
        this.hasAutoUpdates = autoUpdate;
    }

    private RealmStore updatedStore() {
        return hasAutoUpdates && adapterData != null ? RealmStore.of(adapterData) : null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RealmStore store = updatedStore();
        if (store != null) {
            store.addListener(listener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        RealmStore store = updatedStore();
        if (store != null) {
            store.removeListener(listener);
        }
    }

    @Override
    public int getItemCount() {
        return adapterData == null ? 0 : adapterData.size();
    }

    public T getItem(int index) {
        return adapterData == null ? null : adapterData.get(index);
    }
}
