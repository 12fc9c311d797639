// Stand-in for the workbook and publishing web services: keeps everything in memory, answers only the plug-in's requests.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

private class Reply(val status: Int, val body: String, val type: String = "text/plain")

private class Part(val name: String, val filename: String?, val content: ByteArray)

private class Workbook(val name: String, val data: JsonObject) {
    val patches: MutableList<String> = Collections.synchronizedList(mutableListOf<String>())
}

private class PublishingToken(val value: String, val confirmationToken: String, val creationDate: Long) {
    @Volatile var ownerId: String? = null
    @Volatile var confirmationDate: Long? = null
}

private class Notebook(val id: String, val owner: String, @Volatile var public: Boolean,
                       @Volatile var filename: String, @Volatile var content: ByteArray)

private val workbookTokens = ConcurrentHashMap<String, String>()
private val workbooks = ConcurrentHashMap<String, Workbook>()
private val publishingTokens = ConcurrentHashMap<String, PublishingToken>()
private val confirmations = ConcurrentHashMap<String, String>()
private val notebooks = ConcurrentHashMap<String, Notebook>()

private val json = Json(JsonConfiguration.Stable)

private fun newId(): String = UUID.randomUUID().toString().replace("-", "")

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8080
    val server = HttpServer.create(InetSocketAddress(port), 0)
    server.createContext("/") { exchange -> handle(exchange) }
    server.executor = Executors.newCachedThreadPool()
    server.start()
    println("Listening on port $port")
}

private fun handle(exchange: HttpExchange) {
    println("${exchange.requestMethod} ${exchange.requestURI}")
    val reply = try {
        route(exchange)
    } catch (e: Exception) {
        Reply(500, "Internal error: $e\n")
    }
    val bytes = reply.body.toByteArray()
    exchange.responseHeaders.set("Content-Type", "${reply.type}; charset=utf-8")
    exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    exchange.responseBody.use { it.write(bytes) }
}

private fun route(exchange: HttpExchange): Reply {
    val method = exchange.requestMethod
    val path = exchange.requestURI.path.trimEnd('/').split("/").drop(1)
    val query = parseQuery(exchange.requestURI.rawQuery)
    val body = exchange.requestBody.readBytes()
    val contentType = exchange.requestHeaders.getFirst("Content-Type")
    val notebookPath = path.size >= 3 && path[0] == "api" && path[1] == "notebooks"
    return when {
        method == "POST" && path == listOf("auth_token") -> authToken(body)
        method == "POST" && path == listOf("create_workbook") -> createWorkbook(query, contentType, body)
        method == "PATCH" && path == listOf("pycharm") -> syncWorkbook(query, body)
        method == "GET" && path.size == 3 && path[0] == "workbook" -> showWorkbook(path[1], path[2])
        method == "GET" && path == listOf("api", "token") ->
            if (query.containsKey("token")) tokenStatus(query["token"]) else newPublishingToken()
        method == "DELETE" && path == listOf("api", "token") -> revokeToken(query["token"])
        method == "GET" && path == listOf("confirm_token") -> confirmToken(query["confirmationToken"])
        method == "PUT" && path == listOf("api", "notebooks") -> uploadNotebook(query, contentType, body)
        method == "POST" && notebookPath && path.size == 3 -> updateNotebook(path[2], query["token"], contentType, body)
        method == "GET" && notebookPath && path.size == 4 && path[3] == "meta" -> notebookMeta(path[2], query["token"])
        method == "POST" && notebookPath && path.size == 4 && path[3] == "share" -> shareNotebook(path[2], query["token"], body)
        method == "GET" && path.size == 2 && path[0] == "notebook" -> showNotebook(path[1])
        method == "GET" && path == listOf("terms") ->
            Reply(200, "Terms of use (stand-in): published notebooks are kept in memory only and vanish when this server stops.\n")
        else -> Reply(404, "Not found\n")
    }
}

private fun parseQuery(rawQuery: String?): Map<String, String> =
    (rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
    }

private fun parseJsonObject(body: ByteArray): JsonObject? =
    try {
        json.parseJson(String(body, Charsets.UTF_8)) as? JsonObject
    } catch (e: Exception) {
        null
    }

