/*
 * Same wiring as ContentMediaDetailBindingImpl for a second variant of the content_media_detail
 * layout, with the same 14-slot map, the same view-to-slot order and the same single title
 * binding. A changed view model sets bit 1, and invalidateAll sets bit 2. executeBindings writes
 * the model's title, or null when no model is set, into mediaTitle whenever either bit is pending.
 * A change to the slot indices or the title logic has to be made in both classes to keep them in
 * step.
 */
package tv.calnoria.calnoria.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import tv.calnoria.calnoria.media.MediaDetailViewModel;
import tv.calnoria.calnoria.R;

public class ContentMediaDetailBindingSw600dpImpl extends ContentMediaDetailBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ConstraintLayout mboundView0;
    private long mDirtyFlags;

    public ContentMediaDetailBindingSw600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    /**
     * The cast order must match the base constructor's parameters: slot 2 goes to mediaCover, slot
     * 7 to the channel image, slot 1 to mediaTitle, and so on.
     */
    private ContentMediaDetailBindingSw600dpImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView)bindings[2], (ImageView)bindings[7], (TextView)bindings[13], (ImageView)bindings[10], (ImageView)bindings[9], (TextView)bindings[8], (TextView)bindings[11], (TextView)bindings[12], (TextView)bindings[3], (TextView)bindings[6], (Button)bindings[5], (ImageButton)bindings[4], (TextView)bindings[1]);
        this.mDirtyFlags = -1;
        this.mboundView0 = (ConstraintLayout)bindings[0];
        this.mboundView0.setTag(null);
        this.mediaTitle.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    /**
     * Bit 2 stands for a full rebind; it alone passes mask 3 in executeBindings.
     */
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 2L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0L;
        }
    }

    /**
     * Id 3 sets the view model; any other id returns false without touching state.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (3 == variableId) {
            this.setViewModel((MediaDetailViewModel)variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setViewModel(@Nullable MediaDetailViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            this.mDirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(3);
        super.requestRebind();
    }

    /**
     * Taking and zeroing the flags inside the lock means a setViewModel call during this pass
     * leaves bit 1 set for another pass.
     */
    protected void executeBindings() {
        long dirtyFlags = 0L;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        String JavaLangObjectNullViewModelGetTitle = null;
        MediaDetailViewModel ViewModel = this.mViewModel;
        if ((dirtyFlags & 3L) != 0L) {
            if (ViewModel != null) {
                // read ViewModel.getTitle()
                JavaLangObjectNullViewModelGetTitle = ViewModel.getTitle();
            }
        }

        // Runs for bit 1 or bit 2, for example 1 & 3 = 1, so both a new model and a full
        // invalidation rewrite the title.
        if ((dirtyFlags & 3L) != 0L) {
            TextViewBindingAdapter.setText(this.mediaTitle, JavaLangObjectNullViewModelGetTitle);
        }

    }

    /**
     * No observed fields exist, so this always returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        sIncludes = null;
        // Index 1 is not listed because mediaTitle is reached by its binding tag; indices 2
        // through 13 map the remaining views by id.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.media_cover, 2);
        sViewsWithIds.put(R.id.media_genre_list, 3);
        sViewsWithIds.put(R.id.media_reminder_button, 4);
        sViewsWithIds.put(R.id.media_recording_button, 5);
        sViewsWithIds.put(tv.calnoria.calnoria.R.id.media_next_airing, 6);
        sViewsWithIds.put(R.id.media_episode_channel_image_view, 7);
        sViewsWithIds.put(R.id.media_episode_number, 8);
        sViewsWithIds.put(R.id.media_episode_icon_closed_captions, 9);
        sViewsWithIds.put(R.id.media_episode_icon_audio_description, 10);
        sViewsWithIds.put(R.id.media_episode_time, 11);
        sViewsWithIds.put(R.id.media_episode_title, 12);
        sViewsWithIds.put(R.id.media_episode_description, 13);
    }
}
