/*
 * Robolectric tests for the attendee picker and for channel lookup, seeding the shared SyncObject
 * store and, in one test, a local HTTP stub on port 8089. Store contents persist in the companion
 * object, so tests use distinct names and ids.
 */
package com.pelnenix.bearing.client.eventguide.messaging.util

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.attendeepicker.view.*
import com.pelnenix.bearing.client.eventguide.messaging.api.MessagingChannel
import com.pelnenix.bearing.client.model.Attendee
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    /**
     * Opens a first picker only to call openGroupMessagePicker, then builds a second picker from
     * the intent that call started.
     */
    private fun picker(messagingId: String) = Robolectric.setupActivity(AttendeePickerActivity::class.java).let {
        MessagingHelper.openGroupMessagePicker(it, messagingId)
        Robolectric.buildActivity(AttendeePickerActivity::class.java, shadowOf(it).nextStartedActivity).setup()
    }

    /**
     * Checks that the next action view's enabled state and text colour agree with enabled, and
     * returns the view so callers can click it.
     */
    private fun assertNext(picker: AttendeePickerActivity, enabled: Boolean) = (shadowOf(picker).optionsMenu.findItem(R.id.action_next).actionView as android.widget.TextView).also {
        assertEquals(enabled, it.isEnabled)
        assertEquals(picker.getColor(if (enabled) R.color.nav_bar_text else R.color.cc_medium_grey), it.currentTextColor)
    }

    @Test
    fun picksRecipients() {
        Attendee("Ann", "m-ann").save()
        Attendee("Joanna", "m-joanna").save()
        val picker = picker("").get()
        val binding = (picker.fragmentManager.fragments[0] as AttendeePickerFragment).binding!!
        assertEquals("New Message" to picker.getString(R.string.messaging_select_recipients_help), picker.title to binding.emptyState.text)
        assertNext(picker, false)
        // "ann" matches both Ann and Joanna, since search is a case-insensitive substring match.
        binding.searchText.apply { setText("ann") }.onEditorAction(0)
        // Clicking the first row twice selects both, because each click removes that row and the
        // next one moves up.
        repeat(2) { binding.results.getChildAt(0).performClick() }
        assertNext(picker, true)
        // Each click removes the first chip, so two clicks leave none selected.
        repeat(2) { binding.chips.getChildAt(0).performClick() }
        assertNext(picker, false)
    }

    @Test
    fun startsMessageUnlessViewIsLeft() {
        Attendee("Cy", "m-cy").save()
        val server = com.pelnenix.bearing.stubs.startMessagingServerStub(8089)
        val left = picker("m-cy")
        assertNext(left.get(), true).performClick()
        // The first picker is destroyed right after its next click; the final assertNull expects
        // no further conversation start.
        left.destroy()
        val picker = picker("m-cy").get()
        assertNext(picker, true).performClick()
        // Idles the main looper for about 3 seconds (150 × 20 ms) so the stubbed request can
        // finish.
        repeat(150) { shadowOf(picker.mainLooper).idle(); Thread.sleep(20) }
        server.stop(0)
        // The stub names a channel by joining its users, so "m-cy-me" means the request sent users
        // m-cy and me.
        assertEquals("m-cy-me", Robolectric.buildActivity(com.pelnenix.bearing.client.eventguide.messaging.ConversationActivity::class.java, shadowOf(picker).nextStartedActivity).setup().get().title)
        assertNull(shadowOf(picker).nextStartedActivity)
    }

    @Test
    fun findsStoredChannelOffline() = kotlinx.coroutines.runBlocking {
        // Clearing the active network makes isNetworkAvailable false, so lookup must rely on
        // stored channels.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        MessagingChannel(JSONObject("""{"name":"d","users":["m-dee","me"],"blocked_by":["m-dee"]}""")).save()
        MessagingChannel(JSONObject("""{"name":"g","users":["m-dee","me","m-eve"]}""")).save()
        val bundle = MessagingHelper.processChannel(listOf("m-dee", "m-eve"))!!
        // Channel "d" lists m-dee in blocked_by, and the test expects blocked true and blocking
        // false.
        assertEquals(listOf("d", true, false), bundle.run { listOf(getString("messaging_channel"), getBoolean("messaging_blocked"), getBoolean("messaging_blocking")) })
        // A user with no stored channel is expected to give null.
        assertNull(MessagingHelper.processChannel(listOf("m-fay")))
    }

    @Test
    fun tellsWhetherMessagesWereExchanged() {
        MessagingChannel(JSONObject("""{"name":"j","users":["m-jo","me"]}""")).save()
        MessagingChannel(JSONObject("""{"name":"k","users":["m-kim","m-jo","me"]}""")).save()
        // The test expects m-jo, who shares the two-user channel j, to count, and m-kim, who
        // appears only in the three-user channel k, not to.
        assertTrue(MessagingHelper.hasExchangedMessages("m-jo"))
        assertFalse(MessagingHelper.hasExchangedMessages("m-kim"))
    }
}
