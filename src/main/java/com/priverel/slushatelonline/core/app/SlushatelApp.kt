/*
 * Application entry point that hands itself to UpdateScheduler.schedule each time the process
 * starts.
 */
package com.priverel.slushatelonline.core.app

import android.app.Application
import com.priverel.slushatelonline.core.update.UpdateScheduler

class SlushatelApp : Application() {
    override fun onCreate() {
        super.onCreate()
        UpdateScheduler.schedule(this)
    }
}
