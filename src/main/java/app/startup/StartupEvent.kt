package app.startup

/**
 * Posted on the event bus once the push service has started.
 */
class StartupEvent
