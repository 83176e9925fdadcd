/*
 * Edits a single time block and reports the outcome to the hosting activity. onCreate reads the
 * arguments into the public fields. onViewCreated binds the views and, for a saved block, starts
 * TimeBlockLoadTask, whose answer fills the form through showTimeblockAppConfigServiceResults.
 * Time and image picks come back through pickerHandler. Role and goal picks come back through
 * onRange, and that picker's list is loaded once into roleGoals. Saving runs TimeblockSaveTask,
 * and showAddNewTimeblockResult then schedules the reminder and calls sendResult, which closes the
 * sheet. Turning the ringtone switch on passes through a billing connection, a purchase query and
 * a runnable on the UI thread before the ringtone picker opens; its result lands in
 * onActivityResult.
 */
package io.torlatia.effectiveone.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.actions.list.DayPart
import app.actions.list.ListItem
import app.actions.list.RoleGoalSearchAdapter
import app.bootstrap.AppUtils
import app.bootstrap.DateTimeUtils
import app.bootstrap.SwipeActionCallback
import app.calendar.ActivityResultListener
import app.calendar.ItemActionCallbacks
import app.calendar.PlaybackCallbacks
import app.calendar.ui.OverscrollTouchListener
import app.listeners.AddTimeblockClearClickListener
import app.listeners.AddTimeblockDeleteClickListener
import app.listeners.AddTimeblockTouchListener
import app.listeners.SliderValueListener
import app.listeners.TimeblockCancelListener
import app.listeners.TimeblockSettingsClickListener
import app.model.BackupArchive
import app.model.GoalItem
import app.model.SyncRecord
import app.model.TimeblockItem
import app.model2.Trip
import app.schedule.GoalView
import app.schedule.TimeblockView
import app.sync.SyncPayload
import app.tasks.GoalLoadTask
import app.tasks.ReminderScheduleTask
import app.tasks.TimeBlockLoadTask
import app.tasks.TimeblockSaveTask
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.torlatia.effectiveone.R
import java.util.Calendar
import java.util.Timer

/**
 * Bottom sheet that adds, edits and deletes one time block: its name, start and end, image, linked
 * role or goal, reminder and ringtone. Opened with timeblockId "0" for a new block, optionally
 * with goalId/goalName or templateId to link the new block.
 */
class AddNewTimeblockSettingsFragment : BottomSheetDialogFragment(), TimeblockView, GoalView, PlaybackCallbacks {
    /**
     * "0" marks a block that has not been saved: onViewCreated loads nothing for it and
     * confirmDelete refuses it. After a successful save it takes the id the save reports, so a
     * later save updates that block.
     */
    @JvmField var timeblockId: String = "0"
    /**
     * Only values above 0 count as a link, at onViewCreated, saveTimeblock and the load callback;
     * -1 means no goal. onRange sets it to the picked goal or back to -1.
     */
    @JvmField var goalId: Long = -1L
    @JvmField var goalName: String? = null
    /**
     * Not shown on screen; it travels to the save as the item's lastModified.
     */
    @JvmField var templateId: Long = 0L
    /**
     * Never read here; sendResult hands it back to the host unchanged.
     */
    @JvmField var scheduleCardDay: Calendar? = null
    /**
     * Holds a DayPart constant name. It is saved as the item's type, and showImage only shows
     * names DayPart knows.
     */
    @JvmField var imagePath: String? = null
    /**
     * The reminder's ringtone URI as text: set by the ringtone picker or by the loaded reminder,
     * and null once the ringtone switch is turned off. When the reminder is on and this is null,
     * saveTimeblock stores the default notification sound.
     */
    @JvmField var ringtone: String? = null

