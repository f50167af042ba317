package com.priverel.slushatelonline.core

import com.priverel.listener.AppTest
import com.priverel.slushatelonline.core.call.CallSession
import com.priverel.slushatelonline.core.data.CallHistory
import com.priverel.slushatelonline.core.data.CallRecord
import com.priverel.slushatelonline.core.data.Favorites
import com.priverel.slushatelonline.core.data.MinutesShop
import com.priverel.slushatelonline.core.model.CallState
import com.priverel.slushatelonline.core.model.User
import com.priverel.slushatelonline.core.model.UserRole
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The core library as the client app uses it, against the stand-in. */
class ClientSessionTest : AppTest() {

    private fun registered(email: String, name: String, role: UserRole): CallSession = client().also {
        // The welcome-grant test reads the credited seconds back from CallHistory through this
        // same context.
        it.setGrantContext(app)
        signIn(it, email)
        it.connectAndRegister(name, role)
        // myId is set once the server's Registered message, which carries the account id, has
        // arrived.
        assertTrue(host.until { it.myId.value != null })
    }

    @Test
    fun unansweredInviteEndsAsMissed() {
        val listener = registered("quiet@example.org", "Анна", UserRole.LISTENER)
        val client = registered("impatient@example.org", "Мария", UserRole.CLIENT)
        assertTrue(host.until { client.listeners.value.any { it.id == listener.myId.value } })
        client.inviteListener(client.listeners.value.first { it.id == listener.myId.value }, User(client.myId.value!!, "Мария", UserRole.CLIENT))
        assertTrue(host.until { listener.currentCall.value?.state == CallState.RINGING })
        assertTrue(host.until(40_000) { client.callEvents.replayCache.contains(CallSession.CallEvent.Finished(CallState.MISSED)) })
        assertTrue(host.until { client.currentCall.value == null })
    }

    @Test
    fun purchasesAddUp() {
        val client = registered("buyer@example.org", "Мария", UserRole.CLIENT)
        val events = Collections.synchronizedList(ArrayList<CallSession.BalanceEvent>())
        val job = CoroutineScope(Dispatchers.Default).launch { client.balanceEvents.collect { events.add(it) } }
        // Gives the collector time to subscribe before the purchases are sent.
        host.run(200)
        client.purchaseMinutes("p30", 30, 749)
        client.purchaseMinutes("p60", 60, 1439)
        assertTrue(host.until { events.size == 2 })
        // Each answer is emitted from its own coroutine, so the two may arrive in either order.
        assertTrue(events.contains(CallSession.BalanceEvent.PurchaseDone(90, 2188)))
        job.cancel()
    }

    @Test
    fun welcomeGrantIsCreditedOnceAndAcknowledged() {
        val client = registered("welcome@example.org", "Мария", UserRole.CLIENT)
        assertTrue(host.until { CallHistory.secondsLeft(app) == 600L })
        host.run(300)
        // The second Register adds no grant, because the account is already marked as welcomed. A
        // grant that has not been acknowledged is sent again with the same id, and the balance
        // must stay 600 either way.
        client.connectAndRegister("Мария", UserRole.CLIENT)
        host.run(1000)
        assertEquals(600L, CallHistory.secondsLeft(app))
    }

    @Test
    fun favoritesToggleAndRemove() {
        assertTrue(Favorites.toggle(app, "u1", "Анна|Петровна"))
        assertTrue(Favorites.toggle(app, "u2", "Ольга"))
        // Newest favorites come first, and a '|' in a name is read back as '/'.
        assertEquals(listOf(Favorites.Fav("u2", "Ольга"), Favorites.Fav("u1", "Анна/Петровна")), Favorites.all(app))
        // Toggling an existing favorite removes it and returns false.
        assertFalse(Favorites.toggle(app, "u2", "Ольга"))
        assertFalse(Favorites.isFavorite(app, "u2"))
        Favorites.remove(app, "u1")
        assertTrue(Favorites.all(app).isEmpty())
    }

    @Test
    fun callHistoryKeepsRecordsAndMinutes() {
        CallHistory.addRecord(app, CallRecord("Анна", 1_000L, 60, CallRecord.Outcome.COMPLETED))
        CallHistory.addRecord(app, CallRecord("Ольга\nБ", 2_000L, 5, CallRecord.from(CallState.DECLINED)))
        // Records are listed newest first, and a line break in a name comes back as a space.
        assertEquals(listOf(CallRecord("Ольга Б", 2_000L, 5, CallRecord.Outcome.DECLINED), CallRecord("Анна", 1_000L, 60, CallRecord.Outcome.COMPLETED)), CallHistory.records(app))
        repeat(100) { CallHistory.addRecord(app, CallRecord("x", it.toLong(), 1, CallRecord.Outcome.MISSED)) }
        // 102 records were added, but only 100 are kept.
        assertEquals(100, CallHistory.records(app).size)

        assertEquals(30, MinutesShop.purchase(app, MinutesShop.packs.first()))
        assertEquals(32, CallHistory.addMinutes(app, 2))
        // Spending 40 from a balance of 32 leaves 0, not a negative balance.
        assertEquals(0, CallHistory.spendMinutes(app, 40))
        // minutesTalked counts the whole 40 spent, although only 32 were available.
        assertEquals(40, CallHistory.minutesTalked(app))
        CallHistory.addSeconds(app, 45)
        assertEquals(45L, CallHistory.secondsLeft(app))
        // The 100 kept records are the newest "x" ones, so both earlier records, including the one
        // started at 1 000, have been dropped.
        assertNull(CallHistory.records(app).firstOrNull { it.startedAt == 1_000L })
    }
}
