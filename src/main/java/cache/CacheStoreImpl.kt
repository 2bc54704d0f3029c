package cache

import com.pritelor.core.model.AppInfoProvider
import datastore.DataManager
import kotlinx.coroutines.CoroutineScope
import schedule.ScheduleDatabaseSetup
import java.io.File

/**
 * The attendee cache store: one database per event, kept apart from the schedule databases in
 * the folder that the file cache factory gives.
 */
class CacheStoreImpl(
    coroutineScope: CoroutineScope,
    cachePath: File,
    appInfoProvider: AppInfoProvider,
    fileCacheFactory: FileCacheFactory
) : DataManager by ScheduleDatabaseSetup(coroutineScope, fileCacheFactory.directory(cachePath), appInfoProvider)
