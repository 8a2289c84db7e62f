/*
 * Binds the search screen layout: it holds the root ConstraintLayout, the results FrameLayout and
 * the header text view, and keeps two bound values, a SearchViewModel and a nullable Boolean
 * searching flag. Each setter stores its value, ORs a bit into mDirtyFlags under the object lock
 * and requests a rebind. executeBindings later takes and clears those bits and updates only the
 * views that depend on them. The header text switches between two string resources on the
 * searching flag, and the header shows when the flag is true or the view model reports previous
 * searches.
 */
package tv.calnoria.calnoria.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.calnoria.calnoria.R;
import tv.calnoria.calnoria.search.SearchViewModel;

public class ActivitySearchBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final ConstraintLayout ConstraintLayout;
    /**
     * Pending work as bits: 1 means the view model changed, 2 the searching flag changed, and 4
     * that everything must be rebound. executeBindings also ORs higher bits into its local copy to
     * record which branch each value took.
     */
    private long mDirtyFlags;
    @NonNull
    public final FrameLayout searchResultContainer;
    @NonNull
    public final AppCompatTextView searchResultHeader;
    @Nullable
    private SearchViewModel mSearchResultViewModel;
    @Nullable
    private Boolean mIsSearching;

    /**
     * mapBindings walks the root into an array of 3 views: slot 0 the root, slot 1 the header, and
     * slot 2 the container found through sViewsWithIds. Clearing the tags and then calling
     * setRootTag marks the root as owned by this binding; invalidateAll replaces the initial -1
     * with 4 so the first pass writes both the text and the visibility.
     */
    public ActivitySearchBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.ConstraintLayout = (ConstraintLayout)bindings[0];
        this.ConstraintLayout.setTag(null);
        this.searchResultContainer = (FrameLayout)bindings[2];
        this.searchResultHeader = (AppCompatTextView)bindings[1];
        this.searchResultHeader.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    /**
     * Assigning 4 rather than ORing drops any single bits, which loses nothing, since 4 alone
     * passes both masks executeBindings tests (4 & 7 and 4 & 6 are nonzero).
     */
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 4L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0L;
        }
    }

    /**
     * Routes a variable id to its setter, 2 to the view model and 1 to the searching flag. A value
     * of the wrong type throws ClassCastException at the cast, and any other id returns false with
     * nothing stored.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            this.setSearchResultViewModel((SearchViewModel)variable);
        } else if (1 == variableId) {
            this.setIsSearching((Boolean)variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    /**
     * Marks bit 1, which only passes mask 7, so a new view model alone updates the header
     * visibility but never rewrites its text.
     */
    public void setSearchResultViewModel(@Nullable SearchViewModel SearchResultViewModel) {
        this.mSearchResultViewModel = SearchResultViewModel;
        synchronized(this) {
            this.mDirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Nullable
    public SearchViewModel getSearchResultViewModel() {
        return this.mSearchResultViewModel;
    }

    /**
     * Marks bit 2, which passes both masks 6 and 7, so changing the flag updates both the header
     * text and its visibility.
     */
    public void setIsSearching(@Nullable Boolean IsSearching) {
        this.mIsSearching = IsSearching;
        synchronized(this) {
            this.mDirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Nullable
    public Boolean getIsSearching() {
        return this.mIsSearching;
    }

    protected void executeBindings() {
        // Copies and clears the flags under the lock, so changes made while this pass runs set
        // fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0L;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        SearchViewModel SearchResultViewModel = this.mSearchResultViewModel;
        Boolean IsSearching = this.mIsSearching;

        boolean IsSearchingHasPreviousSearchesJavaLangObjectNull = false;
        // A null view model counts as having no previous searches. Bit 64 or bit 32 records the
        // result, and bit 32 marks the case where the searching flag must still be read below.
        if ((dirtyFlags & 7L) != 0L) {
            if (SearchResultViewModel != null) {
                // read SearchResultViewModel.hasPreviousSearches()
                IsSearchingHasPreviousSearchesJavaLangObjectNull = SearchResultViewModel.hasPreviousSearches();
            }
            if ((dirtyFlags & 7L) != 0L) {
                if (IsSearchingHasPreviousSearchesJavaLangObjectNull) {
                    dirtyFlags |= 64L;
                } else {
                    dirtyFlags |= 32L;
                }
            }
        }

        String JavaLangObjectNullSearchResultHeaderAndroidStringSearchSuggestSearchResultHeaderAndroidStringPreviouslySearch = null;
        boolean IsSearchingBoolean0 = false;
        if ((dirtyFlags & 6L) != 0L) {
            // safeUnbox turns a null Boolean into false, so an unset flag picks previously_search
            // while true picks search_suggest.
            IsSearchingBoolean0 = ViewDataBinding.safeUnbox(IsSearching);
            if ((dirtyFlags & 6L) != 0L) {
                if (IsSearchingBoolean0) {
                    dirtyFlags |= 256L;
                } else {
                    dirtyFlags |= 128L;
                }
            }

            if (IsSearchingBoolean0) {
                JavaLangObjectNullSearchResultHeaderAndroidStringSearchSuggestSearchResultHeaderAndroidStringPreviouslySearch = this.searchResultHeader.getResources().getString(R.string.search_suggest);
            } else {
                JavaLangObjectNullSearchResultHeaderAndroidStringSearchSuggestSearchResultHeaderAndroidStringPreviouslySearch = this.searchResultHeader.getResources().getString(R.string.previously_search);
            }

        }

        // Needed when only bit 1 was dirty and there are no previous searches: the flag was not
        // unboxed above, and without this read the visibility check would use the initial false
        // even while searching.
        if ((dirtyFlags & 32L) != 0L) {
            IsSearchingBoolean0 = ViewDataBinding.safeUnbox(IsSearching);
            if ((dirtyFlags & 6L) != 0L) {
                if (IsSearchingBoolean0) {
                    dirtyFlags |= 256L;
                } else {
                    dirtyFlags |= 128L;
                }
            }
        }

        int IsSearchingHasPreviousSearchesJavaLangObjectNullSearchResultHeaderGONEJavaLangObjectNull = 0;
        // The header becomes GONE (8) only when both values are false. For example, a null view
        // model with the flag true gives 0 and the header shows; a null view model with a null
        // flag gives 8.
        if ((dirtyFlags & 7L) != 0L) {
            if (IsSearchingHasPreviousSearchesJavaLangObjectNull) {
                IsSearchingBoolean0 = true;
            }
            if ((dirtyFlags & 7L) != 0L) {
                if (IsSearchingBoolean0) {
                    dirtyFlags |= 16L;
                } else {
                    dirtyFlags |= 8L;
                }
            }

            if (!IsSearchingBoolean0) {
                IsSearchingHasPreviousSearchesJavaLangObjectNullSearchResultHeaderGONEJavaLangObjectNull = 8;
            }
        }

        // Text is written only for bit 2 or 4, while visibility is written for any dirty bit,
        // because it depends on both values.
        if ((dirtyFlags & 6L) != 0L) {
            TextViewBindingAdapter.setText(this.searchResultHeader, JavaLangObjectNullSearchResultHeaderAndroidStringSearchSuggestSearchResultHeaderAndroidStringPreviouslySearch);
        }

        if ((dirtyFlags & 7L) != 0L) {
            this.searchResultHeader.setVisibility(IsSearchingHasPreviousSearchesJavaLangObjectNullSearchResultHeaderGONEJavaLangObjectNull);
        }

    }

    @NonNull
    public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivitySearchBinding)DataBindingUtil.inflate(inflater, R.layout.activity_search, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_search, (ViewGroup)null, false), bindingComponent);
    }

    @NonNull
    public static ActivitySearchBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The tag check ties the view to the activity_search layout. Any other view, including one
     * with no tag, throws a RuntimeException instead of being wrapped.
     */
    @NonNull
    public static ActivitySearchBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/activity_search_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new ActivitySearchBinding(bindingComponent, view);
        }
    }

    /**
     * The super constructor was given 0 local fields, so no observed field change can trigger a
     * rebind here.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        sIncludes = null;
        // Only the container needs an id lookup, and it lands in slot 2 of the mapBindings array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.search_result_container, 2);
    }
}
