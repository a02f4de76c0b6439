package com.calldorado.sdk.di

import com.calldorado.sdk.adevents.AdEvents
import com.calldorado.sdk.ads.AdController
import com.calldorado.sdk.network.NetworkClient
import com.calldorado.sdk.preferences.PreferencesManager
import com.calldorado.sdk.ui.repository.RepositoryImpl
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

// The SDK's stored values: every class reads and writes them through this one PreferencesManager.
val databaseModule = module {
    single<PreferencesManager> { PreferencesManager(androidContext()) }
}

val sdkModule = module {
    single<NetworkClient> { NetworkClient(get()) }
    single<AdController> { AdController() }
    single<AdEvents> { AdEvents() }
    single<RepositoryImpl> { RepositoryImpl() }
}
