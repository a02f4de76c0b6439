/*
 * Stand-in for the SDK's backend, which cannot be had here: a plain HTTP server on this machine's
 * loopback. It serves the config it is given (or given later), records each stat and spam report
 * it receives, answers a number search from those reports and the weather (StandInWeather). Point
 * the SDK at it with the "cdo_api_url" setting: PreferencesManager(context).saveValue("cdo_api_url", url).
 */
package com.calldorado.standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class StandInBackend(@Volatile var config: JsonObject) : Closeable {

    val stats: MutableList<JsonObject> = CopyOnWriteArrayList()
    val spamReports: MutableList<JsonObject> = CopyOnWriteArrayList()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/config") { it.reply(config.toString()) }
        server.createContext("/stat") { stats += it.body(); it.reply("{}") }
        server.createContext("/spam") { exchange ->
            spamReports += exchange.body().apply { addProperty("apiToken", exchange.requestHeaders.getFirst("api_token")) }
            exchange.reply("{}")
        }
        server.createContext("/search") { exchange ->
            val number = exchange.body().get("inputNumber").asString
            exchange.reply(JsonObject().apply {
                // No name is known here; spam is what the reports say.
                addProperty("formattedName", "")
                addProperty("formattedNumber", formatNumber(number))
                addProperty("isSpam", spamReports.any { formatNumber(it.get("inputNumber").asString) == formatNumber(number) })
            }.toString())
        }
        server.createContext("/weather", StandInWeather)
        server.start()
    }

    /**
     * Stats received under that name.
     */
    fun stats(name: String): List<JsonObject> = stats.filter { it.get("name").asString == name }

    override fun close() = server.stop(0)

    private fun formatNumber(number: String): String =
        number.filterIndexed { index, char -> char.isDigit() || (index == 0 && char == '+') }
}

internal fun HttpExchange.body(): JsonObject = requestBody.reader().use { JsonParser.parseReader(it).asJsonObject }

internal fun HttpExchange.reply(json: String) {
    val bytes = json.toByteArray()
    responseHeaders.add("Content-Type", "application/json")
    sendResponseHeaders(200, bytes.size.toLong())
    responseBody.use { it.write(bytes) }
}
