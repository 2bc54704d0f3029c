/*
 * A venue info card with a name, an optional address and subtitle, a favorite control and two
 * optional buttons. bind inflates the card and tints its fixed icons and button texts once; it
 * must come before bindVenue, which reads the inflated views and config. bindVenue fills the card
 * for one venue and wires the navigation and info buttons. Those buttons push a Venue built from
 * the venue's id to navObservable and infoObservable.
 */
package com.pritelor.lanbemex.view.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.selbero.azimov.model.Theme
import com.selbero.azimov.model.Venue
import com.selbero.azimov.view.FavoriteView
import d8.MapVenue
import lanbemex.TelroLinColors
import lanbemex.TelroLinDimens
import lanbemex.TelroLinIds
import lanbemex.TelroLinLayouts
import lanbemex.LanbeMexConfig
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class VenueInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val infoSubject = PublishSubject.create<Venue>()
    private val navSubject = PublishSubject.create<Venue>()

    val infoObservable get() = infoSubject as Observable<Venue>
    val navObservable get() = navSubject as Observable<Venue>

    private lateinit var config: LanbeMexConfig

    /**
     * The emitted Venue is built from venueId alone, so subscribers receive no other MapVenue
     * fields.
     */
    private fun onNavigateClick(venue: MapVenue, view: View) {
        navSubject.onNext(Venue(venue.venueId))
    }

    private fun onInfoClick(venue: MapVenue, view: View) {
        infoSubject.onNext(Venue(venue.venueId))
    }

    fun bind(config: LanbeMexConfig) {
        this.config = config
        LayoutInflater.from(context).inflate(TelroLinLayouts.venueInfoLayout, this, true)

        val infoIcon: ImageView = findViewById(TelroLinIds.infoIcon)
        infoIcon.setColorFilter(Theme.getColor(context, TelroLinColors.iconTint))
        val infoText: TextView = findViewById(TelroLinIds.infoText)
        infoText.setTextColor(Theme.getColor(context, TelroLinColors.textTint))
        // Both button texts take their size from the same Theme.getDimenWithDefault lookup, with
        // buttonTextSize as the fallback argument.
        infoText.setTextSize(Theme.getDimenWithDefault("lanbemex_info_view_button_text_size", TelroLinDimens.buttonTextSize).toFloat())

        val navIcon: ImageView = findViewById(TelroLinIds.navIcon)
        navIcon.setColorFilter(Theme.getColor(context, TelroLinColors.iconTint))

        val navText: TextView = findViewById(TelroLinIds.navText)
        navText.setTextColor(Theme.getColor(context, TelroLinColors.textTint))
        navText.setTextSize(Theme.getDimenWithDefault("lanbemex_info_view_button_text_size", TelroLinDimens.buttonTextSize).toFloat())
    }

    /**
     * Can be called again for another venue: the name, address, subtitle and favorite control are
     * reset on each call, and the button click listeners are replaced.
     */
    fun bindVenue(venue: MapVenue, activity: Activity) {
        val name = findViewById<TextView>(TelroLinIds.nameText)
        name.text = venue.name
        name.setTextColor(Theme.getColor(context, TelroLinColors.titleColor))

        val address = findViewById<TextView>(TelroLinIds.addressText)
        address.setTextColor(Theme.getColor(context, TelroLinColors.subtitleColor))
        // Visibility is set both ways, so the address view follows each bound venue.
        if (!venue.address.isNullOrEmpty()) {
            address.text = venue.address
            address.visibility = View.VISIBLE
        } else {
            address.visibility = View.GONE
        }

        // The phoneText view shows venue.subtitle, and its visibility is set the same way.
        val subtitle = findViewById<TextView>(TelroLinIds.phoneText)
        subtitle.setTextColor(Theme.getColor(context, TelroLinColors.subtitleColor))
        if (!venue.subtitle.isNullOrEmpty()) {
            subtitle.text = venue.subtitle
            subtitle.visibility = View.VISIBLE
        } else {
            subtitle.visibility = View.GONE
        }

        val favView = findViewById<FavoriteView>(TelroLinIds.favoriteView)
        // The favorite control is shown only when the venue carries a dataObject; otherwise it is
        // hidden, so the previous venue's control does not stay on screen.
        venue.dataObject?.let {
            favView.bindWithSeparatorRefresh(it, "btn_favorite", activity, false)
            favView.visibility = View.VISIBLE
        } ?: run {
            favView.visibility = View.GONE
        }

        val navButton = findViewById<RelativeLayout>(TelroLinIds.navLayout)
        val navSeparator: View = findViewById(TelroLinIds.navDivider)
        navSeparator.setBackgroundColor(Theme.getColor(context, TelroLinColors.dividerColor))
        // A disabled button is hidden together with its divider, while an enabled one keeps
        // whatever visibility it already has.
        if (config.isNavigationEnabled) {
            navButton.setOnClickListener {
                onNavigateClick(venue, it)
            }
        } else {
            navButton.visibility = View.GONE
            navSeparator.visibility = View.GONE
        }

        val infoButton = findViewById<RelativeLayout>(TelroLinIds.infoLayout)
        val infoSeparator: View = findViewById(TelroLinIds.infoDivider)
        infoSeparator.setBackgroundColor(Theme.getColor(context, TelroLinColors.dividerColor))
        // Uses the same rule as navigation, driven by isVenueInfoButtonEnabled.
        if (config.isVenueInfoButtonEnabled) {
            infoButton.setOnClickListener {
                onInfoClick(venue, it)
            }
        } else {
            infoButton.visibility = View.GONE
            infoSeparator.visibility = View.GONE
        }
    }
}
