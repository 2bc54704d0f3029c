/*
 * Builds a debug screen in code that switches beacon monitoring on and off, sends hand-made
 * triggers, and shows what the beacon manager has recorded. onCreateView stacks the sections into
 * one scrolling column and assigns the TextViews that the refresh methods later fill. Those
 * refresh methods read the triggered-action map and the in-range list from the beacon manager.
 * They run after the view exists, when the buttons are pressed, and on every BeaconTriggerEvent
 * from the event bus. VisitEvents go to a separate log kept in a capped stack. Campaign buttons
 * appear only if a helper class can be loaded at runtime, and they call it by reflection.
 */
package app.dorrivo

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.pritelor.core.model.Product
import com.selbero.azimov.Controller
import com.selbero.azimov.view.AzimovButton
import com.selbero.azimov.view.AzimovTextView
import app.util.AndroidUtils
import app.util.ApiSupport
import app.util.ReplaceInfoUtil
import app.util.ViewUtil
import app.fragments.BaseFragment
import app.beacon.BeaconMonitor
import app.beacon.BluetoothFeature
import app.beacon.TriggerType
import app.res.LayoutIds
import app.res.ResourceIds
import app.res.StringRes
import app.events2.Nav
import toast.Analytics
import com.squareup.otto.Subscribe
import triggers.ParcelableTrigger
import triggers.Trigger
import app.events.BeaconTriggerEvent
import app.events.VisitEvent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Stack

/**
 * Debug screen for inspecting beacon monitoring and simulating beacon triggers.
 */
class DorriVoFragment : BaseFragment() {

    /**
     * Written to by the three refresh methods. It must be assigned in onCreateView before the
     * first refresh, or the lateinit access throws.
     */
    private lateinit var triggeredActionIdsTV: TextView
    private lateinit var inRangeActionIdsTV: TextView
    private lateinit var triggerTimesTV: TextView
    /**
     * Nullable, unlike the other output views, so logVisit can skip the update with a safe call
     * when the log section does not exist yet.
     */
    private var logView: TextView? = null
    /**
     * Holds the visit triggers in arrival order, oldest at index 0. logVisit trims it so it never
     * holds more than 20 entries between calls.
     */
    private val logEntries = Stack<Trigger>()
    /**
     * Looked up once, when the fragment instance is constructed. Every handler on this screen goes
     * through this same component.
     */
    private val beaconService: BluetoothFeature = Product.getInstance().getComponent(BluetoothFeature::class.java)

    /**
     * Runs after onCreateView, so the lateinit TextViews are already set when these refreshes fill
     * them from the manager's current state.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // populate triggered events
        refreshTriggeredActions()
        refreshInRangeView()
        refreshTriggerTimes()
    }

    override fun onCreate (savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this fragment for the @Subscribe handlers below, so visit and trigger events
        // can reach it as soon as it is created.
        enableEventBus()
        // keep the soft keyboard hidden when the screen opens
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    /**
     * Returns null when there is no activity. Otherwise the ScrollView gets exactly one vertical
     * LinearLayout child, and every section is appended to that child in the order called below.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = activity ?: return null
        val rootView = ScrollView(context)
        val scrollViewPadding = AndroidUtils.dipToPixels(8)
        rootView.setPadding(scrollViewPadding, scrollViewPadding, scrollViewPadding, scrollViewPadding)
        val scrollViewLayout = LinearLayout(context)
        scrollViewLayout.orientation = LinearLayout.VERTICAL
        rootView.addView(scrollViewLayout)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)

        val builder = ViewUtil.HeaderBuilder.createWithResId(context, StringRes.monitoringHeader)
        scrollViewLayout.addView(builder.build(), layoutParams)

        val monitoringSwitch = SwitchCompat(context)
        monitoringSwitch.setText(StringRes.monitoringSwitchLabel)
        val manager = beaconService.monitor
        // The initial state is set before the listener is attached. Reflecting the current
        // monitoring state therefore does not call startMonitoring or stopMonitoring.
        monitoringSwitch.isChecked = manager.isMonitoring
        monitoringSwitch.setOnCheckedChangeListener { _, isChecked ->
            onMonitoringToggled(manager, isChecked)
        }
        monitoringSwitch.setPadding(0,scrollViewPadding,0,scrollViewPadding)
        scrollViewLayout.addView(monitoringSwitch, layoutParams)
        addBeaconStatusButton(scrollViewLayout, layoutParams)
        addTriggerSection(scrollViewLayout, layoutParams)
        addTestTriggerSection(scrollViewLayout, layoutParams)
        addTriggerTimesSection(scrollViewLayout, layoutParams)
        addTriggeredActionsSection(scrollViewLayout, layoutParams)
        addArubaCampaignSection(scrollViewLayout, layoutParams)
        addInRangeSection(scrollViewLayout, layoutParams)
        addLogSection(scrollViewLayout, layoutParams)

        return rootView
    }

    /**
     * Appends the new trigger and then redraws the whole log, newest first. With entries A, B, C,
     * the loop builds "A\n\n", then "B\n\nA\n\n", then "C\n\nB\n\nA\n\n". On the 21st entry the
     * size check trims the stack back to 11.
     */
    @Subscribe
    fun logVisit (ottoVisit: VisitEvent) {
        logEntries.add(ottoVisit.trigger)
        if (logEntries.size > 20) {
            // drop the ten oldest entries
            repeat(10) {
                logEntries.removeAt(0)
            }
        }
        var text = ""
        for (trigger in logEntries) {
            text = trigger.toString() + "\n\n" + text
        }
        logView?.text = text
    }

