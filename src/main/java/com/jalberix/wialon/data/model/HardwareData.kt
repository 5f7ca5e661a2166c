package com.jalberix.wialon.data.model

/**
 * A device type known to the server.
 */
data class HardwareData(val id: Long)