    /**
     * These views are bound in onViewCreated; any callback that touches them before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var nameInput: EditText
    lateinit var startTimeInput: EditText
    lateinit var endTimeInput: EditText
    lateinit var imagePreview: AppCompatImageView
    lateinit var goalText: TextView
    lateinit var reminderSwitch: SwitchCompat
    lateinit var ringtoneSwitch: SwitchCompat
    lateinit var ringtoneHeaderView: View
    lateinit var ringtoneOptionsView: View
    lateinit var ringtoneDetailsView: View
    /**
     * Built again each time the ringtone switch turns on, and read back through the fragment by
     * the billing listeners; it stays uninitialised until that first happens.
     */
    lateinit var billingClient: BillingClient

    // The role and goal picker: its dialog, search field, clear icon, typing timer and list
    @JvmField var dialog: Dialog? = null
    @JvmField var searchInput: EditText? = null
    @JvmField var clearIcon: View? = null
    @JvmField var searchTimer: Timer? = null
    /**
     * Replaced by a new touch listener each time the role and goal picker opens.
     */
    @JvmField var timeblockState: OverscrollTouchListener? = null
    @JvmField var goalAdapter: RoleGoalSearchAdapter? = null
    /**
     * The cached role and goal list. Null means not loaded yet, which makes openRoleGoalPicker
     * start GoalLoadTask; once set, later pickers reuse it.
     */
    @JvmField var roleGoals: List<ListItem>? = null

    /**
     * Time picker and image picker results arrive here. A message without setTime or
     * selectedImageName is the picker closing and changes nothing.
     */
    @JvmField val pickerHandler = Handler(Looper.getMainLooper(), Handler.Callback { msg: Message ->
        val data = msg.data
        // The time picker sends setTime together with targetViewId, which says which field the
        // time belongs to.
        if (data.getString("setTime") != null) {
            // Any target other than "END", including a missing one, writes the start field.
            if ("END" == data.getString("targetViewId")) {
                endTimeInput.setText(data.getString("setTime"))
            } else {
                startTimeInput.setText(data.getString("setTime"))
            }
        } else if (data.containsKey("selectedImageName")) {
            // A confirm without a pick keeps the current image
            if (data.getString("selectedImageName") != null) {
                imagePath = data.getString("selectedImageName")
                showImage()
            }
        }
        // Returning true marks every message as handled, so the Handler does no further
        // processing.
        true
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // Missing keys fall back to "0" for a new block, -1 for no goal and 0 for no template.
            timeblockId = args.getString("timeblockId", "0")
            goalId = args.getLong("goalId", -1L)
            goalName = args.getString("goalName")
            templateId = args.getLong("templateId", 0L)
            // An absent key yields null, so the host gets null back in sendResult.
            scheduleCardDay = args.getSerializable("scheduleCardDay") as Calendar?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the bottom sheet dialog adds the view itself.
        return inflater.inflate(R.layout.add_new_timeblock_settings_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        nameInput = view.findViewById(R.id.timeblockNameEdit)
        startTimeInput = view.findViewById(R.id.timeblockStartTime)
        endTimeInput = view.findViewById(R.id.timeblockEndTime)
        imagePreview = view.findViewById(R.id.timeblockImagePreview)
        goalText = view.findViewById(R.id.timeblockGoalText)
        reminderSwitch = view.findViewById(R.id.timeblockReminderSwitch)
        ringtoneSwitch = view.findViewById(R.id.timeblockRingtoneSwitch)
        ringtoneHeaderView = view.findViewById(R.id.timeblockRingtoneHeader)
        ringtoneOptionsView = view.findViewById(R.id.timeblockRingtoneOptions)
        ringtoneDetailsView = view.findViewById(R.id.timeblockRingtoneDetails)

        // A block opened from a goal starts linked to it
        if (goalId > 0L) {
            goalText.text = goalName
        }
        // The "START" and "END" tags come back from the picker as targetViewId, which routes the
        // time in pickerHandler.
        startTimeInput.setOnClickListener { openTimePicker("START") }
        endTimeInput.setOnClickListener { openTimePicker("END") }
        view.findViewById<View>(R.id.timeblockImageLayout).setOnClickListener { openImagePicker() }
        goalText.setOnClickListener(TimeblockSettingsClickListener(this))
        ringtoneSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Choosing a ringtone is a Plus feature: the purchase query decides whether the
                // switch stays on
                billingClient = BillingClient.newBuilder(requireActivity()).setListener(PurchaseUpdateListener()).enablePendingPurchases().build()
                // The connection result arrives asynchronously. The true flag makes
                // ToggleVisibilityRunnable act on the query: with no subscription it shows the
                // subscription popup and turns the switch off, and with one it opens the ringtone
                // picker.
                billingClient.startConnection(BillingSetupListener(this, true))
            } else {
                // This branch also runs when the billing runnable turns the switch back off, so a
                // refused or failed ringtone choice clears the ringtone and hides all three
                // ringtone views.
                ringtone = null
                ringtoneOptionsView.visibility = View.GONE
                ringtoneDetailsView.visibility = View.GONE
                ringtoneHeaderView.visibility = View.GONE
            }
        }
        view.findViewById<View>(R.id.saveBtn).setOnClickListener { saveTimeblock() }
        view.findViewById<View>(R.id.cancelBtn).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.deleteBtn).setOnClickListener { confirmDelete() }

