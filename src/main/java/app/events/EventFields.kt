package app.events

/**
 * Column keys of an event.
 */
object EventFields  {
 /**
  * Column names qualified with the "event." prefix, in a fixed order.
  */
 val keys =   arrayOf("event.serial",
      "event.name",
     "event.time_start")
}
