/*
 * Supplies the module system with the share feature's four parts, tagged with ShareType. These are
 * a client backed by the component's share service, a handler given the whole component, and a
 * mapper and a renderer built without arguments. Each create call builds a new instance.
 */
package app.share

import android.content.Context
import app.modules.FeatureType
import app.modules.ModuleClient
import app.modules.ModuleFactory
import app.modules.ModuleHandler
import app.modules.ModuleMapper
import app.modules.ModuleRenderer
import app.share.client.ShareClient
import app.share.client.ShareHandler
import app.share.di.ShareComponent
import app.share.render.ShareRenderer
import app.share2.ShareActionMapper
import app.share2.ShareActionModel

/**
 * ShareComponent's ModuleFactory.
 */
class ShareComponentFactory(
    private val context: Context,
    private val shareComponent: ShareComponent
) : ModuleFactory<ShareActionModel> {

  override val type: FeatureType = ShareType

  /**
   * shareService() is requested again on every createClient call.
   */
  override fun createClient(): ModuleClient<ShareActionModel> = ShareClient(context, shareComponent.shareService())
  override fun createHandler(): ModuleHandler<ShareActionModel> = ShareHandler(context, shareComponent)
  override fun createMapper(): ModuleMapper<ShareActionModel> = ShareActionMapper()
  override fun createRenderer(): ModuleRenderer<ShareActionModel> = ShareRenderer()

}
