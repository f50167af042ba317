/*
 * Collects a display name and then hands off to a follow-up screen. The button handler trims the
 * input and shows the error label when the text is empty. Otherwise it stores the name through
 * ProfileManager and calls openNext, which reads the class name that start passed in EXTRA_NEXT.
 */
package com.priverel.slushatelonline.core.pin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.priverel.slushatelonline.core.R
import com.priverel.slushatelonline.core.data.ProfileManager
import com.priverel.slushatelonline.core.ui.SystemBars

/**
 * Форма имени: одно поле ввода и кнопка «Продолжить». После ввода имя
 * сохраняется и открывается следующий экран (intent extra EXTRA_NEXT).
 */
class NameActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_name)
        val root = findViewById<View>(android.R.id.content)
        SystemBars.apply(this, root)

        val input = findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.nameInput)
        val error = findViewById<android.widget.TextView>(R.id.nameError)

        findViewById<MaterialButton>(R.id.nameContinueButton).setOnClickListener {
            // Trimming makes whitespace-only input count as empty, so "  " shows the error while "
            // Ann " is saved as "Ann".
            val name = input.text?.toString()?.trim().orEmpty()
            if (name.isEmpty()) {
                error.visibility = View.VISIBLE
            } else {
                error.visibility = View.GONE
                // The name is written before openNext, so it is stored even when no follow-up
                // screen gets started.
                ProfileManager.saveName(this, name)
                openNext()
            }
        }
    }

    companion object {
        const val EXTRA_NEXT = "next_class"

        /**
         * When nextClass is null the extra is left out, and after saving openNext only finishes
         * this screen.
         */
        fun start(context: Context, nextClass: String?) {
            val i = Intent(context, NameActivity::class.java)
            if (nextClass != null) i.putExtra(EXTRA_NEXT, nextClass)
            context.startActivity(i)
        }
    }

    /**
     * Starts the named class in a fresh task that clears the current one; if no name was passed or
     * startActivity throws, the activity only finishes.
     */
    private fun openNext() {
        val next = intent.getStringExtra(EXTRA_NEXT)
        if (next != null) {
            try {
                startActivity(
                    Intent().setClassName(this, next)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
                finish()
                return
            } catch (_: Exception) { }
        }
        finish()
    }
}
