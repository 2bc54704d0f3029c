package com.pritelor.library.feature.today.view

/**
 * What a tap on a Today card asks for: the screen to open, by its path.
 */
data class ActionItem(val path: String)
