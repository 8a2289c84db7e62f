/*
 * Declares the shared shape of the media detail binding: thirteen view references fixed at
 * construction and one bound MediaDetailViewModel. setViewModel is left to subclasses, which also
 * own the dirty-flag logic. The static inflate and bind methods go through DataBindingUtil or
 * ViewDataBinding.bind with the content_media_detail layout and cast the result to this type.
 */
package tv.calnoria.calnoria.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import tv.calnoria.calnoria.R;
import tv.calnoria.calnoria.media.MediaDetailViewModel;

public abstract class ContentMediaDetailBinding extends ViewDataBinding {
    @NonNull
    public final ImageView mediaCover;
    @NonNull
    public final ImageView mediaEpisodeChannelImageView;
    @NonNull
    public final TextView mediaEpisodeDescription;
    @NonNull
    public final ImageView mediaEpisodeIconAudioDescription;
    @NonNull
    public final ImageView mediaEpisodeIconClosedCaptions;
    @NonNull
    public final TextView mediaEpisodeNumber;
    @NonNull
    public final TextView mediaEpisodeTime;
    @NonNull
    public final TextView mediaEpisodeTitle;

    @NonNull
    public final TextView mediaGenreList;

    @NonNull
    public final TextView mediaNextAiring;

    @NonNull
    public final Button mediaRecordingButton;

    @NonNull
    public final ImageButton mediaReminderButton;

    @NonNull
    public final TextView mediaTitle;

    /**
     * Protected so that a subclass's setViewModel can store it; getViewModel reads it without
     * locking and returns null until a model is set.
     */
    protected MediaDetailViewModel mViewModel;

    /**
     * Subclasses pass each view already cast from their mapBindings array, so the parameter order
     * here must match the slot indices they use or views land in the wrong fields.
     */
    protected ContentMediaDetailBinding(@Nullable DataBindingComponent _bindingComponent, @Nullable View _root, int _localFieldCount, ImageView mediaCover, ImageView mediaEpisodeChannelImageView, TextView mediaEpisodeDescription, ImageView mediaEpisodeIconAudioDescription, ImageView mediaEpisodeIconClosedCaptions, TextView mediaEpisodeNumber, TextView mediaEpisodeTime, TextView mediaEpisodeTitle, TextView mediaGenreList, TextView mediaNextAiring, Button mediaRecordingButton, ImageButton mediaReminderButton, TextView mediaTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.mediaCover = mediaCover;
        this.mediaEpisodeChannelImageView = mediaEpisodeChannelImageView;
        this.mediaEpisodeDescription = mediaEpisodeDescription;
        this.mediaEpisodeIconAudioDescription = mediaEpisodeIconAudioDescription;
        this.mediaEpisodeIconClosedCaptions = mediaEpisodeIconClosedCaptions;
        this.mediaEpisodeNumber = mediaEpisodeNumber;
        this.mediaEpisodeTime = mediaEpisodeTime;
        this.mediaEpisodeTitle = mediaEpisodeTitle;
        this.mediaGenreList = mediaGenreList;
        this.mediaNextAiring = mediaNextAiring;
        this.mediaRecordingButton = mediaRecordingButton;
        this.mediaReminderButton = mediaReminderButton;
        this.mediaTitle = mediaTitle;
    }

    /**
     * Implementations store the model, mark it dirty and request a rebind; nothing in this base
     * class redraws the views.
     */
    public abstract void setViewModel(@Nullable MediaDetailViewModel viewModel);

    @Nullable
    public MediaDetailViewModel getViewModel() {
        return this.mViewModel;
    }

    /**
     * The shorter overloads fill in DataBindingUtil's default component and delegate to the fuller
     * forms below.
     */
    @NonNull
    public static ContentMediaDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ContentMediaDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ContentMediaDetailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ContentMediaDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ContentMediaDetailBinding)DataBindingUtil.inflate(inflater, R.layout.content_media_detail, root, attachToRoot, bindingComponent);
    }

    /**
     * Inflates with no parent and attachToRoot false, so the caller must add the returned root
     * view to a hierarchy itself.
     */
    @NonNull
    public static ContentMediaDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return (ContentMediaDetailBinding)DataBindingUtil.inflate(inflater, R.layout.content_media_detail, (ViewGroup)null, false, bindingComponent);
    }

    /**
     * Delegates to ViewDataBinding.bind with the content_media_detail layout id and casts whatever
     * binding it returns to this type.
     */
    @NonNull
    public static ContentMediaDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        return (ContentMediaDetailBinding)bind(bindingComponent, view, R.layout.content_media_detail);
    }
}
