package com.jalberix.wialon.remote.model

/**
 * An error reported by the server as {"error": code}; code 0 stands for a failure that carried no
 * server code, such as a network or parse failure.
 */
data class Error(val code: Int = 0)
