package app.login.viewmodel

import app.login.intent.LoginIntent
import app.login.state.AdvertisingBannerObject
import app.login.state.LoginViewState
import app.viewmodel.BaseViewModel

/**
 * The login screen's view model: takes the screen's intents and gives its states.
 */
abstract class LoginViewModel : BaseViewModel<LoginIntent, LoginViewState, AdvertisingBannerObject>()
