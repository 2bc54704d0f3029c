package deepmaptracking

import com.selbero.azimov.model.DataObject

/**
 * The object whose directions were asked for on the indoor map: its type and serial.
 */
class DirectionsPayload(dataObject: DataObject) {

    val params: Map<String, Any?> = mapOf(
            "type" to dataObject.typeCode,
            "serial" to dataObject.serialNumber)
}
