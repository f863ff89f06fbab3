/*
 * Looks up a channel in a main-thread coroutine and opens a ConversationActivity with the returned
 * extras, starting nothing when the lookup returns null. ConversationActivity shows the
 * "messaging_channel" extra as its title.
 */
package com.pelnenix.bearing.client.eventguide.messaging

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.pelnenix.bearing.client.eventguide.messaging.util.MessagingHelper
import kotlinx.coroutines.*

class SendMessageAction {
    private var job: Job? = null

    // Each call replaces job, so cancel only stops the most recent lookup.
    fun startMessage(activity: Activity?, vararg messagingIds: String) {
        job = MainScope().launch {
            MessagingHelper.processChannel(messagingIds.toList())?.let { activity?.startActivity(Intent(activity, ConversationActivity::class.java).putExtras(it)) }
        }
    }

    fun cancel() {
        job?.cancel()
    }
}

class ConversationActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("messaging_channel")
    }
}
