/*
 * Drives a media detail screen from a MediaDetailViewModel built in onCreate. The calls depend on
 * their order. onCreate turns the Intent stored in the arguments into the model. onCreateView
 * binds the layout and subscribes to the model's streams. onViewCreated wires the two buttons.
 * onStart calls fetch, and onResume redraws from the model's current fields. A status stream shows
 * and hides a ProgressDialog while a fetch runs. The show, episode and channel-image streams
 * repaint views. The reminder and recording streams launch their own activities with a model
 * passed as an extra.
 */
package tv.calnoria.calnoria.media

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.request.RequestOptions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import jp.wasabeef.glide.transformations.BlurTransformation

import tv.calnoria.calnoria.MainApplication
import tv.calnoria.calnoria.R
import tv.calnoria.calnoria.activity.MainActivity
import tv.calnoria.calnoria.base.ActionStatus
import tv.calnoria.calnoria.databinding.FragmentMediaDetailBinding
import tv.calnoria.calnoria.dialogs.ProgressDialog
import tv.calnoria.calnoria.extensions.GlideApp
import tv.calnoria.calnoria.model.Media
import tv.calnoria.calnoria.recordings.Recording
import tv.calnoria.calnoria.recordings.RecordingSettingActivity
import tv.calnoria.calnoria.recordings.RecordingSettingViewModel
import tv.calnoria.calnoria.reminders.ReminderTimeActivity
import tv.calnoria.calnoria.reminders.ReminderTimeViewModel
import tv.calnoria.calnoria.utils.AppModuleProvider

/**
 * Shows one media item built from an Intent passed in the fragment arguments. Each view-model
 * stream either redraws the screen or opens another activity, and every subscription is held until
 * the view is destroyed. Without a usable Intent the screen stays empty.
 */
class MediaDetailFragment: Fragment() {
    /**
     * Stays uninitialized when create returns null, so onCreateView, onStart and onResume check
     * isInitialized before reading it.
     */
    private lateinit var viewModel: MediaDetailViewModel
    /**
     * Holds only the subscriptions made in onCreateView, so their lifetime matches the fragment's
     * view rather than the fragment.
     */
    private val disposables = CompositeDisposable()
    /**
     * Stays null when no model could be built, which is why the status handler checks it before
     * showing or dismissing.
     */
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An empty Intent is the fallback when the fragment has no arguments; an Intent stored
        // under ARG_INTENT replaces it.
        var intent = Intent()
        arguments?.let {
            intent = it.getParcelable(ARG_INTENT)
        }
        val model = MediaDetailViewModel.create(intent)

        // A null model means the Intent was not usable: the user sees a toast and onCreate returns
        // before the dialog is made.
        if (model == null) {
            failed()
            return
        }
        viewModel = model

