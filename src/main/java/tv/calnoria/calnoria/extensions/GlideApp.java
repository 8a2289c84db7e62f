/*
 * Static helpers that pass a fragment or a view to Glide.with and cast the result to
 * GlideRequests; a request manager of any other type makes the cast throw ClassCastException.
 */
package tv.calnoria.calnoria.extensions;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bumptech.glide.Glide;

/**
 * The generated API's entry point: Glide.with, typed as GlideRequests.
 */
public final class GlideApp {
    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequests with(@NonNull View view) {
        return (GlideRequests) Glide.with(view);
    }
}
