/*
 * Binds an EmptyStateFragment3 to a TaskWrapper in LinkMode.INDEPENDENT and adds no behavior.
 */
package app.worker

import app.fragments.EmptyStateFragment3
import app.social.types.LinkMode
import tasks.TaskWrapper

class IndependentWorker : TaskWrapper(EmptyStateFragment3(), LinkMode.INDEPENDENT)
