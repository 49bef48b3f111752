// Stand-in for the station's RadioApps API: a small HTTP server on 127.0.0.1 that answers every
// endpoint of RadioAppsRetrofitService from the data file stubs/radioapps/data/api.json, in the
// language asked for, serves the files of that folder (images, the PCM audio stream) under /files/,
// refuses a wrong api key, keeps the analytics events and device registrations it receives, and
// issues Shazam developer tokens that expire a set time from now.
package stub.radioapps

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class RadioAppsStubServer(private val dataDir: File = File("stubs/radioapps/data")) {
    private val data = JsonParser.parseString(File(dataDir, "api.json").readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    /** The bodies POSTed to the analytics and device endpoints, in the order received. */
    val analyticsEvents = CopyOnWriteArrayList<JsonObject>()
    val deviceRegistrations = CopyOnWriteArrayList<JsonObject>()

    /** Each request's path, in the order received. */
    val requests = CopyOnWriteArrayList<String>()

    /** A request whose path starts with a key here gets that HTTP status, or loses its connection for 0. */
    val failures: MutableMap<String, Int> = ConcurrentHashMap()

    /** A request whose path starts with a key here is answered that many milliseconds late. */
    val delays: MutableMap<String, Long> = ConcurrentHashMap()

    @Volatile var shazamToken: String = data["shazam"].asJsonObject["token"].asString
    @Volatile var shazamTtlSeconds: Long = data["shazam"].asJsonObject["ttl_seconds"].asLong

    fun start(): RadioAppsStubServer = apply {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.start()
    }

    fun stop() = server.stop(0)

    /** Back to the data file's token and expiry, with no failures or delays and nothing recorded. */
    fun reset() {
        failures.clear()
        delays.clear()
        requests.clear()
        analyticsEvents.clear()
        deviceRegistrations.clear()
        shazamToken = data["shazam"].asJsonObject["token"].asString
        shazamTtlSeconds = data["shazam"].asJsonObject["ttl_seconds"].asLong
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests += path
        delays.entries.firstOrNull { path.startsWith(it.key) }?.let { Thread.sleep(it.value) }
        failures.entries.firstOrNull { path.startsWith(it.key) }?.let { (_, status) ->
            return if (status == 0) Unit else reply(exchange, status, error("failure set by the test"))
        }
        if (path.startsWith("/files/")) {
            val file = File(dataDir, path.removePrefix("/files/"))
            if (!file.isFile) return reply(exchange, 404, error("not found"))
            exchange.sendResponseHeaders(200, file.length())
            exchange.responseBody.use { file.inputStream().copyTo(it) }
            return
        }
        if (exchange.requestHeaders.getFirst("X-Api-Key") != data["api_key"].asString) {
            return reply(exchange, 401, error("invalid api key"))
        }
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val lang = query["lang"] ?: "uz-latin"
        val parts = path.removePrefix("/api/v2/").split('/')
        val body = if (exchange.requestMethod == "POST") JsonParser.parseReader(exchange.requestBody.reader()).asJsonObject else null
        val answer: JsonElement? = when {
            parts == listOf("bootstrap") || parts == listOf("app-lite") -> obj("app" to data["app"])
            parts == listOf("updates") -> obj(
                "server_ts" to JsonPrimitive(System.currentTimeMillis() / 1000),
                "changed" to JsonArray().apply {
                    data["updates"].asJsonObject.entrySet().filter { it.value.asLong > (query["since"]?.toLong() ?: 0) }.forEach { add(it.key) }
                }
            )
            parts == listOf("audio-streams") -> obj("audio_streams" to data["audio_streams"])
            parts == listOf("social-links") -> obj("social_links" to data["social_links"])
            parts == listOf("video-streams") -> data["video_streams"]
            parts == listOf("live-status") -> data["live_status"]
            parts == listOf("pages") -> obj("pages" to page(data["pages"].asJsonArray, query) { obj("slug" to it["slug"], "title" to it["title"]) })
            parts.size == 2 && parts[0] == "pages" -> findBySlug("pages", parts[1])?.let { obj("page" to it) }
            parts == listOf("hosts") -> obj("hosts" to page(data["hosts"].asJsonArray, query) {
                obj("slug" to it["slug"], "name" to it["name"], "role" to it["role"], "photo" to it["photo"], "on_air" to it["live"])
            })
            parts.size == 2 && parts[0] == "hosts" -> findBySlug("hosts", parts[1])?.let { obj("host" to it) }
            parts == listOf("schedule", "days") -> obj("days" to JsonArray().apply { data["schedule"].asJsonObject.keySet().forEach { add(it) } })
            parts.size == 3 && parts[0] == "schedule" -> data["schedule"].asJsonObject[parts[2]]?.let { obj("day" to JsonPrimitive(parts[2]), "programs" to it) }
            parts == listOf("devices") -> obj("ok" to JsonPrimitive(deviceRegistrations.add(body!!)))
            parts == listOf("analytics", "events") -> {
                analyticsEvents += body!!
                obj("ok" to JsonPrimitive(data["analytics_event_types"].asJsonArray.contains(body["event_type"])))
            }
            parts == listOf("shazam", "token") -> obj(
                "token" to JsonPrimitive(shazamToken),
                "expires_at" to JsonPrimitive(System.currentTimeMillis() / 1000 + shazamTtlSeconds)
            )
            else -> null
        }
        if (answer == null) reply(exchange, 404, error("not found")) else reply(exchange, 200, resolve(answer, lang, exchange))
    }

    private fun findBySlug(section: String, slug: String): JsonElement? =
        data[section].asJsonArray.firstOrNull { it.asJsonObject["slug"].asString == slug }

    private fun page(items: JsonArray, query: Map<String, String>, summary: (JsonObject) -> JsonObject): JsonArray {
        val perPage = query["per_page"]?.toInt() ?: items.size()
        val from = ((query["page"]?.toInt() ?: 1) - 1) * perPage
        return JsonArray().apply { items.drop(from).take(perPage).forEach { add(summary(it.asJsonObject)) } }
    }

    /** Picks the asked language out of each {"uz-latin": …, "uz-cyrillic": …} and makes /files/ URLs absolute. */
    private fun resolve(element: JsonElement, lang: String, exchange: HttpExchange): JsonElement = when {
        element.isJsonObject && element.asJsonObject.keySet().let { it.isNotEmpty() && it.all { key -> key.startsWith("uz-") } } ->
            resolve(element.asJsonObject[lang] ?: element.asJsonObject["uz-latin"], lang, exchange)
        element.isJsonObject -> JsonObject().apply { element.asJsonObject.entrySet().forEach { add(it.key, resolve(it.value, lang, exchange)) } }
        element.isJsonArray -> JsonArray().apply { element.asJsonArray.forEach { add(resolve(it, lang, exchange)) } }
        element.isJsonPrimitive && element.asJsonPrimitive.isString && element.asString.startsWith("/files/") ->
            JsonPrimitive("http://${exchange.requestHeaders.getFirst("Host")}${element.asString}")
        else -> element
    }

    private fun obj(vararg fields: Pair<String, JsonElement?>) = JsonObject().apply { fields.forEach { add(it.first, it.second) } }

    private fun error(message: String) = obj("error" to JsonPrimitive(message))

    private fun reply(exchange: HttpExchange, status: Int, body: JsonElement) {
        val bytes = Gson().toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** One server for the JVM, started on first use; the app's settings are pointed at it. */
        val shared: RadioAppsStubServer by lazy {
            RadioAppsStubServer().start().also { System.setProperty("radioapps.base_url", it.baseUrl) }
        }
    }
}
