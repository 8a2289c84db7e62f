// Stand-in for the view binding runtime (android.viewbinding.ViewBinding), which the served
// android.databinding.ViewDataBinding implements: holds only the members the app calls.
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
