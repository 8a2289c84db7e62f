/*
 * Concrete media detail binding that fills the base class's view fields from a 14-slot mapBindings
 * array and binds one value, the view model's title, into mediaTitle. setViewModel sets bit 1 and
 * requests a rebind, and invalidateAll sets bit 2. executeBindings clears the flags under the lock
 * and writes the title text if either bit was set. The other twelve views are only referenced
 * here, never written.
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

public class ContentMediaDetailBindingImpl extends ContentMediaDetailBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final ConstraintLayout mboundView0;
    private long mDirtyFlags;

    public ContentMediaDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Runs mapBindings first so that the private constructor can hand every cast view to super
        // in one call.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private ContentMediaDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root ConstraintLayout and slot 1 is mediaTitle; the rest follow
        // sViewsWithIds, for example media_cover at 2 and media_episode_description at 13.
        super(bindingComponent, root, 0, (ImageView)bindings[2], (ImageView)bindings[7], (TextView)bindings[13], (ImageView)bindings[10], (ImageView)bindings[9], (TextView)bindings[8], (TextView)bindings[11], (TextView)bindings[12], (TextView)bindings[3], (TextView)bindings[6], (Button)bindings[5], (ImageButton)bindings[4], (TextView)bindings[1]);
        // The -1 is replaced at once by invalidateAll's 2, which passes mask 3 so the first pass
        // writes the title.
        this.mDirtyFlags = -1;
        this.mboundView0 = (ConstraintLayout)bindings[0];
        this.mboundView0.setTag(null);
        this.mediaTitle.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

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
     * Only id 3 is accepted. Any other id returns false and leaves the state unchanged.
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

    protected void executeBindings() {
        long dirtyFlags = 0L;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        String JavaLangObjectNullViewModelGetTitle = null;
        MediaDetailViewModel ViewModel = this.mViewModel;
        // A null view model leaves the title null, and null is still passed on to setText rather
        // than the write being skipped.
        if ((dirtyFlags & 3L) != 0L) {
            if (ViewModel != null) {
                // read ViewModel.getTitle()
                JavaLangObjectNullViewModelGetTitle = ViewModel.getTitle();
            }
        }

        if ((dirtyFlags & 3L) != 0L) {
            TextViewBindingAdapter.setText(this.mediaTitle, JavaLangObjectNullViewModelGetTitle);
        }

    }

    /**
     * With 0 local fields passed to super, there are no observed fields, so this never asks for a
     * rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        sIncludes = null;
        // mediaTitle has no entry here; it is reached through slot 1 instead, the one child view
        // whose tag the constructor clears.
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
