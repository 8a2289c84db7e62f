/*
 * Shows the email held by a ForgotPasswordViewModel in one text view, in one direction only. The
 * email observable is registered as local field 0. Its change events, setViewModel and
 * invalidateAll each set one dirty bit. executeBindings clears the bits under the lock and, when
 * any is set, re-reads the email and writes it to the text view.
 */
package tv.calnoria.calnoria.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.calnoria.calnoria.R;
import tv.calnoria.calnoria.authentication.ForgotPasswordViewModel;

/**
 * Binds fragment_reset_password_confirm: shows the email the reset was requested for. The button
 * back to login is looked up by the fragment.
 */
public class FragmentResetPasswordConfirmBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @Nullable
    private ForgotPasswordViewModel mViewModel;
    /**
     * Bit 1 means email changed (the observed field 0), 2 means the view model changed and 4 means
     * a full rebind.
     */
    private long mDirtyFlags;

    public FragmentResetPasswordConfirmBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // One observable field, the view model's email, is tracked as local field 0.
        super(bindingComponent, root, 1);
        this.mDirtyFlags = -1;
        // Slot 0 is the root and 1 the email text, both found by their tags.
        Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout)bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView)bindings[1];
        this.mboundView1.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Replaces the pending bits rather than adding to them; since every bit leads to the
            // same refresh, nothing is lost.
            this.mDirtyFlags = 4L;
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
        // Only id 3, the id setViewModel notifies with, is accepted; other ids return false.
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
            // Bit 2 makes the next pass look up the new view model's email observable and
            // re-register on it.
            this.mDirtyFlags |= 2L;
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
        // Only an email change reported with fieldId 0, the id ObservableField.set uses, marks bit
        // 1; anything else returns false.
        if (localFieldId == 0 && fieldId == 0) {
            synchronized(this) {
                this.mDirtyFlags |= 1L;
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
        ForgotPasswordViewModel ViewModel = this.mViewModel;

        // Mask 7 covers all three bits, so any cause re-reads the value from scratch; for example,
        // flags of 1 from a changed email take this path.
        if ((dirtyFlags & 7L) != 0L) {
            if (ViewModel != null) {
                // read ViewModel.getEmail()
                ViewModelEmail = ViewModel.getEmail();
            }
            // Moves the listener to the current email observable, or removes it when the view
            // model or its email is null, in which case the text is set to null.
            this.updateRegistration(0, ViewModelEmail);
            if (ViewModelEmail != null) {
                ViewModelEmailGet = ViewModelEmail.get();
            }
        }

        // Uses the same mask as the read above, so the text is written exactly when the email was
        // re-read.
        if ((dirtyFlags & 7L) != 0L) {
            TextViewBindingAdapter.setText(this.mboundView1, ViewModelEmailGet);
        }

    }

    @NonNull
    public static FragmentResetPasswordConfirmBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentResetPasswordConfirmBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (FragmentResetPasswordConfirmBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_reset_password_confirm, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentResetPasswordConfirmBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentResetPasswordConfirmBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view without the layout's tag throws, and so does a root already bound here, since its
        // tag was cleared.
        if (!"layout/fragment_reset_password_confirm_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new FragmentResetPasswordConfirmBinding(bindingComponent, view);
        }
    }

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
}
