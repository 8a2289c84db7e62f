/*
 * Robolectric tests drive MainActivity from browse-by-genre to the media list and on to the detail
 * screen, and open the detail from an Intent the way a notification would. They also check list
 * filtering and paging through a fake view model, image typing by tags, season and episode text,
 * next-airing choice, search highlighting and media JSON round trips. The helpers at the bottom
 * build show and EPG JSON with times measured from `now`, so expected times come from the same
 * instant as the data. UI steps poll with idleUntil until the fragment in main_content and its
 * texts settle, and only then assert.
 */
package tv.calnoria.calnoria

import android.content.Intent
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.fasterxml.jackson.module.kotlin.readValue
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers.getField
import tv.calnoria.calnoria.activity.MainActivity
import tv.calnoria.calnoria.base.ActionStatus
import tv.calnoria.calnoria.browse.CategoryListFragment
import tv.calnoria.calnoria.extensions.*
import tv.calnoria.calnoria.media.*
import tv.calnoria.calnoria.model.*
import tv.calnoria.calnoria.recordings.RecordingSettingActivity
import tv.calnoria.calnoria.reminders.ReminderListFragment
import tv.calnoria.calnoria.reminders.ReminderTimeActivity
import tv.calnoria.calnoria.utils.AppModuleProvider
import java.text.SimpleDateFormat
import java.time.*
import java.util.Locale

