package com.jalberix.wialon.domain.core

/**
 * A server error reported with its numeric [code]; [UseCase] maps the code to a failure.
 */
class EnterpriseException(val code: Int, message: String? = null) : Exception(message)

/**
 * The locally stored licence has expired.
 */
class LocalExpiredException : Exception()
