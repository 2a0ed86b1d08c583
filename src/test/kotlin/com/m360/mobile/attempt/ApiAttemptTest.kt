/*
 * Checks that ApiAttempt decodes each entry of responses into a subtype chosen by its qtype field.
 * The shared question, poll and success accessors return null where a subtype has no such value. A
 * qtype with no matching subtype makes decoding throw SerializationException.
 */
package com.m360.mobile.attempt

import com.m360.mobile.attempt.data.api.ApiAttempt
import com.m360.mobile.attempt.data.api.ApiAttempt.Response
import com.m360.mobile.util.network.json
import kotlinx.serialization.SerializationException
import org.junit.Assert.assertEquals
import org.junit.Test

class ApiAttemptTest {
    /**
     * Builds a complete attempt body in which only the responses array changes. The argument is
     * pasted raw between the brackets, so callers pass comma-separated objects.
     */
    private fun attempt(responses: String) = """
        {"_id": "a1", "modifiedAt": "2026-01-02", "contextKey": {"type": "free"}, "options": {},
         "result": "success", "rusticiEngine": {"registrationId": "r1"}, "responses": [$responses]}
    """

    @Test
    fun responsesAreTypedByTheirQtype() {
        val attempt = json.decodeFromString<ApiAttempt>(attempt("""
            {"qtype": "questionMC", "question": "q1", "success": true, "self": [0, 2]},
            {"qtype": "questionPollOpen", "poll": "p1", "self": {"open": "my view"}},
            {"qtype": "questionOpen", "question": "q2", "poll": "p2", "self": {"text": "answer", "medias": ["m1"]}},
            {"qtype": "questionArea", "question": "q3", "success": false, "self": {"x": 1.5, "y": 2}},
            {"qtype": "questionTF", "question": "q4", "self": true}
        """))

        assertEquals(ApiAttempt.Result.success, attempt.result)
        assertEquals("r1", attempt.rusticiEngine?.registrationId)
        // For example, the poll-open entry has only a poll, so its question is null, while the
        // open-question entry carries both a question and a poll.
        assertEquals(listOf("q1", null, "q2", "q3", "q4"), attempt.responses.map(Response::question))
        assertEquals(listOf(null, "p1", "p2", null, null), attempt.responses.map(Response::poll))
        assertEquals(listOf(true, null, null, false, null), attempt.responses.map(Response::success))
        assertEquals(Response.MultipleChoices("q1", true, listOf(0, 2)), attempt.responses[0])
        assertEquals("my view", (attempt.responses[1] as Response.PollOpen).self.open)
        assertEquals(Response.OpenAnswer(text = "answer", medias = listOf("m1")), (attempt.responses[2] as Response.Open).self)
        // The integer y value 2 in the JSON decodes to the float 2f.
        assertEquals(Response.Area.Point(1.5f, 2f), (attempt.responses[3] as Response.Area).self)
    }

    @Test(expected = SerializationException::class)
    fun anUnknownQtypeFailsToDecode() {
        json.decodeFromString<ApiAttempt>(attempt("""{"qtype": "questionHologram", "question": "q"}"""))
    }
}
