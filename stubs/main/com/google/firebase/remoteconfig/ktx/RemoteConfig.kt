/*
 * Stand-in for Firebase Remote Config (not served): no remote values can be fetched here, so every key has its
 * default value, as the real client answers before its first fetch.
 */
package com.google.firebase.remoteconfig.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.instance
