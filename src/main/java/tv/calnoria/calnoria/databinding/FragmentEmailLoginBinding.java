/*
 * Ties the login form to an AuthViewModel through three ObservableFields, email, password and
 * submitButtonEnabled, registered in slots 0 to 2. A change in a field arrives through
 * onFieldChange and sets that field's dirty bit, and setViewModel sets bit 8; executeBindings then
 * re-reads only what the bits select, moves the registrations and writes the views. Typing runs
 * the other way: the text watchers attached on a full rebind call the two InverseBindingListeners,
 * which set the text into the fields, and the field's change notice then comes back here as a
 * dirty bit.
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
import tv.calnoria.calnoria.authentication.AuthViewModel;
import tv.calnoria.calnoria.generated.callback.OnClickListener;

/**
 * Binds fragment_email_login. Email and password are two-way: typing sets the view model's fields,
 * and a change of a field shows in its input. The login button follows submitButtonEnabled; the
 * buttons call login() and forgotPassword().
 */
public class FragmentEmailLoginBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final TextInputEditText inputEmail;
    @NonNull
    public final TextInputEditText inputPassword;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final Button mboundView3;
    @NonNull
    private final Button mboundView4;
    @Nullable
    private AuthViewModel mViewModel;
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback2;
    /**
     * Bits 1, 2 and 4 mean email, password and submitButtonEnabled changed (the observed fields 0
     * to 2), 8 means the view model changed and 16 means a full rebind.
     */
    private long mDirtyFlags;

    /**
     * Inverse of viewModel.email.get(): the typed text is set into viewModel.email.
     */
    private InverseBindingListener inputEmailandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the current text; when there is no view model or no email field the typed text
            // is dropped.
            String callbackArg_0 = TextViewBindingAdapter.getTextString(inputEmail);
            AuthViewModel ViewModel = mViewModel;
            if (ViewModel != null) {
                ObservableField<String> ViewModelEmail = ViewModel.getEmail();
                if (ViewModelEmail != null) {
                    ViewModelEmail.set(callbackArg_0);
                }
            }
        }
    };

    /**
     * Inverse of viewModel.password.get(): the typed text is set into viewModel.password.
     */
    private InverseBindingListener inputPasswordandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Same path as the email listener; mViewModel is read when the text changes, not when
            // the listener was made.
            String callbackArg_0 = TextViewBindingAdapter.getTextString(inputPassword);
            AuthViewModel ViewModel = mViewModel;
            if (ViewModel != null) {
                ObservableField<String> ViewModelPassword = ViewModel.getPassword();
                if (ViewModelPassword != null) {
                    ViewModelPassword.set(callbackArg_0);
                }
            }
        }
    };

    public FragmentEmailLoginBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three local field slots, one for each observed ObservableField; the slot number is the
        // first argument of updateRegistration.
        super(bindingComponent, root, 3);
        // Every bit is set until invalidateAll narrows the flags to 16, the full-rebind bit.
        this.mDirtyFlags = -1;
        // Slot 0 is the root, 1 and 2 are the inputs, 3 the login button and 4 the
        // forgot-password button, all found by their tags.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.inputEmail = (TextInputEditText)bindings[1];
        this.inputEmail.setTag(null);
        this.inputPassword = (TextInputEditText)bindings[2];
        this.inputPassword.setTag(null);
        this.mboundView0 = (LinearLayout)bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (Button)bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (Button)bindings[4];
        this.mboundView4.setTag(null);
        this.setRootTag(root);
        // Source ids 1 and 2 tell the login and forgot-password clicks apart in
        // _internalCallbackOnClick.
        this.mCallback1 = new OnClickListener(this, 1);
        this.mCallback2 = new OnClickListener(this, 2);
        this.invalidateAll();
    }

    /**
     * 16 is part of every mask in executeBindings, so the next pass re-reads and rewrites
     * everything.
     */
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 16L;
        }

        this.requestRebind();
    }

    /**
     * Any set bit, including a field change not yet bound, counts as pending.
     */
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0L;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 3 is viewModel in the mapper's BR table; anything else returns false.
        if (3 == variableId) {
            this.setViewModel((AuthViewModel)variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setViewModel(@Nullable AuthViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 8 makes the next pass fetch all three fields again, since a new view model holds
            // different ObservableField objects.
            this.mDirtyFlags |= 8L;
        }

        this.notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Nullable
    public AuthViewModel getViewModel() {
        return this.mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids are the registration slots used in executeBindings. Field id 0 means the
        // whole value changed.
        switch (localFieldId) {
            case 0:
                return this.onChangeField(fieldId, 1L);
            // Example: the password field notifies with field id 0, slot 1 maps to bit 2, and the
            // next pass rewrites only inputPassword.
            case 1:
                return this.onChangeField(fieldId, 2L);
            case 2:
                return this.onChangeField(fieldId, 4L);
        }
        return false;
    }

    private boolean onChangeField(int fieldId, long dirtyBit) {
        // A notice with any other field id returns false and leaves the flags alone, so nothing is
        // marked dirty.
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
            // Taken and cleared under the lock, so a field that changes while the views are
            // written sets a bit for the next pass.
            this.mDirtyFlags = 0L;
        }

        ObservableField<String> ViewModelEmail = null;
        String ViewModelEmailGet = null;
        ObservableField<String> ViewModelPassword = null;
        String ViewModelPasswordGet = null;
        ObservableField<Boolean> ViewModelSubmitButtonEnabled = null;
        boolean ViewModelSubmitButtonEnabledGet = false;
        AuthViewModel ViewModel = this.mViewModel;

        // Each observed field is read again when it changed, when the view model changed or on a
        // full rebind. updateRegistration moves the listener onto the current field.
        if ((dirtyFlags & 31L) != 0L) {
            // 25 is 16, 8 and 1: a full rebind, a new view model or a changed email field. In the
            // same way 26 adds bit 2 for password and 28 adds bit 4 for the button state.
            if ((dirtyFlags & 25L) != 0L) {
                if (ViewModel != null) {
                    // read ViewModel.getEmail()
                    ViewModelEmail = ViewModel.getEmail();
                }
                // Called even when the field is null, so a cleared view model also drops the old
                // listener from slot 0.
                this.updateRegistration(0, ViewModelEmail);
                if (ViewModelEmail != null) {
                    ViewModelEmailGet = ViewModelEmail.get();
                }
            }

            if ((dirtyFlags & 26L) != 0L) {
                if (ViewModel != null) {
                    // read ViewModel.getPassword()
                    ViewModelPassword = ViewModel.getPassword();
                }
                this.updateRegistration(1, ViewModelPassword);
                if (ViewModelPassword != null) {
                    ViewModelPasswordGet = ViewModelPassword.get();
                }
            }

            if ((dirtyFlags & 28L) != 0L) {
                if (ViewModel != null) {
                    // read ViewModel.getSubmitButtonEnabled()
                    ViewModelSubmitButtonEnabled = ViewModel.getSubmitButtonEnabled();
                }
                this.updateRegistration(2, ViewModelSubmitButtonEnabled);
                if (ViewModelSubmitButtonEnabled != null) {
                    // safeUnbox turns a null Boolean into false, and the default of false covers a
                    // missing view model or field, so the button is disabled in those cases.
                    ViewModelSubmitButtonEnabledGet = ViewDataBinding.safeUnbox(ViewModelSubmitButtonEnabled.get());
                }
            }
        }

        // setText leaves the view alone when its text already equals the value, so the text typed
        // and sent back through the field does not move the cursor.
        if ((dirtyFlags & 25L) != 0L) {
            TextViewBindingAdapter.setText(this.inputEmail, ViewModelEmailGet);
        }

        // Watchers and click listeners are attached only on a full rebind; they look up mViewModel
        // when they fire, so a new view model needs no reattachment.
        if ((dirtyFlags & 16L) != 0L) {
            TextViewBindingAdapter.setTextWatcher(this.inputEmail, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, this.inputEmailandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.inputPassword, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, this.inputPasswordandroidTextAttrChanged);
            this.mboundView3.setOnClickListener(this.mCallback1);
            this.mboundView4.setOnClickListener(this.mCallback2);
        }

        if ((dirtyFlags & 26L) != 0L) {
            TextViewBindingAdapter.setText(this.inputPassword, ViewModelPasswordGet);
        }

        if ((dirtyFlags & 28L) != 0L) {
            // mboundView3 is the login button, the one wired to callback 1 and login().
            this.mboundView3.setEnabled(ViewModelSubmitButtonEnabledGet);
        }

    }

    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Read at click time; with no view model set, either click does nothing.
        AuthViewModel ViewModel = this.mViewModel;
        switch (sourceId) {
            case 1:
                if (ViewModel != null) {
                    ViewModel.login();
                }
                break;
            case 2:
                if (ViewModel != null) {
                    ViewModel.forgotPassword();
                }
                break;
        }
    }

    @NonNull
    public static FragmentEmailLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentEmailLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout, and its mapper checks the root tag before
        // constructing this class.
        return (FragmentEmailLoginBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_email_login, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentEmailLoginBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentEmailLoginBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged with this exact layout string is accepted; any other view throws.
        if (!"layout/fragment_email_login_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new FragmentEmailLoginBinding(bindingComponent, view);
        }
    }

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
}
