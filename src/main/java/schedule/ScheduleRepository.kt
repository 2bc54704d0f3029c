package schedule

import net.sqlcipher.database.SQLiteDatabase

/**
 * The user's database (schedule, favorites) the navigation reads.
 */
class ScheduleRepository(val database: SQLiteDatabase)
