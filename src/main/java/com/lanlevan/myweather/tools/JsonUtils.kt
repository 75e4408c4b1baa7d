package com.lanlevan.myweather.tools

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object JsonUtils {
    /** The list that Gson reads from [json] for [typeToken]; empty when the text holds none. */
    fun <T> parseArray(json: String?, typeToken: TypeToken<List<T>>): List<T> =
        Gson().fromJson<List<T>>(json, typeToken.type) ?: emptyList()
}
