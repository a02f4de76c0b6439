package com.calldorado.sdk.ui.di

import com.calldorado.sdk.network.NetworkClient
import com.calldorado.sdk.ui.ui.aftercall.cards.weather.WeatherRepository
import com.calldorado.sdk.ui.ui.aftercall.cards.weather.WeatherService
import com.calldorado.sdk.ui.ui.aftercall.cards.weather.WeatherViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val weatherModule = module {
    // The weather comes from the SDK's backend, on the same base URL as its other calls.
    single<WeatherService> { get<NetworkClient>().retrofit.create(WeatherService::class.java) }
    single<WeatherRepository> { WeatherRepository(androidContext(), get(), get()) }
    viewModel<WeatherViewModel> { WeatherViewModel(get()) }
}

// The quick-reply feature has nothing of its own to define yet.
val quickReplyModule = module { }
