package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.jalberix.wialon.remote.api.ResponseParser
import com.jalberix.wialon.remote.item.UserDstResponse
import com.jalberix.wialon.remote.item.UserLocaleResponse

/**
 * Reads user/get_locale: {"fd": format, "wd": first week day}.
 */
class UserLocaleParser(gson: Gson) : ResponseParser<UserLocaleResponse>(gson)

/**
 * Reads user/get_dst_time: [{"from": seconds, "to": seconds}, ...].
 */
class UserDstParser(gson: Gson) : ResponseParser<List<UserDstResponse>>(gson)
