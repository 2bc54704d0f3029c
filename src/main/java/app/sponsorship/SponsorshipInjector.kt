/*
 * Registers the sponsorship feature with shared app infrastructure whenever a host is injected. A
 * mapping and an action handler go into the schedule settings feature's registries, and a model
 * loader factory is added to Glide's registry for SponsorshipImage. The component argument itself
 * is not read.
 */
package app.sponsorship

import app.components.ComponentInjector
import app.extensions.featureComponent
import app.schedule.di.ScheduleSettings
import app.sponsorship.actions.SponsorshipActionHandler
import app.sponsorship.actions.SponsorshipMapping
import app.sponsorship.image.SponsorshipImage
import app.text.loader.TextModelLoaderFactory
import com.bumptech.glide.Glide
import com.pritelor.core.model.Product
import com.selbero.azimov.Controller
import java.io.InputStream

open class SponsorshipInjector : ComponentInjector<SponsorshipHost>() {

    override fun inject(component: SponsorshipHost) {

        Product.getInstance().featureComponent(ScheduleSettings::class).run {

            this.getMapper().register(SponsorshipMapping())

            this.getHandler().register(SponsorshipActionHandler())

        }

        // Glide loads the sponsorship model as an InputStream through this factory
        Glide.get(Controller.getAppContext()).registry.b(
            SponsorshipImage::class.java, InputStream::class.java, TextModelLoaderFactory()
        )
    }
}