        // The form stays empty until the load callback fills it.
        if ("0" != timeblockId) {
            val task = TimeBlockLoadTask(activity, false, this)
            val request = TimeblockItem()
            // The action string tells the load task to fetch the single block with this id.
            request.action = "GET_TIME_BLOCK_BY_ID"
            request.id = timeblockId
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request)
        }
    }

    /**
     * The end picker refuses times up to the start, and the start picker times from the end on.
     */
    fun openTimePicker(target: String) {
        // other is the opposite end's field and own is the field being set.
        val other = if ("END" == target) startTimeInput.text.toString() else endTimeInput.text.toString()
        val own = if ("END" == target) endTimeInput.text.toString() else startTimeInput.text.toString()
        // The picker opens at the other end's time when that is filled, otherwise at this field's
        // own time. DateTimeUtils.parseHour gives a negative hour when the text has no hour; the
        // picker then opens at the current hour with minute 0. Example: with both fields empty at
        // 14:20 it opens at 14:00.
        val reference = if (other.isNotEmpty()) other else own
        val args = Bundle()
        val hour = DateTimeUtils.parseHour(reference)
        val now = Calendar.getInstance()
        args.putInt("currentHour", if (hour >= 0) hour else now.get(Calendar.HOUR_OF_DAY))
        args.putInt("currentMinute", if (hour >= 0) DateTimeUtils.getMinutesPart(reference).toInt() else 0)
        // The picker is always shown in 12-hour form.
        args.putBoolean("is24Hours", false)
        args.putString("targetViewId", target)
        // The first flag limits an end pick and the second limits a start pick. Each applies only
        // when the opposite field already holds a time, so with it empty any time is accepted.
        val picker = TimepickerDialogFragment(pickerHandler, "END" == target && other.isNotEmpty(), "START" == target && other.isNotEmpty())
        // The same message serves both limits.
        picker.errorMessage = getString(R.string.timeblock_end_before_start_error)
        picker.arguments = args
        // The chosen time comes back to pickerHandler, tagged with this target.
        picker.show(parentFragmentManager, "timepickerDialogFragment")
    }

    fun openImagePicker() {
        val picker = ImageSelectorDialogFragment()
        // The image choice arrives in pickerHandler as selectedImageName.
        picker.resultHandler = pickerHandler
        picker.show(parentFragmentManager, "imageSelectorDialogFragment")
    }

    fun showImage() {
        // The isKnown check keeps DayPart.valueOf from throwing IllegalArgumentException on an
        // unknown name. A null or unknown name leaves the current preview as it is.
        if (imagePath != null && DayPart.isKnown(imagePath)) {
            imagePreview.setImageResource(DayPart.valueOf(imagePath!!).image())
        }
    }

    /**
     * Opens the ringtone picker. Returns false when no app on the device can pick a ringtone.
     */
    fun enableRingtone(): Boolean {
        val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
        // The picker lists notification sounds, the same type as the default used when saving.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.select_ringtone_title_lable))
        // There is no activity when the fragment is detached, and resolveActivity returns null
        // when nothing handles the intent. Either way the billing runnable turns the switch back
        // off.
        if (activity == null || intent.resolveActivity(requireActivity().packageManager) == null) {
            return false
        }
        // The pick comes back to onActivityResult under RINGTONE_REQUEST_CODE.
        startActivityForResult(intent, RINGTONE_REQUEST_CODE)
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker, a result without data or another request code leaves ringtone as it
        // was.
        if (requestCode == RINGTONE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val uri: Uri? = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            // Picking "silent" gives a null URI and clears ringtone; if the reminder is on, the
            // save then falls back to the default sound.
            ringtone = uri?.toString()
            if (uri != null) {
                (ringtoneDetailsView as TextView).text = RingtoneManager.getRingtone(activity, uri)?.getTitle(activity)
            }
        }
    }

    fun saveTimeblock() {
        // A name of only spaces counts as empty, and nothing is saved.
        if (nameInput.text.toString().trim().isEmpty()) {
            AppUtils.showShortToast(activity, getString(R.string.empty_timeblock_save_warning))
            nameInput.requestFocus()
            return
        }
        val item = TimeblockItem()
        item.action = "SAVE_TIMEBLOCK"
        // "0" goes through as is for a block that has never been saved.
        item.id = timeblockId
        // The name is stored trimmed, the same text the emptiness check looked at.
        item.code = nameInput.text.toString().trim()
        // Both times are saved as the field text, and either may be empty.
        item.startTime = startTimeInput.text.toString()
        item.endTime = endTimeInput.text.toString()
        item.type = imagePath
        item.active = true
        item.archived = true
        // The reminder is kept as its ringtone, the default one unless a ringtone was chosen
        item.label = if (reminderSwitch.isChecked) (ringtone ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)?.toString() ?: "DEFAULT") else null
        // Any value of 0 or below is sent as 0, meaning no link.
        item.linkedId = if (goalId > 0L) goalId else 0L
        item.lastModified = templateId
        val task = TimeblockSaveTask(activity, true, this)
        val params: Array<TimeblockItem> = arrayOf(item)
        // The outcome comes back through showAddNewTimeblockResult.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *params)
    }

    fun confirmDelete() {
        // A block that has never been saved has nothing to delete.
        if ("0" == timeblockId) {
            AppUtils.showShortToast(activity, getString(R.string.timeblock_not_saved_yet_for_delete_error))
            return
        }
        MaterialAlertDialogBuilder(requireActivity())
            .setTitle(getString(R.string.delete_warning_dialog_title))
            .setMessage(getString(R.string.timeblock_delete_warning_msg))
            .setPositiveButton(getString(R.string.delete_button_text), AddTimeblockDeleteClickListener(this, timeblockId))
            .setNegativeButton(getString(R.string.cancel), NoOpDialogClickListener())
            .show()
    }

    /**
     * Hands the outcome to the host, as the other sheets do, under the time-block result code, then
     * closes.
     */
    fun sendResult(data: Intent) {
        // The day the sheet was opened for goes back, as the other editors hand it back
        data.putExtra("scheduleCardDay", scheduleCardDay)
        val host = activity
        // A host that does not implement ActivityResultListener gets no result, but the sheet
        // still closes.
        if (host is ActivityResultListener) {
            host.onActivityResult2(TIMEBLOCK_RESULT_CODE, data)
        }
        // This runs from task callbacks that can arrive after the state is saved, where a plain
        // dismiss would throw.
        dismissAllowingStateLoss()
    }

    /**
     * The block loaded by id: TimeBlockLoadTask hands over its id, name, start, end, image, reminder,
     * the id (GOAL_ID) of the goal or role it is linked to, so that a save keeps the link, and the
     * name of that role or of the goal's role; a block opened from its own goal keeps the goal's name.
     */
    override fun showTimeblockAppConfigServiceResults(id: String?, name: String?, startTime: String?, endTime: String?, image: String?,
                                                      position: Int, active: Boolean, configurable: Boolean, hit: Boolean, changed: Boolean,
                                                      allDay: Boolean, reminder: String?, readAloud: Int, linkedId: Long,
                                                      ownerLabel: String?, ownerName: String?, ownerDetail: String?, schedule: BackupArchive?) {
        // A null view means the sheet closed before the load returned, so the form is not filled.
        if (view == null) {
            return
        }
        nameInput.setText(name)
        startTimeInput.setText(startTime)
        endTimeInput.setText(endTime)
        imagePath = image
        showImage()
        // A stored reminder turns the switch on and becomes the current ringtone, so saving
        // without changes keeps the same sound.
        reminderSwitch.isChecked = reminder != null
        ringtone = reminder
        // A linkedId of 0 or below keeps any goal passed in the arguments.
        if (linkedId > 0L) {
            // Example: opened from goal 42, a block linked to 42 keeps the goalName argument,
            // while a block linked to 7 shows ownerName and goalId becomes 7.
            if (linkedId != goalId) {
                goalText.text = ownerName
            }
            goalId = linkedId
        }
    }

    override fun showAddNewTimeblockResult(msgId: Long, name: String?, label: String?, type: String?, origin: String?, startTime: String?,
                                           count: Int, active: Boolean, archived: Boolean, keyword: String?, trace: String?, command: Int) {
        // A msgId of 0 or below means the save failed; the sheet stays open with the form intact.
        if (msgId <= 0L) {
            AppUtils.showShortToast(activity, getString(R.string.timeblock_save_failure_text))
            return
        }
        // A null name keeps the current id.
        timeblockId = name ?: timeblockId
        // A reminder is set for the block's start; without one any earlier alarm is cancelled
        val reminder = TimeblockItem()
        reminder.actionType = "UPDATE_TIMEBLOCK_REMINDER"
        reminder.timeblockId = timeblockId
        // The save callback's parameters carry other fields than their names suggest: label holds
        // the name, startTime the image, type the start, origin the end and trace the ringtone.
        // The reminder here and the extras below read them that way.
        reminder.name = label
        reminder.imagePath = startTime
        reminder.startTime = type
        reminder.endTime = origin
        reminder.ringtone = trace
        // Runs in the background, and its outcome is not waited for before the sheet closes.
        ReminderScheduleTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listOf(reminder))

        val data = Intent()
        // IS_SAVED together with the new values lets the host update its list without a reload.
        data.putExtra("IS_SAVED", true)
        data.putExtra("timeblockId", timeblockId)
        data.putExtra("newTimeblock", label)
        data.putExtra("newImagePath", startTime)
        data.putExtra("newStartTime", type)
        data.putExtra("newEndTime", origin)
        sendResult(data)
    }

    override fun showDeleteTimeblockResults(label: String?, count: Int) {
        // A count of 0 means nothing was deleted: there is no result and no message, and the sheet
        // stays open.
        if (count > 0) {
            val data = Intent()
            data.putExtra("IS_DELETED", true)
            // The label carries the id of the deleted block.
            data.putExtra("timeblockId", label)
            sendResult(data)
        }
    }

    /**
     * This and the other empty TimeblockView callbacks below do nothing in this sheet.
     */
    override fun showAppConfigServiceResults(name: String?, label: String?, type: String?, origin: String?, count: Int, loaded: Boolean) {
    }

    override fun showConfigAddUpdateDeleteStatus(msgId: Long, name: String?, actionType: String?, label: String?) {
    }

    override fun showUpdateTimeblockResults(label: String?, count: Int, msgId: Long) {
    }

    override fun showAllTimeblocks(timeBlockItems: List<TimeblockItem>?) {
    }

    override fun showHitTimeblockDetails(timeBlockItems: List<TimeblockItem>?) {
    }

    override fun mergeAndUploadDatabase(syncRespItem: SyncPayload?, traceName: String?) {
    }

    override fun showRoomDataBaseDetails(message: String?, extra: String?) {
    }

    override fun applyNotificationSettings(syncTimeBlocksItemList: List<SyncRecord>?) {
    }

    /**
     * Opens the role and goal picker. Its list comes from the active roles and goals, loaded once.
     */
    fun openRoleGoalPicker() {
        val pickerDialog = AppUtils.createGoalSearchDialog(requireActivity(), true)
        // Kept so that onRange can dismiss it after a pick.
        dialog = pickerDialog
        // The keyboard stays down until the search field is touched
        pickerDialog.window?.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        pickerDialog.setOnCancelListener(TimeblockCancelListener(this))
        pickerDialog.show()

        searchInput = pickerDialog.findViewById(R.id.roleGoalSelectedEdit)
        clearIcon = pickerDialog.findViewById(R.id.search_clear_button)
        // The picker layout must contain this list, or the !! throws.
        val recycler: RecyclerView = pickerDialog.findViewById(R.id.roleGoalRecyclerView)!!
        searchInput?.addTextChangedListener(TimerTextWatcher(this))
        searchInput?.setOnTouchListener(AddTimeblockTouchListener(this))
        clearIcon?.setOnClickListener(AddTimeblockClearClickListener(this))

        // On the first opening roleGoals is null, so the list starts empty until
        // updateRoleGoalRecyclerAdapter fills it.
        goalAdapter = RoleGoalSearchAdapter(activity, roleGoals ?: ArrayList(), recycler, false)
        // The adapter reports choices back to this fragment as its listener.
        goalAdapter!!.listener = this
        recycler.layoutManager = LinearLayoutManager(activity)
        recycler.adapter = goalAdapter
        timeblockState = OverscrollTouchListener(recycler, SliderValueListener(this))
        recycler.setOnTouchListener(timeblockState)

        // The load runs only while nothing is cached; its list arrives in
        // updateRoleGoalRecyclerAdapter.
        if (roleGoals == null) {
            val task = GoalLoadTask(activity, false, this)
            val request = GoalItem()
            request.action = "LOAD_ALL_ACTIVE_ROLES_GOALS"
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request)
        }
    }

    /**
     * A goal picked in the picker links the block to it; -3/-3 is the picker being cancelled and
     * keeps the current link.
     */
    override fun onRange(from: Long, span: Long) {
        // On cancel only the dialog reference is dropped; goalId and the shown name stay the same.
        if (from == -3L && span == -3L) {
            dialog = null
            return
        }
        // from is the role id and span the goal id. Example: onRange(5, 12) links goal 12 and
        // shows its name under role 5, while onRange(5, 0) clears the link and the text.
        if (span > 0L) {
            goalId = span
            goalText.text = findGoalName(from, span)
        } else {
            goalId = -1L
            goalText.text = null
        }
        // Closes the picker after any pick, including one that clears the link.
        AppUtils.dismissDialogSafely(dialog)
        dialog = null
    }

    fun findGoalName(roleId: Long, goalId: Long): String? {
        // There is no adapter before the picker has been opened.
        val adapter = goalAdapter ?: return null
        val roleIndex = adapter.findRoleIndex(roleId)
        val goalIndex = adapter.findGoalIndex(roleIndex, goalId)
        // A role or goal that is not found gives null, so the goal text goes blank even though
        // goalId is set.
        if (roleIndex < 0 || goalIndex < 0) {
            return null
        }
        // Each role entry is treated as a Trip whose segments are its goals; any other type throws
        // ClassCastException.
        val role = adapter.roles[roleIndex] as Trip<*>
        return role.segments[goalIndex].title
    }

    /**
     * The PlaybackCallbacks progress and status callbacks are not used here.
     */
    override fun onProgressUpdate(time: Long, duration: Long, precentage: Int) {
    }

    override fun onStatus(state: Long, message: String?) {
    }

    override fun updateRoleGoalRecyclerAdapter(activeUserGoalList: List<ListItem>?) {
        // A null list is also stored, which makes the next picker opening load again.
        roleGoals = activeUserGoalList
        if (activeUserGoalList != null) {
            // A null list leaves the adapter's rows as they were.
            goalAdapter?.replaceRoles(activeUserGoalList)
        }
    }

    /**
     * This and the other empty GoalView callbacks below have no role in this sheet.
     */
    override fun showAddGoalsResults(name: String?, createCount: Long, msgId: Long) {
    }

    override fun showGoalDetails(msgId: Long, namexxx: String?, metafx: String?, label: String?, custom: String?, custom1: String?, type_label: String?,
                                 category: String?, categoryId: Long, startDate: String?, endDate: String?, count: Int, complete: Int) {
    }

    override fun updateRoleGoalRecyclerAdapterForOperationType(id: Long, id2: Long, opType: String?, activeUserGoalList: List<ListItem>?, goalUpdated: Trip.Segment?) {
    }

    override fun populateActiveGoalsMap(goalItem: GoalItem?) {
    }

    override fun showGoalAccomplished(id2: Long, count: Long, createCount: Long) {
    }

    override fun showGoalUnAccomplished(id2: Long, count: Long, createCount: Long) {
    }

    override fun showGoalDeleted(id2: Long, count: Long, createCount: Long) {
    }

    companion object {
        /**
         * Lets onActivityResult recognise the ringtone picker's answer.
         */
        const val RINGTONE_REQUEST_CODE = 26
        /**
         * Passed to the host's onActivityResult2 so that it can tell this sheet's results apart.
         */
        const val TIMEBLOCK_RESULT_CODE = 14

        /**
         * Filters the role and goal picker by the typed text; nothing happens before the picker
         * has its adapter.
         */
        @JvmStatic
        fun filterTimeblocks(fragment: AddNewTimeblockSettingsFragment, text: String) {
            val adapter = fragment.goalAdapter
            if (adapter != null) {
                // Filtering runs through the adapter's Filter, which publishes results later on
                // the UI thread.
                adapter.filter.filter(text)
            }
        }

        @JvmStatic
        fun onSettingsClicked(fragment: AddNewTimeblockSettingsFragment) {
            // Lets a listener that only holds the fragment open the role and goal picker.
            fragment.openRoleGoalPicker()
        }
    }

    /**
     * Used for the delete dialog's cancel button; the dialog closes on its own.
     */
    class NoOpDialogClickListener: DialogInterface.OnClickListener {
        override fun onClick(v: DialogInterface, w: Int) {

        }
    }

    /**
     * Purchase updates are ignored; only the purchase query decides the ringtone switch.
     */
    class PurchaseUpdateListener : PurchasesUpdatedListener {
        override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?) {

        }
    }

    /**
     * hasSubscription here is the flag passed by the ringtone switch, not the outcome of the
     * query.
     */
    class BillingSetupListener(val fragment: AddNewTimeblockSettingsFragment,
                               val hasSubscription: Boolean) : BillingClientStateListener {

        // Response code 0 is OK, 3 is billing unavailable
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == 0) {
                // Even after a successful setup the client can report not ready; the user then
                // sees the error and the subscription popup.
                if (fragment.billingClient.isReady) {
                    // Queries subscription purchases; the answer comes to PurchaseQueryCallback.
                    fragment.billingClient.queryPurchasesAsync("subs", PurchaseQueryCallback(this))
                } else {
                    AppUtils.showShortToast(fragment.activity, fragment.getString(R.string.billing_client_not_ready_error_msg))
                    AppUtils.showSubscriptionPopup(fragment.getString(R.string.timeblock_ringtone_label), fragment.activity, false)
                }
            } else if (billingResult.responseCode == 3) {
                AppUtils.showShortToast(fragment.activity, fragment.getString(R.string.billing_client_not_ready_error_msg))
                AppUtils.showSubscriptionPopup(fragment.getString(R.string.timeblock_ringtone_label), fragment.activity, false)
            }
        }

        /**
         * A lost connection is ignored and not retried.
         */
        override fun onBillingServiceDisconnected() {

        }

        class PurchaseQueryCallback(private val billingListener: BillingSetupListener) : PurchasesResponseListener {
            override fun onQueryPurchasesResponse(billingResult: BillingResult?, purchases: MutableList<Purchase>?) {
                var hasSubscription = false
                // A null or empty purchase list leaves hasSubscription false.
                if (!purchases.isNullOrEmpty()) {
                    for (p in purchases) {
                        if (p.skus != null && p.isAutoRenewing && p.skus.contains("plus_monthly") || p.skus.contains("plus_yearly")) {
                            hasSubscription = true
                        }
                    }
                }
                // The callback can come after the fragment is detached; with no activity the
                // switch is left as it is.
                if (billingListener.fragment.activity != null) {
                    // The runnable changes views, so it must run on the main thread.
                    billingListener.fragment.activity!!.runOnUiThread(PurchaseQueryCallback.ToggleVisibilityRunnable(this, hasSubscription))
                }
            }

            class ToggleVisibilityRunnable(private val responseListener: PurchaseQueryCallback, private val hasSubscription: Boolean) : Runnable {
                override fun run() {
                    // Without an active subscription the ringtone option stays off
                    if (!hasSubscription && responseListener.billingListener.hasSubscription) {
                        // Shows the subscription popup before turning the switch back off.
                        AppUtils.showSubscriptionPopup(responseListener.billingListener.fragment.getString(R.string.timeblock_ringtone_label), responseListener.billingListener.fragment.activity, false)
                        responseListener.billingListener.fragment.ringtoneSwitch.setChecked(false)
                    } else if (responseListener.billingListener.hasSubscription && !responseListener.billingListener.fragment.enableRingtone()) {
                        responseListener.billingListener.fragment.ringtoneSwitch.setChecked(false)
                    }
                    // The three ringtone views follow the switch's final state. Example: with a
                    // subscription and a picker app found all three are shown, and the picked
                    // title fills the details later in onActivityResult.
                    val fragment = responseListener.billingListener.fragment
                    fragment.ringtoneOptionsView.visibility = if (fragment.ringtoneSwitch.isChecked) View.VISIBLE else View.GONE
                    fragment.ringtoneDetailsView.visibility = if (fragment.ringtoneSwitch.isChecked) View.VISIBLE else View.GONE
                    fragment.ringtoneHeaderView.visibility = if (fragment.ringtoneSwitch.isChecked) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * Same empty click behaviour as NoOpDialogClickListener.
     */
    class NoOpDialogClickListenerT : DialogInterface.OnClickListener {
        override fun onClick(v: DialogInterface, w: Int) {

        }
    }

    /**
     * Same empty click behaviour as NoOpDialogClickListener.
     */
    class NoOpDialogClickListenerU : DialogInterface.OnClickListener {
        override fun onClick(v: DialogInterface, w: Int) {

        }
    }

    /**
     * collectActions adds nothing to the list it is given, so no swipe actions are offered for any
     * row.
     */
    class TimeblockSelectionAdapter(context: Context, recyclerView: RecyclerView, itemClickCallback: ItemActionCallbacks) : SwipeActionCallback(context, recyclerView, itemClickCallback, false, false) {
        override fun collectActions(holder: RecyclerView.ViewHolder?, actions: MutableList<SwipeActionCallback.SwipeAction>?) {

        }
    }

    /**
     * Each override only calls the base implementation and adds no behaviour.
     */
    class TimeblockDataObserver: RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            super.onItemRangeChanged(positionStart, itemCount)
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
        }
    }
}
