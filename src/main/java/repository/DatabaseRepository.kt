package repository

import net.sqlcipher.database.SQLiteDatabase

/**
 * The event content database the navigation reads; null when no event database is open.
 */
class DatabaseRepository(val database: SQLiteDatabase?)