/**
 * The Robolectric runner lets the activities, fragments and main looper run on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class BrowseAndDetailTest {

    /**
     * This is captured once per test instance, since JUnit makes a fresh instance per test. epg()
     * and nextStart() both measure from it, so built and expected times agree to the millisecond.
     */
    private val now = System.currentTimeMillis()
    /**
     * This is a getter, so each use reads AppModuleProvider.objectMapper at that moment rather
     * than holding a copy made at construction.
     */
    private val mapper get() = AppModuleProvider.objectMapper

    @Before
    fun setUp() {
        // The value is discarded; the property is read only so its getter runs before the store is
        // cleared and first launch is skipped.
        TestServer.baseUrl
        clearAppStore()
        skipFirstLaunch()
    }

    @Test
    fun aGenreListsOneUpcomingMediaPerTitleAndATapOpensItsDetail() {
        // setup() takes the activity through create, start and resume, so the navigation drawer
        // and its menu exist.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // This fires the drawer item's action as if it were tapped, which swaps
        // CategoryListFragment into main_content.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_browse_by_genre, 0)
        idleUntil { current(main) is CategoryListFragment }
        // A RecyclerView only makes holders for laid-out positions, so it scrolls first to make
        // row 6 reachable.
        val genres = (current(main)!!.view as RecyclerView).apply { scrollToPosition(6) }
        assertEquals(8, genres.adapter!!.itemCount)
        // Row 6 is the genre whose list is titled "News & Factual", as the later toolbar check
        // confirms.
        idleUntil { genres.findViewHolderForAdapterPosition(6) != null }
        genres.findViewHolderForAdapterPosition(6)!!.itemView.performClick()

        // A non-empty media_title shows that the new fragment's first row has been bound, not just
        // that the fragment swapped in.
        idleUntil { current(main) is MediaListFragment && text(main, R.id.media_title).isNotEmpty() }
        assertEquals("News & Factual", text(main, R.id.toolbar_title_view))
        // Of the two shows titled "Calnoria News" the one airing next is kept
        val list = current(main)!!.view!!.findViewById<RecyclerView>(R.id.media_list)
        val rows = list.adapter!!
        assertEquals(1, rows.itemCount)
        assertEquals("Calnoria News", text(main, R.id.media_title))
        // Tapping the single row opens MediaDetailFragment for the show that was kept.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil { current(main) is MediaDetailFragment && text(main, R.id.media_episode_description).isNotEmpty() }
        // The expected text depends on the time of day. At 20:00 the day edition's next start is
        // 06:00 tomorrow and the late edition's is 22:30 today, so the late edition's description
        // is expected.
        val dayEditionFirst = nextStart("06:00", "18:00") < nextStart("00:00", "22:30")
        assertEquals(if (dayEditionFirst) "The day's news from home and abroad." else "The late edition, with sport and weather.",
                text(main, R.id.media_episode_description))

        // Back on the list, its pages reach the new rows alone
        main.onBackPressed()
        // After back, the list's rows are rebound, so the wait again checks the title rather than
        // only the fragment type.
        idleUntil { current(main) is MediaListFragment && text(main, R.id.media_title).isNotEmpty() }
        // The private viewModel field is read by reflection, and an empty page is pushed straight
        // into its viewModels subject.
        getField<MediaListViewModel<MediaViewModel>>(current(main), "viewModel").viewModels.onNext(listOf())
        // Idling runs anything posted to the main thread, so the count below reflects the empty
        // emission.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, rows.itemCount)
    }

    @Test
    fun aNotificationOpensTheDetailOfAShowWithItsAiringTextsAndButtons() {
        // The controller is kept so newIntent can hand a second Intent to the same running
        // activity.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        controller.newIntent(Intent(main, MainActivity::class.java).putExtra("media_id", "show-4172")
                .putExtra("media_title", "Harbour Lights").putExtra("media_type", "shows"))
        // Left before its answers land and returned to: only the newest view takes them, once
        main.supportFragmentManager.executePendingTransactions()
        // The detail's view model is taken before navigating away, so its episode can still be
        // awaited while another fragment is on screen.
        val model = getField<MediaDetailViewModel>(current(main), "viewModel")
        main.navigator.navigateTo(ReminderListFragment.newInstance(), transition = 0)
        main.supportFragmentManager.executePendingTransactions()
        // Back is pressed only once the episode answer has arrived during the absence.
        idleUntil { model.episode.value != null }
        main.onBackPressed()
        // Each accepted episode title is paired with the number its label must show.
        val episodes = mapOf("Low Water" to 1, "Salt Marks" to 2, "Spring Tide" to 1)
        // The episode arrives after the show, so its title replaces the show's first.
        idleUntil { current(main) is MediaDetailFragment && text(main, R.id.media_episode_title) in episodes }

        assertEquals("Harbour Lights", text(main, R.id.media_title))
        assertEquals("Drama", text(main, R.id.media_genre_list))
        // getValue cannot throw here, because the wait above only ends once the title is one of
        // the map's keys.
        val number = episodes.getValue(text(main, R.id.media_episode_title))
        assertEquals("Episode $number", text(main, R.id.media_episode_number))
        // The description must start with "M " and be followed by at least 20 characters, none of
        // which is an M.
        assertTrue(text(main, R.id.media_episode_description).matches(Regex("M [^M]{20,}")))
        // With minutes = 90, an airing that began at 19:00 today still counts until 20:30. After
        // that, tomorrow's 19:00 is expected.
        assertEquals(SimpleDateFormat("h.mma EEEE, d MMM", Locale.getDefault()).format(nextStart("19:00", minutes = 90)),
                text(main, R.id.media_episode_time))
        // Both the closed-captions and the audio-description icons must be shown for this airing.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.media_episode_icon_closed_captions,
                R.id.media_episode_icon_audio_description).map { main.findViewById<View>(it).visibility })

        val reminder = main.findViewById<View>(R.id.media_reminder_button)
        // The reminder button must be enabled before the click can start its screen.
        assertTrue(reminder.isEnabled)
        reminder.performClick()
        assertEquals(ReminderTimeActivity::class.java.name, started(main))
        main.findViewById<View>(R.id.media_recording_button).performClick()
        assertEquals(RecordingSettingActivity::class.java.name, started(main))

        // Without a usable Intent the detail says so and stays empty
        main.navigator.navigateTo(MediaDetailFragment.newInstance(Intent()), transition = 0)
        // A fragment that is resumed but has no view shows that onCreateView gave none for the
        // empty Intent.
        idleUntil { current(main)?.isResumed == true && current(main)?.view == null }
        assertEquals("Cannot load media detail", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theListDropsPastAiringsPlus1AndRepeatedTitlesAndPagesOnlyAfterAFullOnAirPage() {
        // "b" and "a" share the title Alpha. "a" airs at -2h, +5h and +1h; "c" airs only in the
        // past; "d" sits in channel/plus1; "e" has no airings. Only "a" should survive, since its
        // +1h beats b's +3h.
        val page = listOf(show("b", "Alpha", epgs = epg(3)), show("a", "Alpha", epgs = epg(-2) + "," + epg(5) + "," + epg(1)),
                show("c", "Beta", epgs = epg(-1)), show("d", "Gamma", "channel/plus1", epgs = epg(1)), show("e", "Delta"))
        // With limit 5 and pageIndex 2, the fetch is asked for offset 10, which is pageIndex times
        // limit.
        val full = Page(page, 5).apply { pageIndex = 2 }
        full.fetch(true)
        idleUntil { full.viewModels.value?.isNotEmpty() == true }
        assertEquals(10, full.offset)
        assertEquals(listOf("a"), full.viewModels.value!!.map { it.media.id })
        // The media object itself now holds only its future airings, sorted: +1h then +5h. The
        // comparison is in seconds because epg() formats times without milliseconds.
        assertEquals(listOf(now + 3_600_000, now + 18_000_000).map { it / 1000 }, page[1].epgs!!.map { it.start.time / 1000 })
        // Five media came back for a limit of 5, all on air, so more pages are expected.
        assertTrue(full.hasMore)

        // Six media came back for a limit of 6, but one is off air, so the page does not count as
        // full and paging stops.
        val offAir = Page(page + show("f", "Zeta", onAir = false), 6)
        offAir.fetch(true)
        idleUntil { offAir.viewModels.value?.isNotEmpty() == true }
        assertFalse(offAir.hasMore)

        // A later page that the filters empty leaves the rows shown
        val emptied = Page(page.subList(2, 4), 2)
        // TestObservers record every emission from the moment of subscription onward.
        val sent = emptied.viewModels.test()
        val done = emptied.status.test()
        emptied.fetch(false)
        // The wait is for the Completed status, because an absence of emissions can only be judged
        // after the fetch ends.
        idleUntil { done.values().any { it is ActionStatus.Completed } }
        sent.assertNoValues()

        // The last row is shown and asks once for the next page
        val adapter = MediaListRecyclerViewAdapter(full.apply { limit = 6 })
        idleUntil { adapter.itemCount == 1 }
        val row = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        // Binding the last row twice must raise pageIndex from 2 to 3 only once.
        repeat(2) { adapter.onBindViewHolder(row, 0) }
        assertEquals("Alpha", row.mView.findViewById<TextView>(R.id.media_title).text.toString())
        assertEquals(3, full.pageIndex)
    }

    @Test
    fun imagesTakeTheirTypeFromTagsAndTheFirstPickFallsBackToTheFirstImage() {
        val images: List<Image> = mapper.readValue("""[{"id":"1","url":"u","tags":["channel-logo","channel-logo-light"]},
            {"id":"2","url":"u","tags":["show-image","show-image-untitled"]},{"id":"3","url":"u","tags":["channel-logo-dark"]},
            {"id":"4","url":"u","tags":[]}]""")
        // channel-logo with channel-logo-light gives ChannelLogoLight, and show-image-untitled
        // gives WithoutTitle. channel-logo-dark alone gives ChannelLogoDark, and empty tags give
        // Normal.
        assertEquals(listOf(Image.Type.ChannelLogoLight, Image.Type.WithoutTitle, Image.Type.ChannelLogoDark, Image.Type.Normal),
                images.map { it.type })
        assertEquals("3", images.first(Image.Type.ChannelLogoDark)?.id)
        assertNull(images.first(Image.Type.WithTitle))
        // With the fallback flag set, a missing WithTitle image yields the list's first image,
        // "1".
        assertEquals("1", images.first(Image.Type.WithTitle, true)?.id)
        // A media's related images keep their tags, so its cover is the titled one wherever it is listed
        val show = show("s", "S", images = """{"id":"u","url":"u","tags":["show-image-untitled"]},{"id":"t","url":"t","tags":["show-image-titled"]}""")
        // The titled image is picked as primary even though it is listed second.
        assertEquals("t", show.primaryImage()?.id)
    }

    @Test
    fun seasonAndEpisodeTextCases() {
        val season = """{"id":"s2","draft":false,"season_number":"2","season_id":"S2"}"""
        // For a null number, the let yields null, and the template writes the JSON literal null.
        fun episode(number: String?) = """{"id":"ep","title":"T","draft":false,"broadcaster":"B","episode_number":${number?.let { "\"$it\"" }}}"""
        // The view model is built from an EPG alone, and seasonEpisodeText is drawn from that
        // EPG's related seasons and episodes.
        fun text(epg: String?) = MediaDetailViewModel("T", "m", MediaType.Show, null,
                epg?.let { mapper.readValue(it, EPG::class.java) }).seasonEpisodeText
        // With both a season and a numbered episode, the two are joined with a comma.
        assertEquals("Season 2, Episode 5", text(epg(1, related = """"seasons":[$season],"episodes":[${episode("5")}]""")))
        // An episode without a number leaves only the season.
        assertEquals("Season 2", text(epg(1, related = """"seasons":[$season],"episodes":[${episode(null)}]""")))
        // Without a season, only the episode number is shown.
        assertEquals("Episode 5", text(epg(1, related = """"episodes":[${episode("5")}]""")))
        // Without an EPG, the text is empty.
        assertEquals("", text(null))
    }

    @Test
    fun nextAiringPickAndMediaTypes() {
        // The airings are x at +1h on c1, y at +2h on c2 and z at +3h on c2.
        val show = show("s", "S", epgs = epg(1, "x", "c1") + "," + epg(2, "y", "c2") + "," + epg(3, "z", "c2"))
        assertEquals("x", show.getNextAiringEPG()?.id)
        // The String? cast fixes which overload the single argument resolves to. It matches by EPG
        // id, and an unknown id gives null.
        assertEquals("y", show.getNextAiringEPG("y" as String?)?.id)
        assertNull(show.getNextAiringEPG("none" as String?))
        assertEquals("z", show.getNextAiringEPG("c2", "z")?.id)
        // "x" is not on c2, so the earliest c2 airing, y, is returned instead.
        assertEquals("y", show.getNextAiringEPG("c2", "x")?.id)
        // Any value other than "shows" or "episodes", including null, maps to Untyped.
        assertEquals(listOf(MediaType.Show, MediaType.Episode, MediaType.Untyped, MediaType.Untyped),
                listOf("shows", "episodes", "epgs", null).map { MediaType.fromValue(it) })
    }

    @Test
    fun searchTitlesHighlightEveryMatchIgnoringCase() {
        val model = EpisodeMediaViewModel(media("""{"entity_type":"episodes","id":"e","title":"Kite kites","draft":false,"broadcaster":"B"}""") as Episode)
        // Each case-insensitive match of KIT is wrapped in a white font tag; the expected string
        // spells both wrapped parts as "Kit".
        assertEquals("<font color='#ffffff'>Kit</font>e <font color='#ffffff'>Kit</font>es", model.getSearchTitle("KIT"))
        // A query with no match returns the bare title.
        assertEquals("Kite kites", model.getSearchTitle("sun"))
    }

    @Test
    fun mediaRoundTripsThroughJsonByEntityTypeWithItsRelatedLists() {
        // The show carries one airing, one untitled image and one season, and each must survive
        // the write and read.
        val show = show("s", "Show", epgs = epg(1, "x"), images = """{"id":"i","url":"u","tags":["show-image-untitled"]}""",
                seasons = """{"id":"s1","draft":false,"season_number":"1","season_id":"S1"}""")
        val back = media(mapper.writeValueAsString(show)) as Show
        // The image type is rebuilt from its tags after reading, so WithoutTitle proves the tags
        // round-tripped.
        assertEquals(listOf("s", "Show", "x", show.epgs!![0].start, "S1", Image.Type.WithoutTitle),
                listOf(back.id, back.title, back.epgs!![0].id, back.epgs!![0].start, back.seasons!![0].seasonId, back.images!![0].type))
        // The episode is written from a parsed Episode and read back by its entity_type.
        val episode = media(mapper.writeValueAsString(media("""{"entity_type":"episodes","id":"e","title":"E","draft":false,
            "broadcaster":"B","media_id":"s","episode_number":"4"}"""))) as Episode
        assertEquals(listOf("s", "B", "4"), listOf(episode.mediaId, episode.broadcaster, episode.episodeNumber))
    }

    /**
     * This fake MediaListViewModel serves a fixed list. fetch is not defined here, so fetching,
     * filtering and the paging flags come from the interface's own members. fetchAction records
     * the offset it is asked for (-1 until called) and returns every media each time.
     */
    private class Page(val media: List<Media>, override var limit: Int) : MediaListViewModel<MediaViewModel> {
        /**
         * A BehaviorSubject keeps its last list, so tests can read viewModels.value after the
         * emission.
         */
        override val viewModels = BehaviorSubject.create<List<MediaViewModel>>()
        override val status = PublishSubject.create<ActionStatus>()
        override val selectedViewModel = PublishSubject.create<MediaViewModel>()
        override val emptyContextText = BehaviorSubject.create<String>()
        override val columnCount = 1
        override var pageIndex = 0
        override var hasMore = true
        var offset = -1
        /**
         * The same converted list is returned for any offset, so paging results depend only on the
         * filters and hasMore.
         */
        override fun fetchAction(offset: Int) = Observable.just(media.toViewModels()).also { this.offset = offset }
    }

    private fun started(main: MainActivity): String {
        // This waits for the activity to record a start, because clicks may post their work to the
        // looper.
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        // nextStartedActivity removes the entry, so back-to-back calls see successive starts.
        return shadowOf(main).nextStartedActivity.component!!.className
    }

    /**
     * This is the fragment currently in main_content, or null before the first transaction.
     */
    private fun current(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.main_content)

    /**
     * A missing view or null text reads as "", so waits can call isNotEmpty without null checks.
     */
    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id)?.text?.toString().orEmpty()

    /** The first start at these daily times that starts (or, lasting minutes, ends) after now. */
    private fun nextStart(vararg times: String, minutes: Int = 0) = (-1L..1L).flatMap { day ->
        times.map { LocalDate.now().plusDays(day).atTime(LocalTime.parse(it)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() }
    }.filter { it + minutes * 60_000 > now }.minOrNull()!!

    /**
     * The entity_type in the JSON decides whether a Show or an Episode is built.
     */
    private fun media(json: String) = mapper.readValue(json, Media::class.java)

    /**
     * epgs, images and seasons are raw JSON objects separated by commas, dropped into the related
     * arrays. Empty strings give empty arrays, and the category defaults to genres/drama.
     */
    private fun show(id: String, title: String, category: String = "genres/drama", onAir: Boolean = true, epgs: String = "",
                     images: String = "", seasons: String = "") = media("""{"entity_type":"shows","id":"$id","title":"$title",
        "draft":false,"on_air":$onAir,"show_id":"$id","categories":["$category"],
        "related":{"epgs":[$epgs],"images":[$images],"seasons":[$seasons]}}""")

    /**
     * Each airing lasts one hour from `now` plus hoursFromNow, and the default id follows the
     * offset, so epg(3) gets id e3. The related string is inserted raw into the related object.
     */
    private fun epg(hoursFromNow: Int, id: String = "e$hoursFromNow", channel: String = "c", related: String = ""): String {
        // The pattern has seconds and a numeric zone offset but no milliseconds, which is why
        // start times are compared in seconds.
        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH)
        return """{"id":"$id","channel_id":"$channel","channel_name":"C","duration":"3600","dvb_triplet":"1.2.3",
            "start":"${date.format(now + hoursFromNow * 3_600_000L)}","end":"${date.format(now + (hoursFromNow + 1) * 3_600_000L)}",
            "episode_id":"ep","tags":["captioned"],"related":{$related}}"""
    }
}