    /**
     * The event content is ignored. Any beacon trigger simply re-reads all three manager-backed
     * displays.
     */
    @Subscribe
    fun onActionTrigger (beaconTrigger: BeaconTriggerEvent) {
        refreshTriggeredActions()
        refreshInRangeView()
        refreshTriggerTimes()
    }

    private fun addBeaconStatusButton(scrollViewLayout: LinearLayout, layoutParams: LinearLayout.LayoutParams) {
        addButton("Check Beacon Status", {
            // Navigation is posted as a Nav event rather than started directly from the fragment.
            ReplaceInfoUtil.postInfo(Nav("/beacon_debug_status"))
        }, scrollViewLayout, layoutParams)
    }

    private fun addTriggerSection(scrollViewLayout: LinearLayout, layoutParams: LinearLayout.LayoutParams) {
        val builder = ViewUtil.HeaderBuilder.createWithResId(activity, StringRes.triggerHeader)
        scrollViewLayout.addView(builder.build(), layoutParams)
        // Inflating with attachToRoot true returns the parent, scrollViewLayout. The findViewById
        // lookups below therefore search the whole column, not just the inflated layout.
        val layoutView = LayoutInflater.from(Controller.getAppContext()).inflate(LayoutIds.beaconTriggerLayout, scrollViewLayout, true)
        val rgTriggerGroup = layoutView.findViewById<View>(ResourceIds.triggerRadioGroup) as RadioGroup
        val addTriggerButton = layoutView.findViewById<View>(ResourceIds.sendTriggerButton) as Button
        val tvBeaconMajorId = layoutView.findViewById<View>(ResourceIds.beaconMajorIdView) as TextView
        // The radio group and the major-id field are captured here and read only on each click, so
        // the trigger uses their values at send time.
        addTriggerButton.setOnClickListener { view -> sendTestTrigger(rgTriggerGroup, tvBeaconMajorId, view) }
    }

    /**
     * Builds one horizontal row: label, field, label, field, button. The two fields have zero
     * width and weight 1, so they split the space the labels and button leave.
     */
    private fun addTestTriggerSection(scrollViewLayout: LinearLayout, layoutParams: LinearLayout.LayoutParams) {
        val headerBuilder = ViewUtil.HeaderBuilder.createWithResId(activity, StringRes.beaconTestHeader)
        scrollViewLayout.addView(headerBuilder.build(), layoutParams)
        val entryLayout = LinearLayout(activity)
        entryLayout.orientation = LinearLayout.HORIZONTAL
        scrollViewLayout.addView(entryLayout, layoutParams)
        val majorLabel = TextView(activity)
        majorLabel.setText(StringRes.majorLabel)
        entryLayout.addView(majorLabel, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT))

