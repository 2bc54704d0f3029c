/*
 * An empty or error screen with four registered looks, each made of an image, a title and a
 * message from config; three of them also have a button. bind must run first: it stores config and
 * registers every look with the layout chosen by stateFor. setError then picks one look from the
 * error's type. Any of the three buttons pushes the current state value to buttonObservable, so a
 * subscriber can tell which look was tapped.
 */
package com.pritelor.lanbemex.view.widget

import android.accounts.NetworkErrorException
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import app.res.LayoutIds
import app.util.ApiSupport
import com.selbero.azimov.view.emptyview.EmptyView
import lanbemex.TelroLinDrawables
import lanbemex.TelroLinLayouts
import lanbemex.LanbeMexConfig
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.IOException

class TelroLinEmptyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : EmptyView(context, attrs, defStyleAttr) {

    private val buttonSubject = PublishSubject.create<Int>()

    val buttonObservable get() = buttonSubject as Observable<Int>

    private lateinit var config: LanbeMexConfig

    /**
     * All four registrations share one layout and differ only in state value, image, texts and
     * action; the StateError entry has no setAction call.
     */
    private fun renderButtons(isTabletLandscapeMode: Boolean) {
        val layoutId = stateFor(isTabletLandscapeMode)

        Builder.forView(this)
            .setLayoutRes(layoutId)
            .setState2(StateEmpty)
            .setImageRes(TelroLinDrawables.emptyIcon)
            .setTitle(config.noInternetTitle)
            .setMessage(config.noInternetBody)
            .setAction(::onFirstButtonClick, config.noInternetCallToAction)
            .build()

        Builder.forView(this)
            .setLayoutRes(layoutId)
            .setState2(StateNetwork)
            .setImageRes(TelroLinDrawables.networkIcon)
            .setTitle(config.connectionFailedTitle)
            .setMessage(config.connectionFailedBody)
            .setAction(::onSecondButtonClick, config.connectionFailedCallToAction)
            .build()

            Builder.forView(this)
            .setLayoutRes(layoutId)
            .setImage(ContextCompat.getDrawable(context, TelroLinDrawables.errorIcon))
            .setState2(StateError)
            .setTitle(config.noMapTitle)
            .setMessage(config.noMapBody)
            .build()

        Builder.forView(this)
            .setLayoutRes(layoutId)
            .setState2(StateOther)
            .setImage(ContextCompat.getDrawable(context, TelroLinDrawables.genericIcon))
            .setTitle(config.genericEmptyTitle)
            .setMessage(config.genericEmptyBody)
            .setAction(::onThirdButtonClick, config.genericCallToAction)
            .build()
    }

    /**
     * The three handlers do the same thing, so the emitted state, not the handler, tells the looks
     * apart.
     */
    private fun onFirstButtonClick(view: View) {
        emitState()
    }

    private fun onSecondButtonClick(view: View) {
        emitState()
    }

    private fun onThirdButtonClick(view: View) {
        emitState()
    }

    private fun emitState() {
        buttonSubject.onNext(state)
    }

    // Picks the layout used for every empty state
    private fun stateFor(isTabletLandscapeMode: Boolean): Int {
        return if (isTabletLandscapeMode) TelroLinLayouts.emptyLayout else LayoutIds.emptyLayout
    }

    fun bind(config: LanbeMexConfig, isTabletLandscapeMode: Boolean) {
        this.config = config
        renderButtons(isTabletLandscapeMode)
    }

    /**
     * Shows the view with state 1, which matches none of the four companion constants.
     */
    fun showLoading() {
        visibility = View.VISIBLE
        state = 1
    }

    fun setError(error: Throwable?) {
        visibility = View.VISIBLE

        // Branches are tested in order and the first matching type wins; a null error falls
        // through to StateOther.
        when (error) {
            is IllegalArgumentException -> {
                state = StateError
            }

            is NetworkErrorException -> {
                // A NetworkErrorException maps to StateNetwork while a connection exists and to
                // StateEmpty, with the no-internet texts, when none does.
                if (ApiSupport.isNetworkAvailable()) {
                    state = StateNetwork
                } else {
                    state = StateEmpty
                }
            }

            is IOException -> {
                state = StateNetwork
            }

            else -> {
                state = StateOther
            }
        }
    }

    /**
     * State values passed to setState2 and assigned to state; buttonObservable emits these
     * numbers, for example 11 after the connection-failed button is tapped.
     */
    companion object {
        const val StateEmpty = 10
        const val StateNetwork = 11
        const val StateError = 9
        const val StateOther = 12
    }
}
