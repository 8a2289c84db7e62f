/*
 * Turns an inflated root view into the binding object for its layout, and answers the reverse and
 * name lookups the data-binding runtime asks of the app's mapper. getDataBinder goes from a layout
 * resource id through INTERNAL_LAYOUT_ID_LOOKUP to a small local constant, then checks the root's
 * tag string before it builds a binding. getLayoutId goes the other way, from a tag string back to
 * the layout resource id. convertBrIdToString names the numeric variable ids that the bindings'
 * setVariable methods accept. All the tables are filled once in static initialisers and only read
 * afterwards.
 */
package android.databinding;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.HashMap;

import tv.calnoria.calnoria.R;
import tv.calnoria.calnoria.databinding.ActivityRecordingSettingBinding;
import tv.calnoria.calnoria.databinding.ActivityReminderTimeBinding;
import tv.calnoria.calnoria.databinding.ActivitySearchBinding;
import tv.calnoria.calnoria.databinding.ContentMediaDetailBindingImpl;
import tv.calnoria.calnoria.databinding.ContentMediaDetailBindingSw600dpImpl;
import tv.calnoria.calnoria.databinding.FragmentEmailLoginBinding;
import tv.calnoria.calnoria.databinding.FragmentMediaDetailBinding;
import tv.calnoria.calnoria.databinding.FragmentResetPasswordBinding;
import tv.calnoria.calnoria.databinding.FragmentResetPasswordConfirmBinding;

/**
 * Loaded by DataBindingUtil. Maps each binding layout to its binding class; the root view's tag
 * names the layout variant that was inflated, which picks the class for content_media_detail.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local ids start at 1 because SparseIntArray.get returns 0 for a key it does not hold, so 0
     * can stand for a layout with no binding.
     */
    private static final int LAYOUT_ACTIVITYRECORDINGSETTING = 1;
    private static final int LAYOUT_ACTIVITYREMINDERTIME = 2;
    private static final int LAYOUT_ACTIVITYSEARCH = 3;
    private static final int LAYOUT_CONTENTMEDIADETAIL = 4;
    private static final int LAYOUT_FRAGMENTEMAILLOGIN = 5;
    private static final int LAYOUT_FRAGMENTMEDIADETAIL = 6;
    private static final int LAYOUT_FRAGMENTRESETPASSWORD = 7;
    private static final int LAYOUT_FRAGMENTRESETPASSWORDCONFIRM = 8;

    /**
     * Maps a layout resource id to one of the local constants above; sized for its eight entries.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_recording_setting, LAYOUT_ACTIVITYRECORDINGSETTING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_reminder_time, LAYOUT_ACTIVITYREMINDERTIME);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_search, LAYOUT_ACTIVITYSEARCH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.content_media_detail, LAYOUT_CONTENTMEDIADETAIL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_email_login, LAYOUT_FRAGMENTEMAILLOGIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_media_detail, LAYOUT_FRAGMENTMEDIADETAIL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_reset_password, LAYOUT_FRAGMENTRESETPASSWORD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_reset_password_confirm, LAYOUT_FRAGMENTRESETPASSWORDCONFIRM);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A layout id missing from the table gives 0 here, fails the test below, skips the switch
        // and ends in the null return at the bottom.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // Checked ahead of the switch, so a view with no tag fails with one message whichever
            // layout was asked for.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITYRECORDINGSETTING: {
                    if ("layout/activity_recording_setting_0".equals(tag)) {
                        return new ActivityRecordingSettingBinding(component, view);
                    }
                    // A tag naming another layout or variant means the view does not match
                    // layoutId, so this throws rather than build a binding over the wrong views.
                    throw new IllegalArgumentException("The tag for activity_recording_setting is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYREMINDERTIME: {
                    if ("layout/activity_reminder_time_0".equals(tag)) {
                        return new ActivityReminderTimeBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_reminder_time is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYSEARCH: {
                    if ("layout/activity_search_0".equals(tag)) {
                        return new ActivitySearchBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_search is invalid. Received: " + tag);
                }
                // The only layout with two variants. Example: a tag of
                // layout-sw600dp/content_media_detail_0 fails the first test and builds
                // ContentMediaDetailBindingSw600dpImpl; any third string throws.
                case LAYOUT_CONTENTMEDIADETAIL: {
                    if ("layout/content_media_detail_0".equals(tag)) {
                        return new ContentMediaDetailBindingImpl(component, view);
                    }
                    if ("layout-sw600dp/content_media_detail_0".equals(tag)) {
                        return new ContentMediaDetailBindingSw600dpImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for content_media_detail is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTEMAILLOGIN: {
                    if ("layout/fragment_email_login_0".equals(tag)) {
                        return new FragmentEmailLoginBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_email_login is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTMEDIADETAIL: {
                    if ("layout/fragment_media_detail_0".equals(tag)) {
                        return new FragmentMediaDetailBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_media_detail is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTRESETPASSWORD: {
                    if ("layout/fragment_reset_password_0".equals(tag)) {
                        return new FragmentResetPasswordBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_reset_password is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTRESETPASSWORDCONFIRM: {
                    if ("layout/fragment_reset_password_confirm_0".equals(tag)) {
                        return new FragmentResetPasswordConfirmBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_reset_password_confirm is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for a layout id missing from INTERNAL_LAYOUT_ID_LOOKUP, because every
        // matched case returns or throws.
        return null;
    }

    /**
     * No binding layout has a merge root, so there is never more than one root view to bind.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    /**
     * Reverse of the tag checks in getDataBinder: both content_media_detail tags give the same
     * layout id, and a null or unknown tag gives 0.
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // InnerLayoutIdLookup is a nested holder class, so its map is built on the first call here
        // rather than when this mapper is loaded.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Returns null for an id with no entry, since SparseArray.get yields null for a missing key.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return InnerBrLookup.sKeys.get(localId);
    }

    /**
     * Variable names by numeric id; id 3, viewModel, is the one the binding classes' setVariable
     * and notifyPropertyChanged use.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(4);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "isSearching");
            sKeys.put(2, "searchResultViewModel");
            sKeys.put(3, "viewModel");
        }
    }

    /**
     * Nine tags for eight layouts, because content_media_detail has a default and a sw600dp
     * variant; the capacity matches the entry count.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(9);

        static {
            sKeys.put("layout/activity_recording_setting_0", R.layout.activity_recording_setting);
            sKeys.put("layout/activity_reminder_time_0", R.layout.activity_reminder_time);
            sKeys.put("layout/activity_search_0", R.layout.activity_search);
            sKeys.put("layout/content_media_detail_0", R.layout.content_media_detail);
            sKeys.put("layout-sw600dp/content_media_detail_0", R.layout.content_media_detail);
            sKeys.put("layout/fragment_email_login_0", R.layout.fragment_email_login);
            sKeys.put("layout/fragment_media_detail_0", R.layout.fragment_media_detail);
            sKeys.put("layout/fragment_reset_password_0", R.layout.fragment_reset_password);
            sKeys.put("layout/fragment_reset_password_confirm_0", R.layout.fragment_reset_password_confirm);
        }
    }
}