        progressDialog = ProgressDialog(context!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes every subscription made in onCreateView but leaves the container usable
        // for the next onCreateView, unlike dispose(). A dialog left open by a cut-off fetch goes
        // with them; the fetch in onStart shows it again.
        disposables.clear()
        progressDialog?.dismissDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both buttons hand the click straight to the view model; the fragment keeps no state of
        // its own for them.
        view.findViewById<Button>(R.id.media_recording_button).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                viewModel.onRecordingClick()
            }
        })
        view.findViewById<ImageButton>(R.id.media_reminder_button).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                viewModel.onReminderClick()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Returning null gives the fragment no view, so the framework skips onViewCreated and its
        // uses of viewModel. No subscriptions or options-menu request are made either.
        if (!this::viewModel.isInitialized) return null
        val binding = DataBindingUtil.inflate<FragmentMediaDetailBinding>(
                inflater, R.layout.fragment_media_detail, container, false)

        // Gives the layout's binding expressions the same model whose streams are subscribed
        // below.
        binding.viewModel = viewModel

        // The status stream is subscribed on the io scheduler but observed on the main thread,
        // because the dialog is a UI object. Start shows the dialog, while Failed and Completed
        // both dismiss it. A failure is only printed to standard output, with no message on
        // screen.
        disposables.add(viewModel.mStatus
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    signal ->
                    run {
                        when(signal) {
                            is ActionStatus.Start -> {
                                if (progressDialog !== null) {
                                    progressDialog!!.showDialog()
                                }
                            }
                            is ActionStatus.Failed -> {
                                System.out.println("API Error: " + signal.error)
                                if (progressDialog !== null) {
                                    progressDialog!!.dismissDialog()
                                }
                            }
                            is ActionStatus.Completed -> {
                                if (progressDialog !== null) {
                                    progressDialog!!.dismissDialog()
                                }
                            }
                        }
                    }
                })

        // Neither the show nor the episode handler reads the emitted value except to log it. Both
        // call update(), which reads every field from the model, so either emission repaints the
        // whole screen.
        disposables.add(viewModel.show
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    media ->
                        run {
                            update()
                            println("Receive show: $media")
                        }
                })

        disposables.add(viewModel.episode
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    media ->
                    run {
                        update()
                        println("Receive episode: $media")
                    }
                })

        // updateChannelImage reads channelImageUrl.value, the stream's current value, not the
        // emitted string.
        disposables.add(viewModel.channelImageUrl
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    string ->
                        run {
                            updateChannelImage()
                            println("Receive channelImageUrl: $string")
                        }
                })

        // Each reminder emission opens ReminderTimeActivity for the media it carries.
        disposables.add(viewModel.presentReminder.observeOn(AndroidSchedulers.mainThread()).subscribe {
            media -> run {
                displayReminderTime(media)
            }
        })

        disposables.add(viewModel.presentRecording.observeOn(AndroidSchedulers.mainThread()).subscribe {
            recording -> run {
                displayRecordingSetting(recording)
            }
        })

        // The options-menu callbacks are requested only here, after a model exists, so
        // onPrepareOptionsMenu can read viewModel.title.
        setHasOptionsMenu(true)

        return binding.root
    }

    /**
     * Adds no items; the title is set in onPrepareOptionsMenu instead.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The safe cast makes this a no-op in any host that is not MainActivity.
        val activity = this.activity as? MainActivity
        activity?.navigator?.updateTitleView(viewModel.title)
    }

    private fun failed() {
        Toast.makeText(context, "Cannot load media detail", Toast.LENGTH_SHORT).show()
    }

    override fun onStart() {
        super.onStart()
        // Fetching on every start also refreshes the data after returning from the reminder or
        // recording screens. The fetch's Start status reopens the progress dialog.
        if (this::viewModel.isInitialized) viewModel.fetch()
    }

    override fun onResume() {
        // This is set before super.onResume so the shared dialog context points at this fragment's
        // context while it is in front.
        MainApplication.dialogContext = context
        super.onResume()
        // Redraws immediately from whatever the model already holds, before any new emission
        // arrives.
        if (this::viewModel.isInitialized) update()
    }

    private fun updateChannelImage() {
        // Glide.with(this) ties the request to this fragment's lifecycle, so a load still pending
        // when the view goes away is cancelled.
        GlideApp.with(this)
                .load(viewModel.channelImageUrl.value)
                .into(view!!.findViewById<ImageView>(R.id.media_episode_channel_image_view))
    }

    private fun update() {
        // Assumes an inflated view; callers only reach here from subscriptions cleared in
        // onDestroyView or from onResume behind the model check.
        view!!.findViewById<TextView>(R.id.media_title).text = viewModel.title

        GlideApp.with(this)
                .load(viewModel.coverUrl)
                .placeholder(R.drawable.ic_placeholder)
                .into(view!!.findViewById<ImageView>(R.id.media_cover))

        // findViewById returns null when the inflated layout has no such id, so the blurred
        // backdrop is optional.
        val blurImageView = view!!.findViewById<ImageView?>(R.id.background_blur_image_view)
        if (blurImageView !== null) {
            // BlurTransformation(25, 3) blurs with radius 25 after downscaling the bitmap by a
            // sampling factor of 3.
            GlideApp.with(this)
                    .load(viewModel.coverUrl)
                    .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 3)))
                    .placeholder(R.drawable.ic_placeholder)
                    .into(blurImageView)
        }

        view!!.findViewById<TextView>(R.id.media_genre_list).text = viewModel.genresText
        view!!.findViewById<TextView>(R.id.media_episode_number).text = viewModel.seasonEpisodeText
        view!!.findViewById<TextView>(R.id.media_episode_title).text = viewModel.episodeTitle
        // The rating and description text may carry HTML markup, which fromHtml turns into styled
        // text.
        view!!.findViewById<TextView>(R.id.media_episode_description).text = Html.fromHtml(viewModel.episodeRatingAndDescription)
        view!!.findViewById<TextView>(R.id.media_episode_time).text = viewModel.episodeTimeText

        // The icon shows whether a reminder exists. Separately, canCreateReminder enables or
        // disables the button, so an active icon can sit on a disabled button.
        val reminderImage = if (viewModel.hasReminder) {
            R.drawable.ic_reminder_icon_active
        } else {
            R.drawable.ic_reminder_icon
        }


        view!!.findViewById<ImageButton>(R.id.media_reminder_button).let {
            it.setImageResource(reminderImage)
            it.isEnabled = viewModel.canCreateReminder
        }

        // GONE rather than INVISIBLE, so a hidden icon takes no space in the row.
        if (viewModel.hasClosedCaptions) {
            view!!.findViewById<ImageView>(R.id.media_episode_icon_closed_captions).visibility = View.VISIBLE
        } else {
            view!!.findViewById<ImageView>(R.id.media_episode_icon_closed_captions).visibility = View.GONE
        }

        if (viewModel.hasAudioDescription) {
            view!!.findViewById<ImageView>(R.id.media_episode_icon_audio_description).visibility = View.VISIBLE
        } else {
            view!!.findViewById<ImageView>(R.id.media_episode_icon_audio_description).visibility = View.GONE
        }
    }

    private fun displayReminderTime(media: Media) {
        // The media is handed over as a JSON string from the shared object mapper. Without a next
        // airing, the start, end and EPG id all go through as null.
        val serialized = AppModuleProvider.objectMapper.writeValueAsString(media)
        val epg = viewModel.nextAiringEPG()
        val startTime = epg?.start
        val endTime = epg?.end
        val epgId = epg?.id

        val model = ReminderTimeViewModel(serialized, epgId, viewModel.channelImageUrl.value, startTime, endTime)

        val intent = Intent(context, ReminderTimeActivity::class.java)
        // The receiving activity reads the model back from the "view_model" extra.
        intent.putExtra("view_model", model)
        startActivity(intent)
    }

    private fun displayRecordingSetting(recording: Recording) {
        // Wraps the emitted recording in a settings model and passes it under the same
        // "view_model" extra key as the reminder screen.
        val model = RecordingSettingViewModel(recording)

        val intent = Intent(context, RecordingSettingActivity::class.java)
        intent.putExtra("view_model", model)
        startActivity(intent)
    }

    companion object {
        /**
         * The key holds an Intent, not a view model. newInstance writes it and onCreate reads it,
         * so both must use this constant.
         */
        private const val ARG_INTENT = "view-model"

        @JvmStatic
        fun newInstance(intent: Intent): MediaDetailFragment {
            val fragment = MediaDetailFragment()
            val args = Bundle()
            args.putParcelable(ARG_INTENT, intent)
            fragment.arguments = args
            return fragment
        }
    }

}
