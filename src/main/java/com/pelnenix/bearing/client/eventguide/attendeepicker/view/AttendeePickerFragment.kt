/*
 * Builds an attendee picker screen in code from a search field, a row of selected-attendee chips,
 * an empty-state label and a results table. The activity owns the view model, and the fragment
 * reaches it through its host activity, so every view-model call is skipped when another activity
 * hosts it. An editor action on the search field replaces the results with matches. Tapping a
 * result moves it into the chips and the selected list, and tapping a removable chip takes it out
 * of both.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.view

import android.app.*
import android.content.*
import android.os.Bundle
import android.view.*
import android.widget.*
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel
import com.pelnenix.bearing.client.model.Attendee

open class AttendeePickerFragment : Fragment() {
    val viewModel get() = (activity as? AttendeePickerActivity)?.viewModel
    var binding: Binding? = null
    /**
     * Maps page keys to empty-state messages; setDefaultEmptyStateText fills the
     * "emptyStateDefault" key.
     */
    private val emptyStateTexts = HashMap<String, String>()

    class Binding(context: Context) {
        val searchIcon = ImageView(context)
        val searchText = EditText(context).apply { isSingleLine = true }
        val chips = LinearLayout(context)
        val emptyState = TextView(context)
        val results = TableLayout(context)
        val root = TableLayout(context).apply { listOf(searchIcon, searchText, chips, emptyState, results).forEach { addView(it) } }
    }

    /**
     * binding is set before setupResources runs, so subclasses can already use the views there.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = Binding(activity).run {
        binding = this
        setHasOptionsMenu(true)
        setupResources()
        searchText.setOnEditorActionListener { _, _, _ ->
            emptyState.visibility = View.GONE
            results.removeAllViews()
            // A clicked result row is removed and rebuilt as a removable chip; search already
            // leaves out attendees whose fields match a selected one.
            viewModel?.search(searchText.text.toString())?.forEach { attendee ->
                results.addView(attendeeView(attendee) { results.removeView(it); addAttendeeToView(attendee, true) })
            }
            true
        }
        // The list is copied because addAttendeeToView works on the same selected list.
        viewModel?.selectedAttendees?.toList()?.forEach { addAttendeeToView(it, true) }
        root
    }

    open fun setupResources() {}

    fun setDefaultEmptyStateText(text: String) {
        emptyStateTexts["emptyStateDefault"] = text
    }

    /**
     * Returns null without a binding; an unknown page key sets the label text to null.
     */
    fun showEmptyStatePage(page: String) = binding?.run {
        emptyState.text = emptyStateTexts[page]
        emptyState.visibility = View.VISIBLE
    }

    open fun addAttendeeToView(attendee: Attendee?, isSourceInstanceRemovable: Boolean) {
        val selected = viewModel?.selectedAttendees
        if (attendee == null || selected == null) return
        // The membership check stops chips rebuilt for already-selected attendees from adding
        // duplicates.
        if (attendee !in selected) selected.add(attendee)
        binding?.chips?.addView(attendeeView(attendee) { if (isSourceInstanceRemovable) removeAttendeeFromView(it) })
    }

    private fun attendeeView(attendee: Attendee, onClick: (View) -> Unit) = TextView(activity).apply {
        text = attendee.name
        tag = attendee
        setOnClickListener(onClick)
    }

    /**
     * The chip's tag is the Attendee set in attendeeView, which is how the matching list entry is
     * found.
     */
    open fun removeAttendeeFromView(attendeeChip: View) {
        viewModel?.selectedAttendees?.remove(attendeeChip.tag)
        binding?.chips?.removeView(attendeeChip)
    }
}

class AttendeePickerActivity : Activity() {
    /**
     * Lazy because the intent is not available when the activity is constructed; a missing extra
     * gives an empty list.
     */
    val viewModel by lazy { AttendeePickerViewModel(intent.getSerializableExtra("attendees") as ArrayList<Attendee>? ?: arrayListOf()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds the fragment only on first creation, since after recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) fragmentManager.beginTransaction().add(android.R.id.content, MessageRecepientPickerFragment()).commit()
    }

    companion object {
        fun buildAttendeePickerIntent(context: Context, type: AttendeePickerViewModel.Type, excludedOids: Array<String>, attendees: ArrayList<Attendee>) =
            Intent(context, AttendeePickerActivity::class.java).putExtra("attendees", attendees)
    }
}