/** Splits a multipart/form-data body into its parts; the ISO-8859-1 round trip keeps bytes unchanged. */
private fun parseMultipart(contentType: String?, body: ByteArray): List<Part> {
    val boundary = (contentType ?: "").substringAfter("boundary=", "").substringBefore(";").trim().trim('"')
    if (boundary == "") return emptyList()
    return String(body, Charsets.ISO_8859_1).split("--$boundary").drop(1).mapNotNull { chunk ->
        val headerEnd = chunk.indexOf("\r\n\r\n")
        if (headerEnd < 0) return@mapNotNull null
        val headers = String(chunk.substring(0, headerEnd).toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        val disposition = headers.lines().firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) } ?: ""
        val name = Regex("""(?:^|[;\s])name="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: return@mapNotNull null
        val filename = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
        Part(name, filename, chunk.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
    }
}

private fun jsonReply(status: Int, vararg fields: Pair<String, JsonElement>): Reply =
    Reply(status, JsonObject(mapOf(*fields)).toString(), "application/json")

// Workbook service

private fun authToken(body: ByteArray): Reply {
    val request = parseJsonObject(body)
        ?: return jsonReply(400, "token" to JsonNull, "resultCode" to JsonPrimitive("BAD_REQUEST"))
    val email = request["email"]?.contentOrNull
    // Only a non-blank email is checked here, and each call issues a new token for it, whereas the
    // hosted service checks the sign-in against an existing account.
    if (email.isNullOrBlank()) return jsonReply(400, "token" to JsonNull, "resultCode" to JsonPrimitive("EMPTY_EMAIL"))
    val token = newId()
    workbookTokens[token] = email
    return jsonReply(200, "token" to JsonPrimitive(token), "resultCode" to JsonPrimitive("OK"))
}

private fun createWorkbook(query: Map<String, String>, contentType: String?, body: ByteArray): Reply {
    if (query["token"]?.let { workbookTokens.containsKey(it) } != true) return Reply(401, "Unknown token\n")
    val part = parseMultipart(contentType, body).firstOrNull { it.name == "workbook" }
        ?: return Reply(400, "Missing multipart part \"workbook\"\n")
    val data = parseJsonObject(part.content) ?: return Reply(400, "The workbook part is not a JSON object\n")
    val id = "${newId()}/${newId()}"
    workbooks[id] = Workbook(part.filename ?: "untitled", data)
    return Reply(201, id)
}

private fun syncWorkbook(query: Map<String, String>, body: ByteArray): Reply {
    if (query["token"]?.let { workbookTokens.containsKey(it) } != true) return Reply(401, "Unknown token\n")
    val workbook = workbooks["${query["rootId"]}/${query["fileId"]}"] ?: return Reply(404, "Unknown workbook\n")
    // Each patch is only appended as text and the stored workbook data stays as created, whereas
    // the hosted workbook service merges the change into the workbook; showWorkbook prints the
    // unchanged data followed by the raw patches.
    workbook.patches.add(String(body, Charsets.UTF_8))
    return Reply(200, "Patch ${workbook.patches.size} applied\n")
}

private fun showWorkbook(rootId: String, fileId: String): Reply {
    val workbook = workbooks["$rootId/$fileId"] ?: return Reply(404, "Unknown workbook\n")
    val data = workbook.data["data"] as? JsonObject
    val out = StringBuilder()
    out.append("Workbook: ${workbook.name}\n")
    out.append("Version: ${workbook.data["version"]?.contentOrNull}\n\nFiles:\n")
    (data?.get("attachments") as? JsonObject)?.keys?.forEach { out.append("  $it\n") }
    out.append("\nPackages:\n")
    data?.getArrayOrNull("packages")?.forEach {
        val p = it as? JsonObject
        out.append("  ${p?.get("name")?.contentOrNull} ${p?.get("version")?.contentOrNull}\n")
    }
    out.append("\nSheets:\n")
    data?.getArrayOrNull("sheets")?.forEach {
        val sheet = it as? JsonObject
        out.append("  Sheet: ${sheet?.get("name")?.contentOrNull}\n")
        sheet?.getArrayOrNull("blocks")?.forEach { b ->
            val block = b as? JsonObject
            out.append("    [${block?.get("type")?.contentOrNull}]\n")
            block?.get("text")?.contentOrNull?.lines()?.forEach { line -> out.append("      $line\n") }
        }
    }
    val patches = synchronized(workbook.patches) { workbook.patches.toList() }
    out.append("\nPatches received: ${patches.size}\n")
    patches.forEachIndexed { i, patch -> out.append("--- patch ${i + 1} ---\n$patch\n") }
    return Reply(200, out.toString())
}

// Publishing service

private fun tokenJson(status: Int, token: PublishingToken): Reply {
    val owner = token.ownerId
    return if (owner == null) {
        jsonReply(status, "value" to JsonPrimitive(token.value), "confirmationToken" to JsonPrimitive(token.confirmationToken),
            "creationDate" to JsonPrimitive(token.creationDate))
    } else {
        jsonReply(status, "value" to JsonPrimitive(token.value), "ownerId" to JsonPrimitive(owner),
            "creationDate" to JsonPrimitive(token.creationDate), "confirmationDate" to JsonPrimitive(token.confirmationDate))
    }
}

private fun newPublishingToken(): Reply {
    val token = PublishingToken(newId(), newId(), System.currentTimeMillis())
    publishingTokens[token.value] = token
    confirmations[token.confirmationToken] = token.value
    return tokenJson(200, token)
}

private fun tokenStatus(value: String?): Reply {
    val token = value?.let { publishingTokens[it] } ?: return Reply(403, "Unknown or revoked token\n")
    return tokenJson(200, token)
}

private fun revokeToken(value: String?): Reply {
    val token = value?.let { publishingTokens.remove(it) } ?: return Reply(403, "Unknown or revoked token\n")
    confirmations.remove(token.confirmationToken)
    return Reply(200, "Token revoked\n")
}

private fun confirmToken(confirmationToken: String?): Reply {
    val token = confirmationToken?.let { confirmations[it] }?.let { publishingTokens[it] }
        ?: return Reply(404, "Unknown confirmation token\n")
    synchronized(token) {
        if (token.ownerId == null) {
            token.confirmationDate = System.currentTimeMillis()
            // Any known confirmation token is accepted without a sign-in and gets a fresh random
            // owner id, whereas the hosted publishing service binds the token to the signed-in
            // user's account.
            token.ownerId = newId()
        }
    }
    return Reply(200, "Token confirmed for owner ${token.ownerId}. You can return to the IDE now.\n")
}

private fun ownerOf(value: String?): String? = value?.let { publishingTokens[it] }?.ownerId

private fun metaJson(notebook: Notebook): JsonObject =
    JsonObject(mapOf("notebookId" to JsonPrimitive(notebook.id), "owner" to JsonPrimitive(notebook.owner),
        "public" to JsonPrimitive(notebook.public)))

/** Finds the notebook the token's owner may change, or the reply refusing it. */
private fun ownNotebook(id: String, token: String?): Pair<Notebook?, Reply?> {
    val owner = ownerOf(token) ?: return Pair(null, Reply(403, "Unknown or unconfirmed token\n"))
    val notebook = notebooks[id] ?: return Pair(null, Reply(404, "Unknown notebook\n"))
    if (notebook.owner != owner) return Pair(null, Reply(403, "Notebook belongs to another owner\n"))
    return Pair(notebook, null)
}

private fun uploadNotebook(query: Map<String, String>, contentType: String?, body: ByteArray): Reply {
    val owner = ownerOf(query["token"]) ?: return Reply(403, "Unknown or unconfirmed token\n")
    val part = parseMultipart(contentType, body).firstOrNull { it.name == "file" }
        ?: return Reply(400, "Missing multipart part \"file\"\n")
    val notebook = Notebook(newId(), owner, query["share"] == "true", part.filename ?: "untitled.ipynb", part.content)
    notebooks[notebook.id] = notebook
    return jsonReply(200, "notebookMeta" to metaJson(notebook))
}

private fun updateNotebook(id: String, token: String?, contentType: String?, body: ByteArray): Reply {
    val (notebook, refusal) = ownNotebook(id, token)
    if (notebook == null) return refusal!!
    val part = parseMultipart(contentType, body).firstOrNull { it.name == "file" }
        ?: return Reply(400, "Missing multipart part \"file\"\n")
    notebook.content = part.content
    part.filename?.let { notebook.filename = it }
    return jsonReply(200, "notebookMeta" to metaJson(notebook))
}

private fun notebookMeta(id: String, token: String?): Reply {
    val (notebook, refusal) = ownNotebook(id, token)
    if (notebook == null) return refusal!!
    return Reply(200, metaJson(notebook).toString(), "application/json")
}

private fun shareNotebook(id: String, token: String?, body: ByteArray): Reply {
    val (notebook, refusal) = ownNotebook(id, token)
    if (notebook == null) return refusal!!
    val public = parseJsonObject(body)?.getPrimitiveOrNull("public")?.booleanOrNull
        ?: return Reply(400, "Expected {\"public\": true|false}\n")
    notebook.public = public
    return Reply(200, metaJson(notebook).toString(), "application/json")
}

private fun showNotebook(id: String): Reply {
    val notebook = notebooks[id] ?: return Reply(404, "Unknown notebook\n")
    if (!notebook.public) return Reply(403, "This notebook is private\n")
    return Reply(200, "${notebook.filename}\n\n${String(notebook.content, Charsets.UTF_8)}")
}
