/* Stand-in for Huawei's task API (not served): the result of an HMS call, here already complete. */
package com.huawei.hmf.tasks

class Task<T>(private val failure: Exception?) {

    /**
     * Calls the listener at once, not later as in HMS.
     */
    fun addOnFailureListener(listener: (Exception) -> Unit): Task<T> {
        failure?.let(listener)
        return this
    }
}
