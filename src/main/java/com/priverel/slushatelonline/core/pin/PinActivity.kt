/*
 * Drives a four-digit PIN keypad that either checks a stored PIN or sets a new one. onCreate picks
 * the mode and wires the keys, and each digit goes through onDigit into entered. On the fourth
 * digit, checking locks input and verify runs after a short delay. verify either checks the PIN
 * with PinManager or collects a first entry and a matching repeat before saving it. Failures go
 * through showError and success goes through onDone, while renderStep and renderDots redraw the
 * texts and dots from settingMode, firstPin and entered.
 */
package com.priverel.slushatelonline.core.pin

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.priverel.slushatelonline.core.R
import com.priverel.slushatelonline.core.data.PinManager
import com.priverel.slushatelonline.core.ui.SystemBars

/**
 * Экран ПИН-кода.
 *
 * Если ПИН задан и не запрошена установка -- проверяем введённый ПИН.
 * Иначе -- режим установки: ПИН вводится дважды, затем сохраняется.
 */
class PinActivity : AppCompatActivity() {

    /**
     * Digits typed so far; never longer than PIN_LENGTH because onDigit refuses extra input.
     */
    private val entered = StringBuilder()
    private lateinit var dots: List<ImageView>
    private lateinit var pinError: TextView
    // true, когда устанавливаем ПИН, а не проверяем уже заданный.
    private var settingMode = false
    private var firstPin: String? = null   // режим установки: сначала вводим, потом повтор
    private var checking = false           // блок ввода на время проверки/анимации ошибки

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin)
        val root = findViewById<View>(android.R.id.content)
        SystemBars.apply(this, root)

        dots = listOf(
            findViewById(R.id.dot1), findViewById(R.id.dot2),
            findViewById(R.id.dot3), findViewById(R.id.dot4)
        )
        pinError = findViewById(R.id.pinError)

        // Setup is forced when no PIN is stored, so a caller asking only for a check still gets
        // the setup flow when no PIN exists.
        settingMode = intent.getBooleanExtra(EXTRA_SETTING, false) || !PinManager.isSet(this)
        renderStep()

        // Клавиатура
        val keyIds = listOf(
            R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4,
            R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9
        )
        for (id in keyIds) {
            // The digit is the key's id offset from R.id.key0, so key0 yields "0".
            findViewById<Button>(id).setOnClickListener { onDigit((id - R.id.key0).toString()) }
        }
        findViewById<ImageButton>(R.id.keyBackspace).setOnClickListener { onBackspace() }

        // Вторичная кнопка (видна только при проверке ПИНа).
        findViewById<View>(R.id.pinSecondary).setOnClickListener { onSecondary() }
    }

    private fun onDigit(d: String) {
        // Taps are ignored while a check is pending or the entry is already full.
        if (checking || entered.length >= PIN_LENGTH) return
        entered.append(d)
        renderDots()
        pinError.text = ""
        if (entered.length == PIN_LENGTH) {
            // Set before the delayed verify so that taps during the 180 ms pause cannot change the
            // entry; typed captures its value at this moment.
            checking = true
            val typed = entered.toString()
            // Маленькая пауза чтобы 4-я точка успела отрисоваться до перехода/сброса.
            Handler(Looper.getMainLooper()).postDelayed({ verify(typed) }, 180)
        }
    }

    private fun onBackspace() {
        if (checking || entered.isEmpty()) return
        entered.deleteCharAt(entered.length - 1)
        renderDots()
        pinError.text = ""
    }

    private fun verify(typed: String) {
        if (!settingMode) {
            // Проверка уже заданного ПИНа (войти).
            if (PinManager.check(this, typed)) {
                onDone(unlocked = true)
            } else {
                showError(getString(R.string.pin_wrong))
            }
            return
        }
        // Установка: сначала ввели, потом повторили.
        val first = firstPin
        // First setup entry: remember it, reopen input, clear the digits and switch the subtitle
        // to the confirmation prompt.
        if (first == null) {
            firstPin = typed
            checking = false
            entered.clear()
            renderStep()
            return
        }
        if (first == typed) {
            PinManager.set(this, typed)
            Toast.makeText(this, R.string.pin_saved, Toast.LENGTH_SHORT).show()
            onDone(unlocked = true)
        } else {
            // On a mismatch firstPin is kept, so the next four digits are compared against the
            // same first entry instead of restarting setup.
            showError(getString(R.string.pin_mismatch))
        }
    }

    /**
     * Input is cleared and unlocked at once, but the dots stay filled and tinted red until the
     * delayed callback removes the tint and redraws them empty after 450 ms.
     */
    private fun showError(msg: String) {
        checking = false
        entered.clear()
        pinError.text = msg
        // Короткая красная вспышка точек.
        for (dot in dots) dot.setColorFilter(Color.parseColor("#D32F2F"))
        Handler(Looper.getMainLooper()).postDelayed({
            for (dot in dots) dot.clearColorFilter()
            renderDots()
        }, 450)
    }

    private fun renderStep() {
        val title = findViewById<TextView>(R.id.pinTitle)
        val subtitle = findViewById<TextView>(R.id.pinSubtitle)
        val secondary = findViewById<View>(R.id.pinSecondary)
        when {
            settingMode && firstPin == null -> {
                title.text = getString(R.string.pin_set_title)
                subtitle.text = getString(R.string.pin_set_subtitle)
                secondary.visibility = View.GONE
            }
            settingMode -> {
                title.text = getString(R.string.pin_set_title)
                subtitle.text = getString(R.string.pin_confirm_subtitle)
                secondary.visibility = View.GONE
            }
            else -> {
                title.text = getString(R.string.pin_enter_title)
                subtitle.text = getString(R.string.pin_enter_subtitle)
                secondary.visibility = View.VISIBLE
            }
        }
        renderDots()
    }

    /**
     * Fills the first entered.length dots, e.g. after two digits dots 1 and 2 are filled and dots
     * 3 and 4 are empty.
     */
    private fun renderDots() {
        dots.forEachIndexed { i, dot ->
            dot.setImageResource(
                if (i < entered.length) R.drawable.pin_dot_filled else R.drawable.pin_dot_empty
            )
        }
    }

    /**
     * Вторичная кнопка: в режиме установки запоминает отказ от ПИНа и открывает следующий
     * экран (если задан); при проверке ПИНа только закрывает этот, без входа.
     */
    private fun onSecondary() {
        if (settingMode) {
            PinManager.markOfferDeclined(this)
        }
        // The follow-up class is opened only in setting mode; during a check the screen just
        // closes without unlocking.
        val next = if (settingMode) intent.getStringExtra(EXTRA_NEXT_CLASS) else null
        if (next != null) {
            try {
                startActivity(
                    Intent().setClassName(this, next)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
            } catch (e: Exception) { }
        }
        finish()
    }

    /**
     * After setup with next "X", the target is NameActivity, and "X" is forwarded as its
     * EXTRA_NEXT so the name screen then opens X. On a plain check the target is next itself. With
     * no target, or if startActivity throws, it falls back to RESULT_OK carrying EXTRA_UNLOCKED.
     */
    private fun onDone(unlocked: Boolean) {
        val next = intent.getStringExtra(EXTRA_NEXT_CLASS)
        // Только что установивший ПИН -- идёт на экран имени.
        // Обычный вход -- сразу в next, без имени.
        val target = if (settingMode && unlocked) NameActivity::class.java.name else next
        if (unlocked && target != null) {
            try {
                val i = Intent().setClassName(this, target)
                // Only the hop to the name screen gets the new-task and clear-task flags and the
                // forwarded class.
                if (target == NameActivity::class.java.name) {
                    i.putExtra(NameActivity.EXTRA_NEXT, next)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
                startActivity(i)
                finish()
                return
            } catch (e: Exception) { /* дальше -- setResult */ }
        }
        setResult(RESULT_OK, Intent().putExtra(EXTRA_UNLOCKED, unlocked))
        finish()
    }

    companion object {
        private const val EXTRA_SETTING = "setting"
        private const val EXTRA_NEXT_CLASS = "next_class"
        private const val EXTRA_UNLOCKED = "unlocked"
        /**
         * Equals the number of dot views wired in onCreate.
         */
        private const val PIN_LENGTH = 4

        /**
         * setting requests setup even when a PIN already exists; nextClass is stored only when it
         * is non-null.
         */
        fun start(context: android.content.Context, setting: Boolean, nextClass: String?) {
            val i = Intent(context, PinActivity::class.java).putExtra(EXTRA_SETTING, setting)
            if (nextClass != null) i.putExtra(EXTRA_NEXT_CLASS, nextClass)
            context.startActivity(i)
        }
    }
}
