/*
 * Keeps saved objects in one in-memory list shared by every subclass, queried by runtime type or
 * by a string field. Attendee records messagingId under "messaging_id", so findFirstByField can
 * look attendees up by it.
 */
package com.pelnenix.bearing.client.model

import java.io.Serializable

open class SyncObject(vararg fields: Pair<String, String>) : Serializable {
    val fields = hashMapOf(*fields)

    fun save() = store.add(this)

    companion object {
        private val store = mutableListOf<SyncObject>()

        fun <T : SyncObject> findAll(type: Class<T>) = store.filterIsInstance(type)

        fun <T : SyncObject> findFirstByField(type: Class<T>, field: String, value: String) = findAll(type).firstOrNull { it.fields[field] == value }
    }
}

class Attendee(val name: String, val messagingId: String) : SyncObject("messaging_id" to messagingId)

/** Stand-in for sign-in: the signed-in user. */
class User(val oid: String) {
    companion object {
        fun getInstance() = User("me")
    }
}
