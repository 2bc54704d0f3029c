/*
 * Supplies the core feature set: two getters build arrays of ComponentBundle entries, each pairing
 * a KClass key with a new instance and sometimes an initializer, and a third maps details-screen
 * display styles to factories that turn a cursor row into a DetailsItem. The primary list needs
 * only context and product, while the secondary list fetches the metrics component from product,
 * so it can only be read once product holds one. Each getter runs again on every read, creating
 * new instances each time.
 */
package app.components

import android.content.Context
import android.database.Cursor
import app.detail.AttendeesSection
import app.detail.BaseHeaderSection
import app.detail.DateRangeHeaderSection
import app.detail.DetailLoaderSection
import app.detail.DetailPaneLoader
import app.detail.EditableDataExtensionSection
import app.detail.EntityListRow
import app.detail.FavoriteSection
import app.detail.HeaderSectionImpl
import app.detail.ImageRow
import app.detail.MapSection
import app.detail.MessagesSection
import app.detail.NameEditSection
import app.detail.NamedTextSection
import app.detail.NotesHeaderSection
import app.detail.NullSection
import app.detail.PollsSection
import app.detail.ReminderSection
import app.detail.TagsSection
import app.detail.TimedHeaderSection
import app.items.DetailsItem
import app.items.FragmentRefProvider
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Meeting
import app.audio.AudioServiceManager
import app.audio.ServiceManager
import app.beacon.BluetoothFeature
import app.beacon.DownloadManager
import app.core2.AppComponent
import app.core2.SqlCipherInitializer
import app.dbsetup.AppModule
import app.dbsetup.DatabaseSetup
import app.http.SSLPinningRegistry
import app.multievent.MultiEventComponent
import app.multievent.MultiEventComponentImpl
import app.navigation.NavigationComponent
import app.res.R
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CrashReportingComponent
import com.pritelor.core.model.ModelCache
import com.pritelor.core.model.Product
import com.pritelor.core.user.UserSession
import com.selbero.azimov.Controller
import com.selbero.azimov.services.ListSyncHandler
import com.selbero.azimov.services.NoteSyncApi
import app.services.ContextServicesComponent
import app.ui.WeakAnswerViewList
import database.DatabaseComponent
import detail.DetailNavigator
import detail.DetailNavigatorContract
import metrics.MetricsComponent
import metrics.MetricsRegistry
import metrics.MetricsReporter
import push.PushComponent
import reminder.ReminderComponent
import reminder.ReminderScheduler
import search.SearchComponent
import search.SearchIndex
import storage.StorageComponent
import storage.StorageManager
import sync.SyncComponent
import termsofservice.TermsOfServiceProvider

/**
 * Provides the core application capabilities module.
 */
open class CoreModule(private val context: Context, private val product: Product) : Module {

    override val name = "Core"

    /**
     * Read from resources once, when the module is constructed, while the other properties are
     * recomputed on each read.
     */
    override val version: String = context.getString(R.string.product_version)

    /**
     * Several keys are an interface or base type holding a concrete value, e.g. ServiceManager
     * holds an AudioServiceManager and StorageComponent a StorageManager, so lookups must use the
     * key class. A third argument fills the lazyInitializer slot; entries without one leave it
     * null.
     */
    override val components: Array<ComponentBundle<*>>
        get() = arrayOf(
            ComponentBundle(SSLPinningRegistry::class, SSLPinningRegistry()),
            ComponentBundle(ContextServicesComponent::class, ContextServicesComponent(context)),
            ComponentBundle(
                AppInfoProvider::class,
                AppInfoProvider(context, product),
                CrashReportingComponent(product.settings)
            ),
            ComponentBundle(
                AppModule::class,
                AppModule(context, product),
                DatabaseSetup(Controller.getApplication())
            ),
            ComponentBundle(
                AppComponent::class,
                AppComponent(context, product),
                SqlCipherInitializer()
            ),
            ComponentBundle(DatabaseComponent::class, DatabaseComponent(product)),
            ComponentBundle(MultiEventComponent::class, MultiEventComponentImpl(context)),
            ComponentBundle(
                MetricsComponent::class,
                MetricsRegistry(context, product, ModelCache()),
                MetricsReporter(context)
            ),
            ComponentBundle(UserSession::class, UserSession()),
            ComponentBundle(SyncComponent::class, SyncComponent()),
            ComponentBundle(NavigationComponent::class, NavigationComponent()),
            ComponentBundle(PushComponent::class, PushComponent(context, product)),
            ComponentBundle(
                BluetoothFeature::class,
                BluetoothFeature(product),
                DownloadManager(product)
            ),
            ComponentBundle(ServiceManager::class, AudioServiceManager(context)),
            ComponentBundle(ListSyncHandler::class, ListSyncHandler()),
            ComponentBundle(NoteSyncApi::class, NoteSyncApi()),
            ComponentBundle(StorageComponent::class, StorageManager()),
            ComponentBundle(ReminderComponent::class, ReminderScheduler())
        )

