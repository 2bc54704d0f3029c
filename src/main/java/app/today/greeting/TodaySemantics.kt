/*
 * Supplies the Today screen's display strings. Each getter asks Settings.requireString for a value
 * under a key and passes a string resource id. Each key is the resource name prefixed with
 * "SEMANTICS_". The class and every getter are open, so a subclass can replace any single text.
 */
package app.today.greeting

import app.res.Settings
import app.schedule.di.R

open class TodaySemantics {

    /**
     * The key and resource are a pair. Renaming one without the other breaks the naming pattern
     * that every getter here follows.
     */
    open fun getLoginCardActionText(): String = Settings.requireString(
        "SEMANTICS_today_carousel_login_card_action_text",
        R.string.today_carousel_login_card_action_text
    )

    open fun getLoginCardBody(): String = Settings.requireString(
        "SEMANTICS_today_carousel_login_card_body",
        R.string.today_carousel_login_card_body
    )

    open fun getLoginCardHeader(): String = Settings.requireString(
        "SEMANTICS_today_carousel_login_card_header",
        R.string.today_carousel_login_card_header
    )

    open fun getScheduleCardActionText(): String = Settings.requireString(
        "SEMANTICS_today_carousel_schedule_card_action_text",
        R.string.today_carousel_schedule_card_action_text
    )

    open fun getScheduleCardBody(): String = Settings.requireString(
        "SEMANTICS_today_carousel_schedule_card_body",
        R.string.today_carousel_schedule_card_body
    )

    open fun getScheduleCardHeader(): String = Settings.requireString(
        "SEMANTICS_today_carousel_schedule_card_header",
        R.string.today_carousel_schedule_card_header
    )

    open fun getGreetingAfternoon(): String = Settings.requireString(
        "SEMANTICS_today_greeting_afternoon",
        R.string.today_greeting_afternoon
    )

    /**
     * The three "Name" texts are used by TodayGreetingUseCase.formatGreeting only when the user
     * has a non-empty name. The name is inserted only where the text contains "{:user.name:}", and
     * a text without it shows no name.
     */
    open fun getGreetingAfternoonName(): String = Settings.requireString(
        "SEMANTICS_today_greeting_afternoon_name",
        R.string.today_greeting_afternoon_name
    )

    open fun getGreetingEvening(): String = Settings.requireString(
        "SEMANTICS_today_greeting_evening",
        R.string.today_greeting_evening
    )

    open fun getGreetingEveningName(): String = Settings.requireString(
        "SEMANTICS_today_greeting_evening_name",
        R.string.today_greeting_evening_name
    )

    open fun getGreetingMorning(): String = Settings.requireString(
        "SEMANTICS_today_greeting_morning",
        R.string.today_greeting_morning
    )

    open fun getGreetingMorningName(): String = Settings.requireString(
        "SEMANTICS_today_greeting_morning_name",
        R.string.today_greeting_morning_name
    )

    /**
     * The list-section, login-card and schedule-card texts are not used by TodayGreetingUseCase.
     * Only the six greeting getters feed formatGreeting.
     */
    open fun getListSectionSignIn(): String = Settings.requireString(
        "SEMANTICS_today_list_section_sign_in",
        R.string.today_list_section_sign_in
    )

    open fun getListSectionTodayHeader(): String = Settings.requireString(
        "SEMANTICS_today_list_section_today_header",
        R.string.today_list_section_today_header
    )

    open fun getListSectionTomorrowHeader(): String = Settings.requireString(
        "SEMANTICS_today_list_section_tomorrow_header",
        R.string.today_list_section_tomorrow_header
    )

    open fun getListSectionUpcomingSessions(): String = Settings.requireString(
        "SEMANTICS_today_list_section_upcoming_sessions",
        R.string.today_list_section_upcoming_sessions
    )
}
