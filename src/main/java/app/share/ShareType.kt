package app.share

import app.modules.FeatureType

/**
 * Our ShareClient's Feature Type.
 */
object ShareType : FeatureType {
  /**
   * Name of the share feature type.
   */
  override val name: String = "share"
}
