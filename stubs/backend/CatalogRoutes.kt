/*
 * The backend stand-in's reads of seeded content, served as stored for the signed-in user: users,
 * paths (with their "trackings" per user, "sessions", "bestLang" and "certificate"), courses,
 * programs, classroom slots, certifications, group features, forum posts and reactions,
 * corrections with their submissions, questions, attempts, course elements, course contexts (from
 * the seeded challenges, programs and paths), course images and medias (their "content" as bytes,
 * served without a token). Unknown ids answer 404; content
 * of another company answers 403.
 */
package com.m360.stubs.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/** [doc] of the signed-in user's company, 403 for another company's. */
internal fun BackendStub.companyDoc(call: BackendStub.Call, collection: String, id: String): JsonObject =
    doc(collection, id).takeIf { it.string("companyId") == signedInUser(call).company } ?: throw ApiException(403, "forbidden")

/** The context a course is attempted in: the seeded challenge, program or path holding it, else free. */
private fun BackendStub.courseContext(courseId: String): JsonObject {
    fun holds(collection: String, ids: (JsonObject) -> List<String>) = store[collection].orEmpty().firstOrNull { courseId in ids(it) }
    val path = holds("paths") { path -> path["steps"]!!.jsonArray.map { (it as JsonObject).string("id")!! } }
    return when {
        holds("challenges") { it.courseIds() } != null -> buildJsonObject { put("type", "challenge") }
        holds("programs") { it.courseIds() } != null -> buildJsonObject { put("type", "program") }
        path != null -> buildJsonObject { put("type", "path"); put("linear", path["linear"]?.toString() == "true") }
        else -> buildJsonObject { put("type", "free") }
    }
}

private fun JsonObject.courseIds() = get("courseIds")!!.jsonArray.map { (it as kotlinx.serialization.json.JsonPrimitive).content }

internal fun BackendStub.catalogRoute(call: BackendStub.Call, route: String): Any? {
    if (!route.startsWith("GET ")) return null
    val segments = call.path.split('/')
    val user by lazy { signedInUser(call) }
    return when {
        segments[0] == "users" && segments.size == 2 -> user.let {
            val found = users.firstOrNull { it.id == segments[1] } ?: throw ApiException(404, "not_found")
            buildJsonObject { put("id", found.id); put("firstName", found.firstName); put("name", "${found.firstName} ${found.lastName}".trim()) }
        }
        segments[0] == "paths" -> user.let {
            val path = doc("paths", segments[1])
            when (segments.getOrNull(2)) {
                null -> path
                "trackings" -> {
                    if (segments[3] != user.id) throw ApiException(403, "forbidden")
                    path["trackings"]?.jsonObject?.get(user.id) ?: throw ApiException(404, "not_found")
                }
                "sessions" -> path["sessions"] ?: JsonArray(emptyList())
                "bestLang" -> buildJsonObject { put("lang", path.string("bestLang")) }
                "certificate" -> path["certificate"] ?: throw ApiException(404, "not_found")
                else -> null
            }
        }
        segments[0] == "courses" && segments.size == 2 -> companyDoc(call, "courses", segments[1])
        segments[0] == "courses" && segments[2] == "context" -> courseContext(companyDoc(call, "courses", segments[1]).string("id")!!)
        segments[0] == "companies" && segments.getOrNull(4) == "image" ->
            (companyDoc(call, "courses", segments[3]).string("image") ?: throw ApiException(404, "not_found")).encodeToByteArray()
        segments[0] == "courseElements" -> user.let { doc("courseElements", segments[1]) }
        segments[0] == "posts" && segments.size == 2 ->
            doc("posts", segments[1]).takeIf { it.string("companyId") == user.company } ?: throw ApiException(404, "not_found")
        segments[0] == "reactions" && segments.size == 2 -> user.let { doc("reactions", segments[1]) }
        segments[0] == "groups" && segments.getOrNull(2) == "features" -> companyDoc(call, "groups", segments[1])
        segments[0] == "classrooms" && segments.getOrNull(2) == "slots" -> user.let {
            val sessionId = call.query["pathSessionId"]
            JsonArray(doc("classrooms", segments[1])["slots"]!!.jsonArray.filter { sessionId == null || (it as JsonObject).string("pathSessionId") == sessionId })
        }
        segments[0] in listOf("programTemplates", "programSessions", "certifications", "corrections", "questions", "medias") &&
            segments.size == 2 -> user.let { doc(segments[0], segments[1]) }
        segments[0] == "medias" && segments[2] in listOf("content", "file") -> doc("medias", segments[1]).string("content")!!.encodeToByteArray()
        segments[0] == "htmls" -> user.let { buildJsonObject { put("html", doc("htmls", segments[1]).string("html")) } }
        segments[0] == "submissions" -> user.let {
            val submission = doc("submissions", segments[1])
            when (segments.getOrNull(2)) {
                null -> submission
                "messages" -> JsonArray(submission["messages"]?.jsonArray.orEmpty().map { buildJsonObject { put("text", it) } })
                "attachments" -> JsonArray(submission["attachments"]?.jsonArray.orEmpty().map { buildJsonObject { put("mediaId", it) } })
                else -> null
            }
        }
        segments[0] == "attempts" && segments.size == 2 -> ownAttempt(call, segments[1]).with("_id" to kotlinx.serialization.json.JsonPrimitive(segments[1]))
        else -> null
    }
}
