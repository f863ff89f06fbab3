/*
 * Adds a "Next" text action to the navigation bar of the attendee picker that opens a message to
 * the selected attendees. onCreateOptionsMenu builds that action view and sets its starting state.
 * Each attendee chip added or removed then recomputes the enabled state from the view model's
 * selection count. One SendMessageAction instance starts the message on click and is cancelled
 * when the view is destroyed.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.view

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.messaging.SendMessageAction
import com.pelnenix.bearing.client.model.Attendee
import com.pelnenix.bearing.client.util.ActionBarMenuItemStyler

import kotlinx.coroutines.ExperimentalCoroutinesApi

/**
 * Attendee picker used to choose message recipients. Adds a styled "Next" action to the
 * navigation bar that starts a message with the selected attendees.
 */
@ExperimentalCoroutinesApi
class MessageRecepientPickerFragment : AttendeePickerFragment() {

    /**
     * Null until onCreateOptionsMenu runs, and stays null if the fragment was detached then; every
     * later update uses safe calls, so none of them has any effect in that case.
     */
    private var nextMenuActionView: TextView? = null
    val sendMessage = SendMessageAction()

    fun setNextButtonEnabled() {
        // A missing view model or selection counts as zero, so the action is disabled and grey,
        // and one or more attendees enables it with the nav bar colour.
        val count = viewModel?.selectedAttendees?.size ?: 0
        if (count >= 1) {
            nextMenuActionView?.isEnabled = true
            nextMenuActionView?.setTextColor(resources.getColor(R.color.nav_bar_text))
        } else {
            nextMenuActionView?.isEnabled = false
            nextMenuActionView?.setTextColor(resources.getColor(R.color.cc_medium_grey))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val nextItem = menu.add(Menu.CATEGORY_CONTAINER, R.id.action_next, 0, R.string.universal_next)
        nextMenuActionView = buildNextMenuActionView()
        // Runs before the view is attached to the item, so attendees that were already selected
        // enable the action from the start.
        setNextButtonEnabled()
        nextMenuActionView?.text = getString(R.string.universal_next)

        nextItem?.actionView = nextMenuActionView
        nextItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun setupResources() {
        activity?.title = getString(R.string.my_messages_new_message_title)

        setDefaultEmptyStateText(getString(R.string.messaging_select_recipients_help))
        showEmptyStatePage("emptyStateDefault")

        binding?.searchIcon?.visibility = View.GONE
        binding?.searchText?.visibility = View.VISIBLE

    }

    fun buildNextMenuActionView(): TextView? {
        // Without an attached activity no view is built and the menu item keeps its plain title.
        if (activity != null && isAdded()) {
            return ActionBarMenuItemStyler.getStyledTextActionView(activity, resources.getColor(R.color.cc_medium_grey), android.R.color.transparent, android.R.color.transparent, View.OnClickListener {
                // The messaging ids are spread into the vararg call, and a null list makes a click
                // do nothing.
                viewModel?.attendeeMessagingIds?.let {
                    sendMessage.startMessage(activity, *it.toTypedArray())
                }
            })
        }
        return null
    }

    override fun addAttendeeToView(attendee: Attendee?, isSourceInstanceRemovable: Boolean) {
        super.addAttendeeToView(attendee, isSourceInstanceRemovable)
        setNextButtonEnabled()
    }

    override fun removeAttendeeFromView(attendeeChip: View) {
        super.removeAttendeeFromView(attendeeChip)
        setNextButtonEnabled()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels after the base teardown so any message start still pending stops with the view.
        sendMessage.cancel()
    }

}
