package app.start

import android.app.Application
import android.content.Intent
import app.bridge.DomainManager
import app.core.AppHolder
import app.prefs.PrefsStore
import com.openvision.come.services.HttpServerService

/** Sets up what the app's parts share, and starts the admin server beside the app. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppHolder.store = PrefsStore(this)
        DomainManager.load()
        startService(Intent(this, HttpServerService::class.java))
    }
}
