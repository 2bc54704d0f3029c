/*
 * Reads from app resources whether terms acceptance is enabled.
 */
package termsofservice

import app.res.BoolResIds
import com.selbero.azimov.Controller

class TosConfig {

    fun isEnabled() = Controller.instance.resources.getBoolean(BoolResIds.tosEnabled)

}
