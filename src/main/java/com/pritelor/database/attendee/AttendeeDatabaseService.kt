package com.pritelor.database.attendee

import android.content.Context
import com.pritelor.core.user.UserSession
import data.RemoteDatabaseService
import okhttp3.OkHttpClient

/**
 * Downloads an event's attendee database from the event API, for the session's user.
 */
class AttendeeDatabaseService(
    val context: Context,
    val userSession: UserSession,
    baseUrl: String,
    client: OkHttpClient
) : RemoteDatabaseService(baseUrl, client, "databases/attendees")
