package menudrawer

/**
 * The plain tab view of a screen in the navigation.
 */
class TabViewHolder {

    /**
     * Makes plain tab views.
     */
    open class Factory : ViewHolderFactory

    companion object {
        /** The factory that screens without their own navigation views use. */
        @JvmField
        val FACTORY = Factory()
    }
}
