package com.pritelor.library.feature.schedule.view

import androidx.lifecycle.ViewModelProvider
import app.schedule.di.SessionsSettings
import app.schedule.viewmodel.ScheduleViewModel
import com.pritelor.core.model.Product

/**
 * The sessions screen ("/sessions"): the schedule with its own view model, opened at the day of
 * its link.
 */
open class SessionsFragment : ScheduleFragment() {

    protected open val sessionsSettings: SessionsSettings by lazy {
        Product.getInstance().getProvider(SessionsSettings::class.java)
    }

    override val viewModel: ScheduleViewModel by lazy {
        val vm = ViewModelProvider(requireActivity(), sessionsSettings.viewModelFactory())
            .get(KEY, ScheduleViewModel::class.java)
        navigation?.toUri()?.let { uri -> vm.setSource(sessionsSettings.pageParser().parse(uri)) }
        vm
    }

    companion object {
        private const val KEY = "sessions"
    }
}
