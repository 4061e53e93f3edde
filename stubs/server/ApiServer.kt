// Stand-in for the app's server (its backend can't be had here), on loopback. POST /config
// answers status 1 with the stored value of its configKey (configs.json), else status 0;
// POST /feedback keeps the text and answers its number as the receipt.
package server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ApiServer(port: Int) {

    val configs = ConcurrentHashMap<String, String>()
    val requests = CopyOnWriteArrayList<JsonObject>()
    val feedbacks = CopyOnWriteArrayList<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        read(File("stubs/server/configs.json").readText()).entrySet().forEach { configs[it.key] = it.value.toString() }
        serve("/config") { request ->
            requests += request
            val value = configs[request["configKey"].asString]
            JsonObject().apply {
                addProperty("status", if (value == null) 0 else 1)
                addProperty("configValue", value)
            }.toString()
        }
        serve("/feedback") { feedback ->
            feedbacks += feedback["content"].asString
            "\"${feedbacks.size}\""
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun read(json: String) = JsonParser.parseString(json).asJsonObject

    private fun serve(path: String, answer: (JsonObject) -> String) = server.createContext(path) { exchange ->
        val body = answer(read(exchange.requestBody.reader().readText())).toByteArray()
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