    override val secondaryComponents: Array<ComponentBundle<*>>
        get() {
            // The cast throws if product returns null or another type, so this getter fails unless
            // product already holds a MetricsComponent, such as the MetricsRegistry bundled above.
            val metrics = product.getAppComponent(MetricsComponent::class.java) as MetricsComponent
            return arrayOf(
                ComponentBundle(
                    TermsOfServiceProvider::class,
                    TermsOfServiceProvider(metrics)
                ),
                ComponentBundle(
                    DetailNavigatorContract::class,
                    DetailNavigator()
                ),
                ComponentBundle(
                    SearchComponent::class,
                    SearchIndex()
                )
            )
        }

    /**
     * The core sections of a details screen, by display style (details_display.style, lower
     * case). A meeting has its own header, attendees and times; while the signed-in attendee edits
     * the profile, the header and the editable data extension rows take the entered values.
     */
    override val cursorHandlers: Map<String, (Cursor, FragmentRefProvider, DataObject) -> DetailsItem>
        get() {
            // Shared by the four header styles below. The checks run in order, so a Meeting always
            // gets NamedTextSection even while editing, and only other objects switch to
            // NameEditSection. A null navigation counts as not editing because of the == true
            // comparison.
            val header = { c: Cursor, h: FragmentRefProvider, o: DataObject ->
                when {
                    o is Meeting -> NamedTextSection(c, h, o)
                    h.navigation?.isEditing() == true -> NameEditSection(c, h, o)
                    else -> HeaderSectionImpl(c, h, o)
                }
            }
            // Shared by every text, action and link style below. Both conditions must hold: with
            // editing on but cursor column 7 at 0, or with column 7 at 1 but editing off or
            // navigation null, the row falls back to BaseHeaderSection.
            val extension = { c: Cursor, h: FragmentRefProvider, o: DataObject ->
                if (h.navigation?.isEditing() == true && c.getInt(7) == 1) EditableDataExtensionSection(c, h, o)
                else BaseHeaderSection(c, h, o)
            }
            // Constructor references serve as factories, so each class needs a constructor taking
            // (Cursor, FragmentRefProvider, DataObject). Both tags and add_tag map to TagsSection;
            // schedule yields an empty NullSection for non-meetings, and feedback builds a new
            // WeakAnswerViewList for each row.
            val handlers = mutableMapOf<String, (Cursor, FragmentRefProvider, DataObject) -> DetailsItem>(
                "add_favorite" to ::FavoriteSection,
                "add_reminder" to ::ReminderSection,
                "notes" to ::NotesHeaderSection,
                "venue_map" to ::MapSection,
                "subvenues_map" to ::ImageRow,
                "subvenues" to ::DetailLoaderSection,
                "related" to ::DetailPaneLoader,
                "tags" to ::TagsSection,
                "add_tag" to ::TagsSection,
                "session_live_stream" to ::MessagesSection,
                "session_live_polls" to ::PollsSection,
                "participants" to { c, h, o -> if (o is Meeting) AttendeesSection(c, h, o) else EntityListRow(c, h, o) },
                "schedule" to { c, h, o -> if (o is Meeting) DateRangeHeaderSection(c, h, o) else NullSection() },
                "feedback" to { c, h, o -> TimedHeaderSection(c, h, o, WeakAnswerViewList()) }
            )
            // Added after the literal map, so a key present in both would end up with the shared
            // lambda; none of these keys appear above.
            listOf("header", "header_wide", "header_centered_title", "header_longbreathed_title_and_category")
                .forEach { handlers[it] = header }
            // These twenty styles share one extension lambda, so a new text or action style only
            // needs its name added here to get the editable row.
            listOf(
                "description_show_more", "multiline_text", "single_line", "question", "link_replace",
                "action_web", "action_facebook", "action_twitter", "action_linkedin", "action_email",
                "action_launch_external", "action_phone", "action_address", "video", "google_play",
                "deep_link", "deep_link_fix", "open_external_android", "embedded_website", "documents"
            ).forEach { handlers[it] = extension }
            return handlers
        }

}
