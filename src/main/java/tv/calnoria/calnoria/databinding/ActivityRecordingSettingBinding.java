/*
 * Keeps the views of activity_recording_setting in step with a RecordingSettingViewModel.
 * setViewModel and invalidateAll only set a dirty bit and request a rebind; executeBindings later
 * reads the flags, writes the two texts and attaches the click listener. The view model's getters
 * are plain reads, not observed fields, so a later change inside the view model shows only after
 * setViewModel or invalidateAll. A click comes back through mCallback1 to
 * _internalCallbackOnClick.
 */
package tv.calnoria.calnoria.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.calnoria.calnoria.R;
import tv.calnoria.calnoria.generated.callback.OnClickListener;
import tv.calnoria.calnoria.recordings.RecordingSettingViewModel;

/**
 * Binds activity_recording_setting: the recording's title and air date from the view model, and
 * the submit button's click to onSubmit. The toolbar and the frequency list are looked up by the
 * activity.
 */
public class ActivityRecordingSettingBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final Button mboundView3;
    @Nullable
    private RecordingSettingViewModel mViewModel;
    @Nullable
    private final View.OnClickListener mCallback1;
    /**
     * Bit 1 means the view model changed and bit 2 means a full rebind.
     */
    private long mDirtyFlags;

    public ActivityRecordingSettingBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observable field slots: nothing in this layout registers for change notices, which
        // is why onFieldChange always returns false.
        super(bindingComponent, root, 0);
        // All bits are set until invalidateAll below narrows the flags to the full-rebind bit.
        this.mDirtyFlags = -1;
        // Slot 0 is the root; 1 and 2 are the title and air date, 3 is the submit button, all found
        // by their tags.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout)bindings[0];
        // Each view's lookup tag is cleared once the view is held in a field.
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView)bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView)bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (Button)bindings[3];
        this.mboundView3.setTag(null);
        this.setRootTag(root);
        // Source id 1 is handed back as sourceId to _internalCallbackOnClick; with a single button
        // it is not checked there.
        this.mCallback1 = new OnClickListener(this, 1);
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

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 3 is viewModel's id in the mapper's BR table; any other id is refused with false, and a
        // value of another type throws ClassCastException at the cast.
        if (3 == variableId) {
            this.setViewModel((RecordingSettingViewModel)variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setViewModel(@Nullable RecordingSettingViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            this.mDirtyFlags |= 1L;
        }

        // Tells observers of this binding that viewModel changed, then schedules executeBindings.
        this.notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Nullable
    public RecordingSettingViewModel getViewModel() {
        return this.mViewModel;
    }

    protected void executeBindings() {
        long dirtyFlags = 0L;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a setViewModel during this pass
            // sets a bit for the next pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        String ViewModelTitle = null;
        String ViewModelAirDateText = null;
        RecordingSettingViewModel ViewModel = this.mViewModel;
        // Mask 3 is bit 1 or bit 2. Example: after only setViewModel the flags are 1, so both
        // texts are rewritten but the listener step below is skipped; with a null view model both
        // texts are set to null.
        if ((dirtyFlags & 3L) != 0L) {
            if (ViewModel != null) {
                // read ViewModel.getTitle()
                ViewModelTitle = ViewModel.getTitle();
                // read ViewModel.getAirDateText()
                ViewModelAirDateText = ViewModel.getAirDateText();
            }
        }

        if ((dirtyFlags & 3L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView1, ViewModelTitle);
            TextViewBindingAdapter.setText(this.mboundView2, ViewModelAirDateText);
        }

        // The listener reads the view model when clicked, so it is only set on a full rebind.
        if ((dirtyFlags & 2L) != 0L) {
            this.mboundView3.setOnClickListener(this.mCallback1);
        }

    }

    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // The view model is read at click time, so a click after setViewModel reaches the new one,
        // and a click with none set does nothing.
        RecordingSettingViewModel ViewModel = this.mViewModel;
        if (ViewModel != null) {
            ViewModel.onSubmit();
        }
    }

    @NonNull
    public static ActivityRecordingSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityRecordingSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Goes through DataBindingUtil, whose mapper checks the root tag and constructs this
        // class.
        return (ActivityRecordingSettingBinding)DataBindingUtil.inflate(inflater, R.layout.activity_recording_setting, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityRecordingSettingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityRecordingSettingBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Binds an already inflated view only if its tag names this exact layout variant; any
        // other tag throws.
        if (!"layout/activity_recording_setting_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new ActivityRecordingSettingBinding(bindingComponent, view);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
}
