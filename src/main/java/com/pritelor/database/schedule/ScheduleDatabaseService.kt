package com.pritelor.database.schedule

import data.RemoteDatabaseService
import okhttp3.OkHttpClient

/**
 * Downloads an event's schedule database from the event API.
 */
class ScheduleDatabaseService(baseUrl: String, client: OkHttpClient) :
    RemoteDatabaseService(baseUrl, client, "databases")
