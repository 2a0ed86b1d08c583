/*
 * The backend stand-in's Rustici calls: launch links, registrations and configurations of the
 * seeded attempts ("attempts": id, userId, courseId, registrationId, configuration, status), the
 * seeded Rustici courses ("rusticiCourses": id, version, canBeOffline) and the player
 * ("rusticiPlayer": version, files, served as a zip).
 */
package com.m360.stubs.backend

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** The attempt [id] of the signed-in user; 404 for an unknown attempt or another user's. */
internal fun BackendStub.ownAttempt(call: BackendStub.Call, id: String): JsonObject =
    doc("attempts", id).takeIf { it.string("userId") == signedInUser(call).id } ?: throw ApiException(404, "not_found")

/** The player's zip, made from its seeded "files" (name to text); 404 without files. */
private fun playerZip(player: JsonObject): ByteArray {
    val files = player["files"]?.jsonObject ?: throw ApiException(404, "not_found")
    val bytes = ByteArrayOutputStream()
    ZipOutputStream(bytes).use { zip ->
        files.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.jsonPrimitive.content.encodeToByteArray()) }
    }
    return bytes.toByteArray()
}

internal fun BackendStub.rusticiRoute(call: BackendStub.Call, route: String): Any? {
    val segments = call.path.split('/')
    return when {
        route.startsWith("GET attempts/") && route.endsWith("/rustici/launchLink") -> ownAttempt(call, segments[1]).let { attempt ->
            buildJsonObject { put("url", url(call.region) + "/rustici/launch/" + attempt.string("registrationId")) }
        }
        route.startsWith("GET attempts/") && route.endsWith("/rustici/configuration") ->
            buildJsonObject { put("configuration", ownAttempt(call, segments[1]).string("configuration") ?: throw ApiException(404, "not_found")) }
        route.startsWith("PUT attempts/") && route.endsWith("/rustici/configuration") -> {
            val attempt = ownAttempt(call, segments[1])
            if (attempt.string("registrationId") != field(call, "registrationId")) throw ApiException(400, "invalid_registration")
            save("attempts", attempt.with("configuration" to JsonPrimitive(field(call, "configuration"))))
            buildJsonObject { }
        }
        route.startsWith("POST attempts/") && route.endsWith("/rustici/registration") -> {
            val registrationId = UUID.randomUUID().toString()
            save("attempts", ownAttempt(call, segments[1]).with("registrationId" to JsonPrimitive(registrationId)))
            buildJsonObject { put("registrationId", registrationId) }
        }
        route.startsWith("POST attempts/") && route.endsWith("/rustici/refresh") ->
            buildJsonObject { put("status", ownAttempt(call, segments[1]).string("status") ?: "not_started") }
        route == "GET rustici/courses/versions" -> {
            signedInUser(call)
            val ids = call.query["ids"].orEmpty().split(',')
            buildJsonObject {
                putJsonArray("courses") {
                    store["rusticiCourses"].orEmpty().filter { it.string("id") in ids }.forEach { course ->
                        add(buildJsonObject { put("_id", course.string("id")); put("version", course["version"]!!) })
                    }
                }
            }
        }
        route.startsWith("GET rustici/courses/") && route.endsWith("/offline") -> {
            signedInUser(call)
            buildJsonObject { put("canBeOffline", doc("rusticiCourses", segments[2])["canBeOffline"]!!) }
        }
        route == "GET rustici/player" -> signedInUser(call).let { playerZip(doc("rusticiPlayer", "player")) }
        route == "GET rustici/player/version" ->
            buildJsonObject { put("version", signedInUser(call).let { doc("rusticiPlayer", "player").string("version") }) }
        else -> null
    }
}
