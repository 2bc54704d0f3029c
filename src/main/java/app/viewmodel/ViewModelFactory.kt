/*
 * An abstract ViewModelProvider.Factory base that adds no members of its own.
 */
package app.viewmodel

import androidx.lifecycle.ViewModelProvider

@Suppress("unused")
abstract class ViewModelFactory: ViewModelProvider.Factory
