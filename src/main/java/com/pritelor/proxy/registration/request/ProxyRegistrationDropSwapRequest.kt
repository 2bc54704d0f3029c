package com.pritelor.proxy.registration.request

/**
 * Body of the registration drop/swap call.
 */
class ProxyRegistrationDropSwapRequest
