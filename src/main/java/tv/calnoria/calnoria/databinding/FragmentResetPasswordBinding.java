/*
 * Keeps the password reset form in step with a ForgotPasswordViewModel in both directions. The
 * view model's email and submit-enabled observables are registered as local fields 0 and 1. Their
 * change events, setViewModel and invalidateAll set dirty bits that executeBindings consumes to
 * refresh only the affected views. Text typed into the email input flows back through an inverse
 * listener into the email observable, which marks bit 1 and re-sets the text on the next pass.
 * Clicks reach the view model through a generated listener that reads the current view model at
 * click time.
 */
package tv.calnoria.calnoria.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import tv.calnoria.calnoria.R;
import tv.calnoria.calnoria.authentication.ForgotPasswordViewModel;
import tv.calnoria.calnoria.generated.callback.OnClickListener;

/**
 * Binds fragment_reset_password. The email is two-way, the submit button follows
 * isSubmitButtonEnabled and calls onSubmit(). The email's input layout is looked up by the
 * fragment.
 */
public class FragmentResetPasswordBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final TextInputEditText inputEmail;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final Button mboundView2;
    @Nullable
    private ForgotPasswordViewModel mViewModel;
    @Nullable
    private final View.OnClickListener mCallback1;
    /**
     * Bits 1 and 2 mean email and isSubmitButtonEnabled changed (the observed fields 0 and 1), 4
     * means the view model changed and 8 means a full rebind.
     */
    private long mDirtyFlags;

    /**
     * Inverse of viewModel.email.get(): the typed text is set into viewModel.email.
     */
    private InverseBindingListener inputEmailandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String callbackArg_0 = TextViewBindingAdapter.getTextString(inputEmail);
            ForgotPasswordViewModel ViewModel = mViewModel;
            // If the view model or its email observable is null when the text changes, the typed
            // text is dropped and nothing is stored.
            if (ViewModel != null) {
                ObservableField<String> ViewModelEmail = ViewModel.getEmail();
                if (ViewModelEmail != null) {
                    ViewModelEmail.set(callbackArg_0);
                }
            }
        }
    };

    public FragmentResetPasswordBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two observable fields are tracked, the email and the submit-enabled flag, matching the
        // local ids handled in onFieldChange.
        super(bindingComponent, root, 2);
        this.mDirtyFlags = -1;
        // Slot 0 is the root, 1 the email input and 2 the submit button, all found by their tags.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.inputEmail = (TextInputEditText)bindings[1];
        this.inputEmail.setTag(null);
        this.mboundView0 = (LinearLayout)bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (Button)bindings[2];
        this.mboundView2.setTag(null);
        this.setRootTag(root);
        // Built once with source id 1 and attached to the button only during a full rebind.
        this.mCallback1 = new OnClickListener(this, 1);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Only the full-rebind bit is set; it lies inside both masks 13 and 14, so every view
            // is refreshed and the listeners are attached.
            this.mDirtyFlags = 8L;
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
        if (3 == variableId) {
            this.setViewModel((ForgotPasswordViewModel)variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setViewModel(@Nullable ForgotPasswordViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 4 lies in both masks 13 and 14, so a new view model makes the next pass re-read
            // both the email and the enabled flag.
            this.mDirtyFlags |= 4L;
        }

        this.notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Nullable
    public ForgotPasswordViewModel getViewModel() {
        return this.mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return this.onChangeField(fieldId, 1L);
            case 1:
                return this.onChangeField(fieldId, 2L);
        }
        return false;
    }

    private boolean onChangeField(int fieldId, long dirtyBit) {
        // ObservableField.set reports fieldId 0, meaning the whole value changed; any other id
        // marks nothing and returns false.
        if (fieldId == 0) {
            synchronized(this) {
                this.mDirtyFlags |= dirtyBit;
            }
            return true;
        }
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags = 0L;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        ObservableField<String> ViewModelEmail = null;
        String ViewModelEmailGet = null;
        ObservableField<Boolean> ViewModelIsSubmitButtonEnabled = null;
        boolean ViewModelIsSubmitButtonEnabledGet = false;
        ForgotPasswordViewModel ViewModel = this.mViewModel;

        // Mask 15 matches any bit. Mask 13 is bits 1, 4 and 8 (email, view model, full), and mask
        // 14 is bits 2, 4 and 8 (enabled, view model, full). For example, flags of 2 read only the
        // enabled flag and leave the email text alone.
        if ((dirtyFlags & 15L) != 0L) {
            if ((dirtyFlags & 13L) != 0L) {
                if (ViewModel != null) {
                    // read ViewModel.getEmail()
                    ViewModelEmail = ViewModel.getEmail();
                }
                // Moves the listener for local field 0 onto the current email observable, or drops
                // it when that is null, so changes to a replaced observable no longer mark this
                // binding.
                this.updateRegistration(0, ViewModelEmail);
                if (ViewModelEmail != null) {
                    ViewModelEmailGet = ViewModelEmail.get();
                }
            }

            if ((dirtyFlags & 14L) != 0L) {
                if (ViewModel != null) {
                    // read ViewModel.isSubmitButtonEnabled()
                    ViewModelIsSubmitButtonEnabled = ViewModel.isSubmitButtonEnabled();
                }
                this.updateRegistration(1, ViewModelIsSubmitButtonEnabled);
                if (ViewModelIsSubmitButtonEnabled != null) {
                    // safeUnbox turns a null Boolean into false, so a missing view model,
                    // observable or value leaves the button disabled.
                    ViewModelIsSubmitButtonEnabledGet = ViewDataBinding.safeUnbox(ViewModelIsSubmitButtonEnabled.get());
                }
            }
        }

        if ((dirtyFlags & 13L) != 0L) {
            // This also runs after each typed character, because the inverse listener's set call
            // marks bit 1.
            TextViewBindingAdapter.setText(this.inputEmail, ViewModelEmailGet);
        }

        if ((dirtyFlags & 8L) != 0L) {
            // Installed only during a full rebind, which invalidateAll in the constructor
            // guarantees; no before, on or after text callbacks are given, only the inverse
            // listener.
            TextViewBindingAdapter.setTextWatcher(this.inputEmail, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, this.inputEmailandroidTextAttrChanged);
            this.mboundView2.setOnClickListener(this.mCallback1);
        }

        if ((dirtyFlags & 14L) != 0L) {
            this.mboundView2.setEnabled(ViewModelIsSubmitButtonEnabledGet);
        }

    }

    /**
     * sourceId is not checked because mCallback1 is the only callback. The view model is read at
     * click time, so a click while none is set does nothing.
     */
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        ForgotPasswordViewModel ViewModel = this.mViewModel;
        if (ViewModel != null) {
            ViewModel.onSubmit();
        }
    }

    @NonNull
    public static FragmentResetPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentResetPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentResetPasswordBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_reset_password, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentResetPasswordBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentResetPasswordBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The view must carry the tag the layout is inflated with; any other tag, including the
        // null left on an already bound root, throws.
        if (!"layout/fragment_reset_password_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new FragmentResetPasswordBinding(bindingComponent, view);
        }
    }

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
}
