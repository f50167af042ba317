package com.priverel.slushatelonline.core.update

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import com.priverel.slushatelonline.core.auth.AuthManager
import com.priverel.slushatelonline.core.call.AppCallCoordinator
import com.priverel.slushatelonline.core.call.CallSession
import com.priverel.slushatelonline.core.model.UserRole
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/** Периодическая фоновая проверка обновлений через JobScheduler. */
object UpdateScheduler {
    const val JOB_ID = 7001
    private const val PERIOD_MS = 6 * 60 * 60 * 1000L
    private const val ANSWER_TIMEOUT_MS = 30_000L

    fun schedule(context: Context) {
        val job = JobInfo.Builder(JOB_ID, ComponentName(context, UpdateJobService::class.java))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPeriodic(PERIOD_MS)
            .build()
        context.getSystemService(JobScheduler::class.java).schedule(job)
    }

    /** Asks the server for this app's newest release and notifies when it is newer. */
    internal suspend fun check(context: Context) {
        AuthManager.restore(context)
        // The app key is the one connectAndRegister sends; with nobody signed in the app is unknown.
        val app = when (AuthManager.currentUser?.role ?: return) {
            UserRole.LISTENER -> "listener"
            else -> "client"
        }
        val session = AppCallCoordinator.get(context).callSession
        session.checkForUpdates(app, Updater.currentVersionCode(context))
        val event = withTimeoutOrNull(ANSWER_TIMEOUT_MS) {
            session.updateEvents.first { it is CallSession.UpdateEvent.Available && it.info.app == app }
        } as? CallSession.UpdateEvent.Available ?: return
        UpdateNotifier.maybeNotify(context, event.info)
    }
}

class UpdateJobService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        CoroutineScope(Dispatchers.Default).launch {
            UpdateScheduler.check(applicationContext)
            jobFinished(params, false)
        }
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean = true
}
