package com.calldorado.sdk.di

import org.koin.core.component.KoinComponent

/**
 * The KoinComponent of the SDK's classes: it resolves from the global Koin that
 * CalldoradoApplication.setKoinInstance starts and DeveloperFeatureHandler loads the modules into.
 */
interface SdkKoinComponent : KoinComponent
