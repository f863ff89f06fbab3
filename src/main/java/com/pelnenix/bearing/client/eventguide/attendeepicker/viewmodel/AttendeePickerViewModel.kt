/*
 * Holds the picker's selected attendees and searches stored Attendee objects by case-insensitive
 * name, leaving out any whose fields equal a selected attendee's.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel

import com.pelnenix.bearing.client.model.*

class AttendeePickerViewModel(val selectedAttendees: ArrayList<Attendee>) {
    enum class Type { MESSAGE }

    val attendeeMessagingIds get() = selectedAttendees.map { it.messagingId }

    fun search(name: String) = SyncObject.findAll(Attendee::class.java)
        .filter { attendee -> attendee.name.contains(name, true) && selectedAttendees.none { it.fields == attendee.fields } }
}
