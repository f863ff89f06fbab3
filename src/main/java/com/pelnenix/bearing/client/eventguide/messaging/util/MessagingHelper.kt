/*
 * Holds the messaging steps used around attendee chats. processChannel picks the direct channel
 * with a receiver on the IO dispatcher, from stored subscriptions when offline or from the
 * messaging API when online. It then packs the channel name, all receiver ids and two block flags
 * into a Bundle. openGroupMessagePicker opens the attendee picker in message mode with the
 * attendee for the first id preselected. hasExchangedMessages checks the stored channels only and
 * makes no network request.
 */
package com.pelnenix.bearing.client.eventguide.messaging.util

import android.app.Activity
import android.os.Bundle

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventguide.attendeepicker.view.AttendeePickerActivity
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingApiFactory
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingSubscriptions
import com.pelnenix.bearing.client.model.Attendee
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.net.NetworkAvailabilityCheck

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.withContext

object MessagingHelper {
    /**
     * Offline, looks up the single stored direct channel with the first receiver; online,
     * requests the channel between the first receiver and the current user from the messaging API.
     */
    @ExperimentalCoroutinesApi
    @JvmStatic
    suspend fun processChannel(messageReceiverOids: List<String>): Bundle? {
        return withContext(Dispatchers.IO) {
            // Only the first receiver id picks the channel in either branch, and an empty list
            // throws from first().
            val channel = if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
                val channels = MessagingSubscriptions().readChannels()
                // singleOrNull yields null when zero or several stored direct channels hold the
                // receiver, so an ambiguous match gives no bundle.
                channels.values.filter { channel ->
                    channel.users.any { user ->
                        user.oid == messageReceiverOids.first()
                    } && channel.users.size == 2
                }.singleOrNull()
            } else {
                val api = MessagingApiFactory.createMessagingAPI()
                // Asks for the channel between the first receiver and the current user, whatever
                // other ids were given.
                api.requestChannel(arrayListOf(messageReceiverOids.first(), User.getInstance().oid))
            }
            // A channel that was not found gives a null result instead of a bundle.
            channel?.setupChannelBundle(messageReceiverOids)
        }
    }

    private fun MessagingChannel.setupChannelBundle(messageReceiverOids: List<String>): Bundle {
        // blocked comes from isBlockedBy with the receiver's id, and blocking comes from it with
        // the current user's id.
        val blocked = this.isBlockedBy(messageReceiverOids[0])
        val blocking = this.isBlockedBy(User.getInstance().oid)
        return Bundle().apply {
            putString("messaging_channel", name)
            // Every receiver id is stored here, even though only the first one picked the channel.
            putStringArray("messaging_users", messageReceiverOids.toTypedArray())
            putBoolean("messaging_blocked", blocked)
            putBoolean("messaging_blocking", blocking)
        }
    }

    @ExperimentalCoroutinesApi
    @JvmStatic
    fun openGroupMessagePicker(activity: Activity, vararg messageReceiverOids: String) {
        val attendees: ArrayList<Attendee> = arrayListOf()
        // With no ids the picker opens with an empty preselection.
        if (messageReceiverOids.isNotEmpty()) {
            // The match is made on the "messaging_id" field, and an unknown id also leaves the
            // preselection empty.
            val attendee = SyncObject.findFirstByField(Attendee::class.java, "messaging_id", messageReceiverOids.first())
            if (attendee != null) {
                attendees.add(attendee)
            }
        }

        // Builds the intent from the application context, in MESSAGE mode, with an empty array and
        // the preselected attendees.
        activity.startActivity(
            AttendeePickerActivity.buildAttendeePickerIntent(
                ApplicationDelegate.getContext(),
                AttendeePickerViewModel.Type.MESSAGE,
                arrayOf(),
                attendees))
        // Applies the slide animation right after startActivity so it applies to this transition.
        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
    }

    @JvmStatic
    fun hasExchangedMessages(messageReceiverOid: String): Boolean {
        val channels = MessagingSubscriptions().readChannels()
        // Uses the same two-user filter as offline processChannel, but any returns true even when
        // several stored channels match.
        return channels.values.any { channel ->
            channel.users.any { user ->
                user.oid == messageReceiverOid
            } && channel.users.size == 2
        }
    }

}
