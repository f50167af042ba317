package com.priverel.listener

import android.view.View
import com.priverel.slushatelonline.core.auth.AuthManager
import com.priverel.slushatelonline.core.data.PinManager
import com.priverel.slushatelonline.core.model.UserRole
import com.priverel.slushatelonline.core.pin.NameActivity
import com.priverel.slushatelonline.core.pin.PinActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTest() {

    private fun enterPin(pin: String) {
        // Each digit taps the key view of that name, so "2468" taps key2, key4, key6 and key8; the
        // 300 ms run lets the PIN screen handle the last digit.
        pin.forEach { host.tap("key$it") }
        host.run(300)
    }

    @Test
    fun signsInFromTheStartThroughPinAndName() {
        host.start()
        assertTrue(host.top is MainActivity)
        host.type("emailInput", "olga@example.org")
        host.tap("primaryButton")
        assertTrue(host.until { host.view<View>("codeLayout")!!.visibility == View.VISIBLE })
        assertEquals(str(R.string.login_code_sent, "olga@example.org"), text("codeSentText"))
        assertEquals(str(R.string.login_verify_button), text("primaryButton"))

        host.type("codeInput", mailedCode("olga@example.org"))
        host.tap("primaryButton")
        assertTrue(host.until { host.top is PinActivity })
        // Before a name is entered, the user's name is the local part of the email address.
        assertEquals("olga", AuthManager.currentUser?.name)
        // The same PIN is entered twice: once to set it and once to confirm it.
        enterPin("2468")
        enterPin("2468")
        assertTrue(host.until { host.top is NameActivity })
        assertTrue(PinManager.check(app, "2468"))
        host.type("nameInput", "Ольга")
        host.tap("nameContinueButton")
        assertTrue(host.until { host.top is HomeActivity })
        assertEquals(str(R.string.greeting, "Ольга"), text("greetingText"))
        assertEquals(UserRole.LISTENER, AuthManager.currentUser?.role)
    }

    @Test
    fun signsInWhenTheServerAsksForProofOfWork() {
        // The server is a single object for the whole JVM, so the difficulty is reset in finally
        // even if the test fails.
        server.powDifficulty = 10
        try {
            host.start()
            host.type("emailInput", "pow@example.org")
            host.tap("primaryButton")
            assertTrue(host.until { host.view<View>("codeLayout")!!.visibility == View.VISIBLE })
            host.type("codeInput", mailedCode("pow@example.org"))
            host.tap("primaryButton")
            assertTrue(host.until { host.top is PinActivity })
        } finally {
            server.powDifficulty = 0
        }
    }

    @Test
    fun restoredSessionWithPinOpensHomeOnlyAfterTheRightPin() {
        // A real token plus a stored PIN makes the app start on the PIN lock instead of Home.
        AuthManager.saveSession(app, signIn(client(), "pin@example.org"), "pin@example.org", "Пётр", UserRole.LISTENER)
        PinManager.set(app, "1357")
        host.start()
        assertTrue(host.until { host.top is PinActivity })
        // A wrong PIN shows the error and keeps the lock open.
        enterPin("1111")
        assertEquals(str(com.priverel.slushatelonline.core.R.string.pin_wrong), text("pinError"))
        assertTrue(host.top is PinActivity)
        enterPin("1357")
        assertTrue(host.until { host.top is HomeActivity })
    }

    @Test
    fun pinScreenLeadsBackToTheEmailForm() {
        // A literal token is enough here, because the test only goes from the PIN lock back to the
        // email form.
        AuthManager.saveSession(app, "token", "back@example.org", "Пётр", UserRole.LISTENER)
        PinManager.set(app, "1357")
        host.start()
        assertTrue(host.until { host.top is PinActivity })
        host.tap("pinSecondary")
        assertTrue(host.until { host.top is MainActivity })
        assertEquals(View.VISIBLE, host.view<View>("emailLayout")!!.visibility)
        // Started with a next screen, the lock screen's "use e-mail" still opens nothing behind the PIN.
        PinActivity.start(host.top!!, false, HomeActivity::class.java.name)
        assertTrue(host.until { host.top is PinActivity })
        host.tap("pinSecondary")
        assertTrue(host.until { host.top is MainActivity })
    }

    @Test
    fun emptyEmailAndWrongCodeShowTheError() {
        host.start()
        // With no email typed, the error shows and the code form stays hidden.
        host.tap("primaryButton")
        assertEquals(View.VISIBLE, host.view<View>("errorText")!!.visibility)
        assertEquals(View.GONE, host.view<View>("codeLayout")!!.visibility)

        host.type("emailInput", "wrong@example.org")
        host.tap("primaryButton")
        assertTrue(host.until { host.view<View>("codeLayout")!!.visibility == View.VISIBLE })
        // mailedCode also removes the real code from the mailbox. The typed code is 000000, or
        // 999999 if 000000 was the real one, so it is always wrong.
        host.type("codeInput", "000000".takeIf { it != mailedCode("wrong@example.org") } ?: "999999")
        host.tap("primaryButton")
        assertTrue(host.until { host.view<View>("errorText")!!.visibility == View.VISIBLE })
        assertEquals("Неверный или просроченный код", text("errorText"))
        assertTrue(host.top is MainActivity)
    }

    @Test
    fun repeatedCodeRequestKeepsTheButtonOffForTheServersWait() {
        host.start()
        host.type("emailInput", "again@example.org")
        host.tap("primaryButton")
        assertTrue(host.until { host.view<View>("codeLayout")!!.visibility == View.VISIBLE })
        // Going back and asking again for the same address makes the server refuse with a wait.
        // The error is shown, the primary button stays disabled and the email form stays visible.
        host.tap("changeEmailButton")
        host.type("emailInput", "again@example.org")
        host.tap("primaryButton")
        assertTrue(host.until { host.view<View>("errorText")!!.visibility == View.VISIBLE })
        assertTrue(text("errorText"), text("errorText").startsWith("Код уже отправлен"))
        assertFalse(host.view<View>("primaryButton")!!.isEnabled)
        assertEquals(View.VISIBLE, host.view<View>("emailLayout")!!.visibility)
    }
}
