/* Stand-in for Firebase Remote Config (not served): nothing is fetched, so each key keeps its default value. */
package com.google.firebase.remoteconfig

class FirebaseRemoteConfig private constructor() {

    /**
     * Always false, even for a key the library would answer with a set default.
     */
    fun getBoolean(key: String): Boolean = false

    companion object {
        internal val instance = FirebaseRemoteConfig()
    }
}
