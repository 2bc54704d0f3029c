package survey

import screens.Screen

import surveys.SurveyRepository

/**
 * Web survey screen backed by a survey proxy backend.
 */
open class ProxySurveyScreen : Screen {

    private val repositoryLazy = lazy { ProxyWebSurveyRepository() }

    override val path: String
        get() = "/proxy_surveys"

    override fun getSurveyRepository(): SurveyRepository = getRepository()

    override fun refresh() = Unit

    /**
     * Open so subclasses can supply another repository; the default one is created once, on first
     * use.
     */
    protected open fun getRepository(): ProxyWebSurveyRepository = repositoryLazy.value
}
