package com.calldorado.sdk.adevents

/**
 * Ad event handler that the aftercall's ad cards resolve through Koin.
 */
class AdEvents
