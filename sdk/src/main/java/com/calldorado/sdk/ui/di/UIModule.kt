/*
 * Declares a Koin module for the after-call UI: one shared instance each of the config controller,
 * home watcher and card repositories, plus view-model definitions for the main screen and each
 * card.
 */
package com.calldorado.sdk.ui.di

import com.calldorado.sdk.ui.ui.ConfigController
import com.calldorado.sdk.ui.ui.aftercall.CDOViewModel
import com.calldorado.sdk.ui.ui.aftercall.HomeWatcher
import com.calldorado.sdk.ui.ui.aftercall.cards.call_summary.SummaryRepository
import com.calldorado.sdk.ui.ui.aftercall.cards.call_summary.SummaryViewModel
import com.calldorado.sdk.ui.ui.aftercall.cards.greetings.GreetingsRepository
import com.calldorado.sdk.ui.ui.aftercall.cards.greetings.GreetingsViewModel
import com.calldorado.sdk.ui.ui.aftercall.cards.reminder.ReminderRepository
import com.calldorado.sdk.ui.ui.aftercall.cards.reminder.ReminderViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Each definition calls a no-argument constructor, so none of them pulls other definitions from
 * the graph with get().
 */
val uiModule = module {
    single<ConfigController> { ConfigController() }
    single<HomeWatcher> { HomeWatcher() }
    // Unlike single, a viewModel definition gives each Android view-model owner its own instance.
    viewModel<CDOViewModel> { CDOViewModel() }
    single<GreetingsRepository> { GreetingsRepository() }
    viewModel<GreetingsViewModel> { GreetingsViewModel() }
    single<SummaryRepository> { SummaryRepository() }
    viewModel<SummaryViewModel> { SummaryViewModel() }
    single<ReminderRepository> { ReminderRepository() }
    viewModel<ReminderViewModel> { ReminderViewModel() }
}