        val majorEditText = EditText(activity)
        majorEditText.setText("0")
        // TYPE_CLASS_NUMBER limits the keyboard to digits. Each field starts as "0".
        majorEditText.inputType = InputType.TYPE_CLASS_NUMBER
        entryLayout.addView(majorEditText, LinearLayout.LayoutParams(
            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
            ))

        val minorLabel = TextView(activity)
        minorLabel.setText(StringRes.minorLabel)
        entryLayout.addView(minorLabel, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT))

        val minorEditText = EditText(activity)
        minorEditText.setText("0")
        minorEditText.inputType = InputType.TYPE_CLASS_NUMBER
        entryLayout.addView(minorEditText, LinearLayout.LayoutParams(
            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
        ))

        val button = Button(activity)
        button.setText(StringRes.simulateButton)
        // Bound to the companion's empty handler, so pressing the simulate button has no effect.
        button.setOnClickListener { view -> onNoopClick(view) }
        entryLayout.addView(button, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * The header and all three buttons are added only when the class probe below succeeds. When it
     * does not, the section is left out entirely, not disabled.
     */
    private fun addArubaCampaignSection(scrollViewLayout: LinearLayout, layoutParams: LinearLayout.LayoutParams) {
        var arubaSupported = true
        try {
            // Aruba support is detected by the presence of its service delegate class.
            Class.forName("com.pritelor.arubabeacons.ArubaBeaconServiceDelegate")
        } catch (ex: ClassNotFoundException) {
            arubaSupported = false
        }
        if (arubaSupported) {
            val builder = ViewUtil.HeaderBuilder.createWithResId(activity, StringRes.arubaCampaignHeader)
            scrollViewLayout.addView(builder.build(), layoutParams)
            addButtonFromResource(StringRes.startCampaignLabel, { view ->
                onStartCampaignClick(view)
            }, scrollViewLayout, layoutParams)
            addButtonFromResource(StringRes.stopCampaignLabel, { view ->
                onStopCampaignClick(view)
            }, scrollViewLayout, layoutParams)
            addButtonFromResource(StringRes.resetCampaignsLabel, { view ->
                onResetCampaignsClick(view)
            }, scrollViewLayout, layoutParams)
        }
    }

    /**
     * The refresh button asks the manager to recompute its in-range set before redrawing, unlike
     * the passive refresh done on events.
     */
    private fun addInRangeSection(scrollViewLayout: LinearLayout, layoutParams: LinearLayout.LayoutParams) {
        var builder = ViewUtil.HeaderBuilder.createWithResId(activity, StringRes.inRangeHeader)
        scrollViewLayout.addView(builder.build(), layoutParams)
        inRangeActionIdsTV = AzimovTextView(activity)
        scrollViewLayout.addView(inRangeActionIdsTV, layoutParams)
        val refreshInRangeButton = AzimovButton(activity)
        refreshInRangeButton.setText(StringRes.refreshLabel)
        refreshInRangeButton.setOnClickListener { view -> onRefreshInRangeClick(view) }
        scrollViewLayout.addView(refreshInRangeButton, layoutParams)
    }

    private fun addLogSection(scrollViewLayout: LinearLayout, layoutParams: LinearLayout.LayoutParams) {
        var builder = ViewUtil.HeaderBuilder.createWithResId(activity, StringRes.logHeader)
        scrollViewLayout.addView(builder.build(), layoutParams)
        // Given a fixed height of 300 dp instead of wrap_content.
        logView = AzimovTextView(activity)
        scrollViewLayout.addView(
            logView, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AndroidUtils.dipToPixels(300)
            )
        )
        val clearButton = AzimovButton(activity)
        clearButton.setText(StringRes.clearLogLabel)
        clearButton.setOnClickListener { view -> onClearLogClick(view) }
        scrollViewLayout.addView(clearButton, layoutParams)
    }

    /**
     * The button in this section resets the recorded triggers before redrawing the times. The
     * times view is therefore empty right after a press.
     */
    private fun addTriggerTimesSection(scrollViewLayout: LinearLayout, layoutParams: LinearLayout.LayoutParams) {
        var builder = ViewUtil.HeaderBuilder.createWithResId(activity, StringRes.triggerTimesHeader)
        scrollViewLayout.addView(builder.build(), layoutParams)
        triggerTimesTV = AzimovTextView(activity)
        scrollViewLayout.addView(triggerTimesTV, layoutParams)
        val refreshTriggerTimesButton = AzimovButton(activity)
        refreshTriggerTimesButton.setText(StringRes.resetTriggerCountLabel)
        refreshTriggerTimesButton.setOnClickListener { view -> onResetTriggerCountClick(view) }
        scrollViewLayout.addView(refreshTriggerTimesButton, layoutParams)
    }

    /**
     * The button here is labeled refresh, but its handler resets the manager's triggers before
     * redrawing the ids.
     */
    private fun addTriggeredActionsSection(scrollViewLayout: LinearLayout, layoutParams: LinearLayout.LayoutParams) {
        val builder = ViewUtil.HeaderBuilder.createWithResId(activity, StringRes.triggeredActionsHeader)
        scrollViewLayout.addView(builder.build(), layoutParams)
        triggeredActionIdsTV = AzimovTextView(activity)
        scrollViewLayout.addView(triggeredActionIdsTV, layoutParams)
        val refreshButton = AzimovButton(activity)
        refreshButton.setText(StringRes.refreshLabel)
        refreshButton.setOnClickListener { view -> onResetTriggeredClick(view) }
        scrollViewLayout.addView(refreshButton, layoutParams)
    }

    /**
     * Shared by the literal-text and resource-text buttons. The listener is attached before the
     * button is added to the group.
     */
    private fun addButton(text: String, action: View.OnClickListener, viewGroup: LinearLayout, layoutParams: LinearLayout.LayoutParams) {
        val button = AzimovButton(activity)
        button.text = text
        button.setOnClickListener(action)
        viewGroup.addView(button, layoutParams)
    }

    /**
     * getString needs the fragment to be attached. It is called only while onCreateView builds the
     * layout.
     */
    private fun addButtonFromResource(textResId: Int, action: View.OnClickListener, viewGroup: LinearLayout, layoutParams: LinearLayout.LayoutParams) {
        addButton(getString(textResId), action, viewGroup, layoutParams)
    }

    private fun onRefreshInRangeClick(view: View) {
        beaconService.beaconManager.refreshInRange()
        refreshInRangeView()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onStartCampaignClick(view: View) {
        runArubaAction("startCampaignMonitoring", true)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onStopCampaignClick(view: View) {
        runArubaAction("stopCampaignMonitoring", true)
    }

    private fun onResetCampaignsClick(view: View) {
        runArubaAction("resetAllCampaigns", true)
    }

    /**
     * Clears the same trigger map that the trigger-times section reads, but redraws only the
     * action-id view.
     */
    private fun onResetTriggeredClick(view: View) {
        beaconService.beaconManager.resetTriggers()
        refreshTriggeredActions()
    }

    /**
     * Clears the same map as onResetTriggeredClick, but redraws only the times view.
     */
    private fun onResetTriggerCountClick(view: View) {
        beaconService.beaconManager.resetTriggers()
        refreshTriggerTimes()
    }

    /**
     * Shows one toast in every case. Without a network it reports that and skips the call.
     * Otherwise it reports success or the exception message, and an exception with no message
     * gives an empty toast.
     */
    private fun runArubaAction(actionName: String, requiresInternet: Boolean) {
        var prompt: String
        if (requiresInternet && !ApiSupport.isNetworkAvailable()) {
            prompt = "Internet connection required"
        } else {
            try {
                val clazz = Class.forName("com.pritelor.arubabeacons.ArubaUtil")
                // getMethod looks for a public method with no parameters. Passing null as the
                // receiver works only for a static method. A missing method or a thrown error
                // lands in the catch below.
                clazz.getMethod(actionName).invoke(null)
                prompt = "$actionName success"
            } catch (ex: Exception) {
                prompt = ex.message ?: ""
            }
        }
        // The builder may be null, and then the safe-call chain shows nothing.
        val toastBuilder = Analytics.builder(activity)
        toastBuilder?.setMessage(prompt)?.show()
    }

    /**
     * Shows only the map keys, joined by an en dash; an empty map gives an empty string. The
     * matching timestamps are drawn by refreshTriggerTimes.
     */
    private fun refreshTriggeredActions() {
        val ids = beaconService.beaconManager.triggeredActions.keys
        triggeredActionIdsTV.text = TextUtils.join(" – ", ids)
    }

    private fun refreshTriggerTimes() {
        val timestamps: Collection<Long> = beaconService.beaconManager.triggeredActions.values
        val triggerBuilder = StringBuilder()
        // Uses day-of-month plus a 24-hour time in the device's default time zone. A trigger on
        // the 5th at 14:03:09 prints as "05.14:03:09", and the separator goes only between
        // entries.
        val formatter = SimpleDateFormat("dd.HH:mm:ss", Locale.US)
        for (triggerTime in timestamps) {
            val date = Date(triggerTime)
            if (triggerBuilder.isNotEmpty()) {
                triggerBuilder.append(" – ")
            }
            triggerBuilder.append(formatter.format(date))
        }
        triggerTimesTV.text = triggerBuilder.toString()
    }

    /**
     * Each in-range entry prints as version, then a pipe, then name(). Two entries print as "v1|n1
     * – v2|n2", and an empty set clears the view.
     */
    private fun refreshInRangeView() {
        val actionIds = beaconService.beaconManager.inRange
        val inRangeBuilder = StringBuilder()
        for (venue in actionIds) {
            if (inRangeBuilder.isNotEmpty()) {
                inRangeBuilder.append(" – ")
            }
            inRangeBuilder.append(venue.version)
            inRangeBuilder.append("|")
            inRangeBuilder.append(venue.name())
        }
        inRangeActionIdsTV.text = inRangeBuilder.toString()
    }

    /**
     * The radio id is read at click time. Arrival and dwell are matched explicitly, and any other
     * value, including no selection, sends a departure trigger.
     */
    private fun sendTestTrigger(rgTriggerGroup: RadioGroup, tvBeaconMajorId: TextView, view: View) {
        val triggerSender = beaconService.triggerSender
        val buttonSelected = rgTriggerGroup.checkedRadioButtonId
        // The major id is passed on as raw text, with no parsing or range check.
        val majorId = tvBeaconMajorId.text.toString()
        val trigger =
            if (buttonSelected == ResourceIds.arrivalRadioButton) {
                ParcelableTrigger(majorId, TriggerType.ARRIVAL, null, System.currentTimeMillis(), 0, "beacon_test_ua_tag")
            } else {
                if (buttonSelected == ResourceIds.dwellRadioButton) {
                    // Only the dwell trigger gets a nonzero fifth argument. The arrival and
                    // departure triggers pass 0.
                    ParcelableTrigger(majorId, TriggerType.DWELL, null, System.currentTimeMillis(), 2 * 67615, "beacon_test_ua_tag")
                } else {
                    ParcelableTrigger(majorId, TriggerType.DEPARTURE, null, System.currentTimeMillis(), 0, "beacon_test_ua_tag")
                }
            }
        // Each click builds a fresh trigger stamped with the current time and hands it to the
        // manager's trigger sender.
        triggerSender.send(trigger)
    }

    /**
     * Empties the view only. logEntries is kept, so the next visit redraws the earlier entries.
     */
    private fun onClearLogClick(view: View) {
        logView!!.text = ""
    }

    /**
     * Called straight from the switch listener, so every user toggle maps one-to-one onto a start
     * or stop call.
     */
    private fun onMonitoringToggled(manager: BeaconMonitor, switchIsActive: Boolean) {
        if (switchIsActive) {
            manager.startMonitoring()
        } else {
            manager.stopMonitoring()
        }
    }



    /**
     * Holds the empty click handler that the simulate button is bound to.
     */
    companion object {

        @Suppress("UNUSED_PARAMETER")
        private fun onNoopClick (view: View) {}

    }
}
