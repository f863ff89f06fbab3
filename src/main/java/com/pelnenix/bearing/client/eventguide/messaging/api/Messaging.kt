/*
 * Parses channel JSON into stored MessagingChannel objects and asks the messaging server for new
 * channels. requestChannel posts the users to the configured server's /channel path and returns
 * null on any status but 200. On 200 it parses and saves the reply, so readChannels, which keys
 * stored channels by name, can find it later.
 */
package com.pelnenix.bearing.client.eventguide.messaging.api

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.model.*
import java.net.*
import org.json.*

class MessagingChannel(json: JSONObject) : SyncObject() {
    val name = json.getString("name")
    val users = strings(json, "users").map(::User)
    private val blockedBy = strings(json, "blocked_by")

    fun isBlockedBy(oid: String) = oid in blockedBy
}

/**
 * A missing array gives an empty list, so "blocked_by" may be left out.
 */
private fun strings(json: JSONObject, key: String) = json.optJSONArray(key).let { a -> List(a?.length() ?: 0) { a.getString(it) } }

class MessagingSubscriptions {
    fun readChannels() = SyncObject.findAll(MessagingChannel::class.java).associateBy { it.name }
}

class MessagingAPI {
    fun requestChannel(users: ArrayList<String>) = (URL(ApplicationDelegate.getContext().getString(R.string.messaging_server) + "/channel").openConnection() as HttpURLConnection).run {
        doOutput = true
        outputStream.write(JSONObject().put("users", JSONArray(users)).toString().toByteArray())
        if (responseCode != 200) null else MessagingChannel(JSONObject(inputStream.reader().readText())).apply { save() }
    }
}

object MessagingApiFactory {
    fun createMessagingAPI() = MessagingAPI()
}
