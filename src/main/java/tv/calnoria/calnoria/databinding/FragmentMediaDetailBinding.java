/*
 * Connects the media detail screen's layout to a MediaDetailViewModel by handing the view model to
 * the binding of the included content layout, which does the actual view updates. setViewModel and
 * invalidateAll only set dirty bits and request a rebind. executeBindings later takes and clears
 * those bits under the lock and, when any is set, passes the view model down before running the
 * included binding's pass. Pending state and invalidation are both carried to that child binding,
 * so the two stay in step.
 */
package tv.calnoria.calnoria.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import tv.calnoria.calnoria.R;
import tv.calnoria.calnoria.media.MediaDetailViewModel;

/**
 * Binds fragment_media_detail. The layout includes content_media_detail, whose own binding (the
 * variant matching the inflated layout) is held in mediaDetailContent and gets the view model
 * passed on.
 */
public class FragmentMediaDetailBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    private final ScrollView mboundView1;
    @NonNull
    public final ContentMediaDetailBinding mediaDetailContent;
    @Nullable
    private MediaDetailViewModel mViewModel;
    /**
     * Bit 1 means the view model changed and bit 2 means a full rebind.
     */
    private long mDirtyFlags;

    public FragmentMediaDetailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Every bit is set while the views are being mapped; invalidateAll at the end of the
        // constructor replaces this with the full-rebind bit.
        this.mDirtyFlags = -1;
        // Slot 0 is the root and 1 the scroll view, found by their tags. Slot 2 is the included
        // layout's binding, built by mapBindings from the scroll view's child through sIncludes.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (FrameLayout)bindings[0];
        // The root's tag is cleared here, so a second call to bind on this same root finds a null
        // tag and throws.
        this.mboundView0.setTag(null);
        this.mboundView1 = (ScrollView)bindings[1];
        this.mboundView1.setTag(null);
        this.mediaDetailContent = (ContentMediaDetailBinding)bindings[2];
        // Registers the included binding as contained in this one, so the library routes its
        // rebind requests through this binding.
        this.setContainedBinding(this.mediaDetailContent);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 2L;
        }

        // The included binding is invalidated too, since its own views are not covered by these
        // flags.
        this.mediaDetailContent.invalidateAll();
        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }

        // With no bits set here, work still pending in the included binding counts as pending for
        // this one.
        return this.mediaDetailContent.hasPendingBindings();
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only id 3, the id setViewModel notifies with, is accepted; any other id leaves the
        // binding unchanged and returns false.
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
            // Bit 1 is ORed in, so a pending full rebind is kept and both are handled in the same
            // pass.
            this.mDirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Nullable
    public MediaDetailViewModel getViewModel() {
        return this.mViewModel;
    }

    protected void executeBindings() {
        long dirtyFlags = 0L;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        MediaDetailViewModel ViewModel = this.mViewModel;
        // Mask 3 covers both bits: after setViewModel the flags are 1 and after invalidateAll they
        // are 2, and either case passes the current view model, possibly null, down.
        if ((dirtyFlags & 3L) != 0L) {
            this.mediaDetailContent.setViewModel(ViewModel);
        }

        // The included binding runs its own pass here, so it is never a frame behind this one.
        executeBindingsOn(this.mediaDetailContent);
    }

    @NonNull
    public static FragmentMediaDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentMediaDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentMediaDetailBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_media_detail, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentMediaDetailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentMediaDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must still carry the tag the layout was inflated with; a view from another
        // layout, or one already bound here, throws.
        if (!"layout/fragment_media_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new FragmentMediaDetailBinding(bindingComponent, view);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor declares zero observed fields, so no field change is ever reported to
        // this binding.
        return false;
    }

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        // View slot 1, the scroll view, holds one include of content_media_detail, whose binding
        // goes into slot 2.
        sIncludes.setIncludes(1, new String[] {"content_media_detail"}, new int[] {2}, new int[] {R.layout.content_media_detail});
        sViewsWithIds = null;
    }
}
