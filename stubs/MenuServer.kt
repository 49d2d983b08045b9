// Stand-in for the recipe server MenuRepository asks (https://api.menu.example/quickapp/api/menu),
// which can't be had. It serves the recipes of stubs/menu-data.json on 127.0.0.1, paging and
// filtering them per request, and one-colour PNG placeholders named by their colour for pictures.
// Point the app at it with the system property chefdiary.menu.api = baseUrl.
package com.ixnedex.hndc.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

class MenuServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val host = "http://127.0.0.1:${server.address.port}"
    val baseUrl = "$host/quickapp/api/menu"

    // The data names pictures by file alone; the app reads absolute URLs, which need this port.
    private val recipes = JSONArray(File("stubs/menu-data.json").readText()).let { array ->
        (0 until array.length()).map { index ->
            array.getJSONObject(index).apply {
                put("thumb", pictures(optString("thumb")))
                put("steppic", pictures(optString("steppic")))
            }
        }
    }

    init {
        server.createContext("/quickapp/api/menu/") { exchange -> answer(exchange) }
        server.createContext("/pic/") { exchange -> picture(exchange) }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun pictures(names: String) =
        names.split('#').filter { it.isNotBlank() }.joinToString("#") { "$host/pic/$it" }

    private fun answer(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val key = query["key"].orEmpty()
        val classify = recipes.filter { it.optString("classify") == query["classify"] }
        val body = when (exchange.requestURI.path.substringAfterLast('/')) {
            "query" -> page(query, recipes.filter { recipe -> listOf("title", "cid", "zid").any { recipe.optString(it).contains(key) } })
            "queryClassify" -> page(query, recipes.map { it.optString("classify") }.distinct())
            "querySubClassify" -> page(
                query,
                classify.distinctBy { it.optString("subclass") }
                    .map { JSONObject().put("cid", it.optString("subclass")).put("thumb", it.optString("thumb")) },
            )
            "queryMenuByClassify" -> page(query, classify.filter { it.optString("subclass") == query["subclass"] })
            "queryTitle" -> page(query, recipes.map { it.optString("title") }.filter { it.contains(key) })
            "queryById" -> recipes.find { it.optString("id") == query["id"] }
            else -> null
        }
        send(exchange, if (body == null) 404 else 200, "application/json", (body ?: JSONObject().put("msg", "not found")).toString().toByteArray())
    }

    private fun page(query: Map<String, String>, items: List<Any>): JSONObject {
        val current = query["current"]?.toIntOrNull() ?: 1
        val size = query["size"]?.toIntOrNull() ?: 20
        return JSONObject().put("content", JSONArray(items.drop((current - 1).coerceAtLeast(0) * size).take(size)))
    }

    // A file name such as e0a458.png gives an 8x8 picture of that colour.
    private fun picture(exchange: HttpExchange) {
        val rgb = exchange.requestURI.path.substringAfterLast('/').removeSuffix(".png").toIntOrNull(16)
        if (rgb == null) return send(exchange, 404, "text/plain", "no such picture".toByteArray())
        val image = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)
        image.setRGB(0, 0, 8, 8, IntArray(64) { rgb }, 0, 8)
        send(exchange, 200, "image/png", ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
