package com.jalberix.wialon.data

import com.jalberix.wialon.domain.core.EnterpriseException as DomainEnterpriseException
import com.jalberix.wialon.domain.core.LocalExpiredException as DomainLocalExpiredException

/**
 * Maps data-layer exceptions onto their domain counterparts; the enterprise variant carries its
 * code and message across unchanged.
 */
fun LocalExpiredException.toDomain(): DomainLocalExpiredException = DomainLocalExpiredException()

fun EnterpriseException.toDomain(): DomainEnterpriseException = DomainEnterpriseException(code, message)

/**
 * An error the server returned for a request, with the server's error [code].
 */
class EnterpriseException(val code: Int, message: String? = null) : Exception(message)

/**
 * The local server installation the session belongs to has expired.
 */
class LocalExpiredException : Exception()
