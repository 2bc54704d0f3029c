package com.selbero.azimov

import android.app.Application
import android.content.Context
import app.core2.AppComponent
import app.events2.Nav
import app.res.Settings
import com.pritelor.core.model.Product

/**
 * The Application. The rest of the program reaches the running instance through the static
 * accessors of its companion, which hold it from onCreate on.
 */
open class Controller : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Settings.initialize(this)
        Product.init(this)
        Settings.setController(Product.getInstance().getComponent(AppComponent::class.java).appInfo)
        Nav.initRoutes(this)
        Product.getInstance().start()
    }

    companion object {
        @JvmStatic
        lateinit var instance: Controller
            private set

        @JvmStatic
        fun getApplication(): Controller = instance

        @JvmStatic
        fun getApp(): Controller = instance

        @JvmStatic
        fun getContext(): Context = instance

        @JvmStatic
        fun getAppContext(): Context = instance

        @JvmStatic
        fun getResourceContext(): Context = instance

        @JvmStatic
        fun getLocalizedContext(): Context = instance

        @JvmStatic
        fun getActiveContext(): Context = instance
    }
}
