/*
 * Loads SQLCipher's native libraries with the app component's context, which must happen before
 * opening encrypted databases.
 */
package app.core2

import app.components.ComponentInitializer
import net.sqlcipher.database.SQLiteDatabase

open class SqlCipherInitializer : ComponentInitializer<AppComponent>() {
    override fun initialize(component: AppComponent) {
        SQLiteDatabase.loadLibs(component.getContext())
    }
}
