package com.pritelor.proxy

import android.content.Context
import app.defaults.FavoriteFactory
import app.favorites.FavoriteDataObjectFactory
import app.favorites.FavoriteSyncHandler
import app.favorites.ProxyRegistrationApi
import app.multievent.MultiEventComponent
import app.product2.ProductComponent
import app.product2.ProductComponentRegistrar
import app.proxy.auth.AuthSourceHelper
import app.proxy2.ProxyHeaderInterceptor
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.user.UserSession
import com.selbero.azimov.services.FavoriteSync
import com.selbero.azimov.services.RegistrationRequest
import proxy.config.ProxyConfig

/**
 * The proxy product: the base of a product whose login, registrations and favorites go through the
 * proxy server. Its register* hooks run inside Product's construction: modules before the
 * components are collected, the rest after.
 */
open class ProxyProduct(context: Context) : Product(context) {

    /** The application context (a getter: the hooks run before this class's fields are set). */
    protected val mContext: Context get() = appContext

    /** The auth setting: its mode is the auth source ("proxy", "oauth", ...). */
    protected val authConfig: AuthConfig get() = AuthConfig()

    open class AuthConfig : AuthSourceHelper() {
        val mode: String get() = authSource
    }

    override fun registerDefaultModules() {
        super.registerDefaultModules()
        registerComponents()
    }

    override fun onPostInit() {
        super.onPostInit()
        registerViewModels()
        registerStorage()
        registerSingletons()
        registerEventHandlers()
    }

    /** Registers the product's modules. */
    protected open fun registerComponents() {}

    /** Registers components that replace the modules' ones. */
    protected open fun registerViewModels() {}

    /** Registers providers that replace the modules' ones. */
    protected open fun registerStorage() {}

    /** Registers the initializers of components. */
    protected open fun registerSingletons() {
        registerLazyComponent(ProductComponent::class.java, ProductComponentRegistrar(this))
    }

    /** Registers the initializers of providers. */
    protected open fun registerEventHandlers() {}

    override fun createPlayer(): FavoriteFactory = FavoriteDataObjectFactory()

    override fun createSyncManager(): FavoriteSync = FavoriteSyncHandler()

    override fun createExtraHelper(): RegistrationRequest = ProxyRegistrationApi(
        ProxyConfig(),
        ProxyHeaderInterceptor(
            getComponent(AppInfoProvider::class.java),
            getComponent(UserSession::class.java),
            getComponent(MultiEventComponent::class.java)
        )
    )
}
