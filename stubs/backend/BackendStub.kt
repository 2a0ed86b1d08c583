/*
 * Stand-in for the app's backend API, which can't be had here. A small HTTP server (the JDK's)
 * serving only the endpoints the app calls, for each region under "/<region>", with its state
 * (companies, users, passwords, tokens, SSOs, magic links, invitations, ...) loaded from a seed
 * JSON and changed by the calls. Errors come as the API sends them: a status code and a JSON body
 * {"id": ..., "message": ...}.
 */
package com.m360.stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

@Serializable
data class Seed(
    val regions: List<String> = listOf("eu", "us"),
    val companies: List<Company> = emptyList(),
    val users: List<User> = emptyList(),
    val magicLinks: List<MagicLink> = emptyList(),
    val resetTokens: List<ResetToken> = emptyList(),
    val invitations: List<Invitation> = emptyList(),
    val sessions: List<Session> = emptyList(),
    val notifications: List<Notification> = emptyList(),
    val inboxPageSize: Int = 20,
    /** Other seeded data, served as stored: named collections of JSON objects with an "id". */
    val store: Map<String, List<JsonObject>> = emptyMap(),
)

@Serializable
data class Company(
    val id: String,
    val region: String,
    val name: String = id,
    var passwordRestrictions: Boolean = false,
    val forceSso: Boolean = false,
    val magicLink: Boolean = false,
    val resigned: Boolean = false,
    val groups: List<String> = emptyList(),
    val ssos: List<Sso> = emptyList(),
    val privacyPolicyUrl: String? = null,
    val mobileTermsOfUseUrl: String? = null,
)

@Serializable
data class Sso(val type: String, val identityProviderUrl: String, val isMixed: Boolean = false, val name: String = type)

@Serializable
data class User(
    val id: String,
    val email: String,
    var password: String,
    val company: String,
    var hasDefaultPassword: Boolean = false,
    val isFromSso: Boolean = false,
    var firstName: String = "",
    var lastName: String = "",
    val previousPasswords: MutableList<String> = mutableListOf(),
    val legalAgreements: MutableList<String> = mutableListOf(),
    var batchApiKey: String? = null,
)

@Serializable
data class MagicLink(val token: String, val email: String, var expired: Boolean = false)

@Serializable
data class ResetToken(val token: String, val email: String)

@Serializable
data class Invitation(val signToken: String, val mail: String, val company: String)

@Serializable
data class Session(var accessToken: String, var refreshToken: String, val userId: String, var expired: Boolean = false)

@Serializable
data class Notification(val id: String, val group: String, val message: String, val read: Boolean = false)

class ApiException(val status: Int, val id: String) : Exception(id)

