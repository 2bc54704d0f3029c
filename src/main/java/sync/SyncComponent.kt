package sync

import android.content.Intent
import android.net.Uri
import app.components.Component
import app.config.AppConfig
import app.events2.Nav
import app.util.LogUtil
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.selbero.azimov.Controller
import errors.ErrorInfo
import router.RouteResult
import router.RouteStatus

/**
 * The handler of links: deep links that the launcher routes, and sync links (links that open no
 * screen), registered by the core module.
 */
open class SyncComponent : Component {

    /**
     * Routes a deep link: it is handled when a screen is routed at its path. The result carries the
     * given variables and the current event ("currentEvent").
     */
    open fun route(uri: String, vars: Map<String, Any?>, callback: (RouteResult) -> Unit) {
        val variables = HashMap(vars)
        val status = try {
            Product.getInstance().getComponent(AppInfoProvider::class.java).createAppInfo().eventCode
                ?.let { variables["currentEvent"] = it }
            val nav = Nav(Uri.parse(uri))
            if (openEventGuide(nav.path)) RouteStatus.Closed else if (nav.hasFragment()) RouteStatus.Handled else RouteStatus.NotHandled
        } catch (e: Exception) {
            RouteStatus.Failed(e)
        }
        callback(RouteResult(status, variables))
    }

    /** The event guide (/event_guide) opens the multi-event picker that AppConfig names. */
    private fun openEventGuide(path: String?): Boolean {
        if (path != "/event_guide") return false
        val context = Controller.getAppContext()
        context.startActivity(Intent(context, AppConfig.multieventPickerClass()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }

    /**
     * Runs a sync link. Apart from the event guide, no sync action is registered for any link, so
     * each other one is reported as a (not fatal) error.
     */
    open fun sync(url: String, properties: Map<String, String>, onError: (ErrorInfo) -> Unit) {
        if (openEventGuide(Nav(Uri.parse(url)).path)) return
        LogUtil.logInfo("SyncComponent", "No sync action for $url")
        onError(ErrorInfo(null, "No sync action for $url"))
    }
}
