/*
 * Supplies WorkManager's default configuration from the application class, so workers such as
 * OrderStatusWorker run with default settings.
 */
package com.example.kingmahadev.misc

import android.app.Application
import androidx.work.Configuration

/** Gives WorkManager its configuration on first use (no start-up provider runs it). */
class App : Application(), Configuration.Provider {
    override fun getWorkManagerConfiguration() = Configuration.Builder().build()
}