class BackendStub(seed: Seed, port: Int = 0) : AutoCloseable {
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val regions = seed.regions
    private val companies = seed.companies.toMutableList()
    val users = seed.users.toMutableList()
    private val magicLinks = seed.magicLinks.toMutableList()
    private val resetTokens = seed.resetTokens.toMutableList()
    private val invitations = seed.invitations.toMutableList()
    val sessions = seed.sessions.toMutableList()
    private val notifications = seed.notifications
    private val inboxPageSize = seed.inboxPageSize
    /** The magic-link emails sent, as (email, lang). */
    val sentMagicLinks = mutableListOf<Pair<String, String>>()
    /** The addresses a password-reset email was sent to. */
    val sentResetEmails = mutableListOf<String>()
    /** The calls answered, as "<METHOD> <path>" without the region. */
    val calls: MutableList<String> = CopyOnWriteArrayList()
    /** Run with each call before it is answered, outside the stand-in's lock (a test may hold a call there). */
    @Volatile
    var beforeAnswer: (String) -> Unit = {}
    /** The collections of [Seed.store], changed by the calls. */
    val store: MutableMap<String, MutableList<JsonObject>> = seed.store.mapValuesTo(mutableMapOf()) { it.value.toMutableList() }
    /** The routes of the other features: each answers its calls and gives null for the others. */
    private val featureRoutes: List<BackendStub.(Call, String) -> Any?> = listOf(BackendStub::rusticiRoute, BackendStub::catalogRoute)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { exchange ->
            beforeAnswer("${exchange.requestMethod} ${exchange.requestURI.rawPath.trim('/').substringAfter('/')}")
            synchronized(this@BackendStub) { handle(exchange) }
        }
        executor = java.util.concurrent.Executors.newCachedThreadPool()
        start()
    }

    /** The base URL of [region]'s API. */
    fun url(region: String) = "http://127.0.0.1:${server.address.port}/$region"

    override fun close() = server.stop(0)

    class Call(val exchange: HttpExchange, val region: String, val path: String, val body: String) {
        val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { it.substringBefore('=').decode() to it.substringAfter('=', "").decode() }
        val bearer: String? = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val cookies: Map<String, String> = exchange.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }
            .associate { it.trim().substringBefore('=') to it.trim().substringAfter('=') }
        val setCookies = mutableListOf<String>()
        private fun String.decode() = URLDecoder.decode(this, Charsets.UTF_8)
    }

    private fun handle(exchange: HttpExchange) {
        val segments = exchange.requestURI.rawPath.trim('/').split('/', limit = 2)
        val call = Call(exchange, segments[0], segments.getOrElse(1) { "" }, exchange.requestBody.readBytes().decodeToString())
        val (status, answer) = try {
            if (call.region !in regions) throw ApiException(404, "not_found")
            200 to route(call, "${exchange.requestMethod} ${call.path}".also { calls += it })
        } catch (e: ApiException) {
            if (e.status == 401) exchange.responseHeaders.add("WWW-Authenticate", "Bearer")
            e.status to buildJsonObject { put("id", e.id); put("message", "Error: ${e.id}") }
        }
        call.setCookies.forEach { exchange.responseHeaders.add("Set-Cookie", it) }
        exchange.responseHeaders.add("Content-Type", if (answer is ByteArray) "application/octet-stream" else "application/json")
        val bytes = answer as? ByteArray ?: answer.toString().encodeToByteArray()
        if (exchange.requestMethod == "HEAD") {
            exchange.sendResponseHeaders(status, -1)
        } else {
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
        exchange.close()
    }

    private fun route(call: Call, route: String): Any = when {
        route == "POST auth/login" -> login(call)
        route == "POST login/magicLink" -> loginWithMagicLink(call)
        route == "POST login/triggerMagicLinkEmail" -> triggerMagicLinkEmail(call)
        route.startsWith("GET auth/sso/group/") -> ssos(groupCompany(call.region, call.path.substringAfterLast('/')))
        route.startsWith("GET auth/sso/") -> ssos(companyOfEmail(call.region, URLDecoder.decode(call.path.substringAfterLast('/'), Charsets.UTF_8)))
        route == "GET login/initMobile" -> loginDetails(call)
        route == "GET users/resetpw" -> resetPassword(call)
        route == "POST users/changeForgottenPw" -> changeForgottenPassword(call)
        route == "POST users/create" -> createAccount(call)
        route == "GET users/me" || route == "HEAD users/me" -> signedInUser(call).let { user ->
            buildJsonObject {
                put("id", user.id); put("hasDefaultPassword", user.hasDefaultPassword); put("isFromSso", user.isFromSso)
                put("companyId", user.company)
            }
        }
        route == "GET companies/me" -> company(signedInUser(call).company).let { company ->
            buildJsonObject {
                put("id", company.id); put("passwordRestrictions", company.passwordRestrictions); put("forceSso", company.forceSso)
                put("privacyPolicyUrl", company.privacyPolicyUrl); put("mobileTermsOfUseUrl", company.mobileTermsOfUseUrl)
            }
        }
        route == "POST users/me/legalAgreements" -> signedInUser(call).let { user ->
            Json.parseToJsonElement(call.body).jsonArray.forEach { user.legalAgreements += it.jsonObject.getValue("url").jsonPrimitive.content }
            buildJsonObject { }
        }
        route == "POST users/changePw" -> changePassword(call)
        route == "POST users/me/batchApiKey" -> signedInUser(call).let { user ->
            user.batchApiKey = field(call, "apiKey")
            buildJsonObject { }
        }
        route == "POST auth/sessions/refresh" -> refresh(call)
        route.startsWith("GET groups/") && route.endsWith("/inbox") -> inbox(call)
        route.startsWith("GET groups/") && route.endsWith("/inbox/stats") -> inboxStats(call)
        else -> featureRoutes.firstNotNullOfOrNull { it(this, call, route) } ?: throw ApiException(404, "not_found")
    }

    internal fun field(call: Call, name: String): String =
        Json.parseToJsonElement(call.body).jsonObject[name]?.jsonPrimitive?.content ?: throw ApiException(400, "missing_$name")

    internal fun company(id: String) = companies.first { it.id == id }

    private fun usersIn(region: String) = users.filter { company(it.company).region == region }

    private fun userIn(region: String, email: String) =
        usersIn(region).firstOrNull { it.email.equals(email, ignoreCase = true) } ?: throw ApiException(404, "unknown_login")

    private fun companyOfEmail(region: String, email: String) = company(userIn(region, email).company)
        .also { if (it.resigned) throw ApiException(403, "resigned_company") }

    private fun groupCompany(region: String, groupId: String) =
        companies.firstOrNull { it.region == region && groupId in it.groups } ?: throw ApiException(404, "unknown_group")

    private fun ssos(company: Company) = json.encodeToJsonElement(company.ssos.map {
        buildJsonObject { put("type", it.type); put("identityProviderUrl", it.identityProviderUrl); put("isMixed", it.isMixed) }
    })

    private fun newSession(user: User) = Session(UUID.randomUUID().toString(), UUID.randomUUID().toString(), user.id).also { sessions += it }

    private fun tokens(session: Session) = buildJsonObject { put("token", session.accessToken); put("refreshToken", session.refreshToken) }

    private fun login(call: Call): JsonElement {
        // An unknown login answers below a wrong password's 401, so that the region that knows the
        // user gives the most relevant failure.
        val user = usersIn(call.region).firstOrNull { it.email == field(call, "email") } ?: throw ApiException(400, "unknown_login")
        val companyId = field(call, "companyId")
        if (companyId.isNotEmpty() && companyId != user.company) throw ApiException(404, "unknown_login")
        if (user.password != field(call, "password")) throw ApiException(401, "wrong_password")
        if (company(user.company).resigned) throw ApiException(403, "resigned_company")
        return tokens(newSession(user))
    }

    private fun loginWithMagicLink(call: Call): JsonElement {
        val token = field(call, "token")
        val link = magicLinks.firstOrNull { it.token == token && usersIn(call.region).any { user -> user.email == it.email } }
            ?: throw ApiException(401, "invalid_token")
        if (link.expired) throw ApiException(401, "expired_token")
        link.expired = true
        return tokens(newSession(userIn(call.region, link.email)))
    }

    private fun triggerMagicLinkEmail(call: Call): JsonElement {
        val email = field(call, "email")
        if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email)) throw ApiException(400, "invalid_email")
        if (!companyOfEmail(call.region, email).magicLink) throw ApiException(404, "no_magic_link")
        sentMagicLinks += email to field(call, "lang")
        return buildJsonObject { }
    }

    private fun loginDetails(call: Call): JsonElement {
        val company = companies.firstOrNull { it.region == call.region && it.id == call.query["companyId"] }
            ?: call.query["groupId"]?.let { groupCompany(call.region, it) }
            ?: throw ApiException(404, "unknown_company")
        return buildJsonObject {
            put("ssoDescriptors", json.encodeToJsonElement(company.ssos.map {
                buildJsonObject { put("name", it.name); put("url", it.identityProviderUrl); put("isMixed", it.isMixed) }
            }))
            put("isMagicLinkAvailable", company.magicLink)
        }
    }

    private fun resetPassword(call: Call): JsonElement {
        val user = userIn(call.region, call.query["mail"].orEmpty())
        sentResetEmails += user.email
        return buildJsonObject { }
    }

    private fun changeForgottenPassword(call: Call): JsonElement {
        val reset = resetTokens.firstOrNull { it.token == call.bearer && it.token == call.cookies["token"] }
            ?: throw ApiException(401, "invalid_token")
        val user = userIn(call.region, reset.email)
        user.password = field(call, "pw")
        resetTokens -= reset
        val session = newSession(user)
        call.setCookies += "token=${session.accessToken}; Path=/"
        call.setCookies += "refreshToken=${session.refreshToken}; Path=/"
        return buildJsonObject { }
    }

    private fun createAccount(call: Call): JsonElement {
        val invitation = invitations.firstOrNull { it.signToken == call.query["signToken"] && it.mail == call.query["mail"] }
            ?.takeIf { company(it.company).region == call.region && it.company == call.query["company"] }
            ?: throw ApiException(404, "invalid_token")
        if (company(invitation.company).forceSso) throw ApiException(403, "sso_required")
        if (usersIn(call.region).any { it.email.equals(invitation.mail, ignoreCase = true) }) throw ApiException(409, "user_already_exists")
        if (!passwordFollowsRule(field(call, "pw"), company(invitation.company))) throw ApiException(400, "invalid_password")
        val user = User(UUID.randomUUID().toString(), invitation.mail, field(call, "pw"), invitation.company,
            firstName = field(call, "firstName"), lastName = field(call, "lastName"))
        users += user
        invitations -= invitation
        return tokens(newSession(user))
    }

    /**
     * The password rule of a company with password restrictions: at least 8 characters, one of
     * them neither a letter nor a digit.
     */
    private fun passwordFollowsRule(password: String, company: Company) =
        !company.passwordRestrictions || (password.length >= 8 && !password.all { it.isLetterOrDigit() })

    private fun changePassword(call: Call): JsonElement {
        val user = signedInUser(call)
        val password = field(call, "pw")
        // 400, not 401: the app reads a 401 as an expired session
        if (field(call, "oldPw") != user.password) throw ApiException(400, "wrong_password")
        if (password in user.previousPasswords) throw ApiException(400, "reused_password")
        if (!passwordFollowsRule(password, company(user.company))) throw ApiException(400, "invalid_password")
        user.previousPasswords += user.password
        user.password = password
        user.hasDefaultPassword = false
        return buildJsonObject { }
    }

    internal fun signedInUser(call: Call): User {
        val session = sessions.firstOrNull { it.accessToken == call.bearer } ?: throw ApiException(401, "invalid_token")
        if (session.expired) throw ApiException(401, "expired_token")
        return usersIn(call.region).firstOrNull { it.id == session.userId } ?: throw ApiException(401, "invalid_token")
    }

    private fun refresh(call: Call): JsonElement {
        val session = sessions.firstOrNull { it.refreshToken == call.cookies["refreshToken"] }
            ?.takeIf { session -> usersIn(call.region).any { it.id == session.userId } }
            ?: throw ApiException(401, "invalid_token")
        session.accessToken = UUID.randomUUID().toString()
        session.refreshToken = UUID.randomUUID().toString()
        session.expired = false
        call.setCookies += "token=${session.accessToken}; Path=/"
        call.setCookies += "refreshToken=${session.refreshToken}; Path=/"
        return buildJsonObject { }
    }

    private fun groupNotifications(call: Call): List<Notification> {
        val groupId = URLDecoder.decode(call.path.split('/')[1], Charsets.UTF_8)
        if (groupId !in company(signedInUser(call).company).groups) throw ApiException(403, "forbidden")
        return notifications.filter { it.group == groupId }
    }

    private fun inbox(call: Call): JsonElement {
        val all = groupNotifications(call)
        val start = all.indexOfFirst { it.id == call.query["after"] } + 1
        val page = all.drop(start).take(inboxPageSize)
        return buildJsonObject {
            put("notifications", json.encodeToJsonElement(page.map {
                buildJsonObject { put("id", it.id); put("message", it.message); put("read", it.read) }
            }))
            put("hasMore", start + page.size < all.size)
        }
    }

    private fun inboxStats(call: Call): JsonElement {
        val all = groupNotifications(call)
        return buildJsonObject { put("total", all.size); put("unread", all.count { !it.read }) }
    }

    /** The object [id] of [collection]; 404 when there is none. */
    internal fun doc(collection: String, id: String): JsonObject =
        store[collection]?.firstOrNull { it.string("id") == id } ?: throw ApiException(404, "not_found")

    /** Stores [value] in [collection], in place of the object with its id. */
    internal fun save(collection: String, value: JsonObject) {
        val list = store.getOrPut(collection) { mutableListOf() }
        val index = list.indexOfFirst { it.string("id") == value.string("id") }
        if (index < 0) list += value else list[index] = value
    }

    companion object {
        fun fromJson(seed: String, port: Int = 0) = BackendStub(Json { ignoreUnknownKeys = true }.decodeFromString<Seed>(seed), port)
    }
}

internal fun JsonObject.string(name: String): String? = (get(name) as? kotlinx.serialization.json.JsonPrimitive)?.content

internal fun JsonObject.with(vararg values: Pair<String, JsonElement>) = JsonObject(this + values)

/**
 * Starts the stand-in: `main <seed.json> [port]`; it serves until the process is stopped.
 */
fun main(args: Array<String>) {
    val stub = BackendStub.fromJson(File(args[0]).readText(), args.getOrNull(1)?.toInt() ?: 8360)
    listOf("eu", "us").forEach { println("Region $it: ${stub.url(it)}") }
}
