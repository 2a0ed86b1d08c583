/*
 * Serializable course entity with its elements, plus a check for courses of type rustici.
 */
package com.m360.mobile.course.core.entity

import com.m360.mobile.company.core.entity.Company
import com.m360.mobile.user.core.entity.User
import com.m360.mobile.util.Id
import com.m360.mobile.util.Timestamp
import kotlinx.serialization.Serializable

/**
 * A course, as the API serves it and the device keeps it.
 */
@Serializable
data class Course(
    val id: Id<Course>,
    val companyId: Id<Company>,
    val authorId: Id<User>?,
    val name: String,
    val description: String,
    val mainMediaId: String?,
    val elements: List<CourseElement>,
    val externalContentPlatform: String?,
    val isScorm: Boolean,
    val isScormMobileFriendly: Boolean,
    val durationValue: Double?,
    val skills: List<String>,
    val offlinedAt: Timestamp,
    val isSocialEnabled: Boolean,
    val canBeOffline: Boolean,
    val currentLanguage: String,
    val defaultLanguage: String,
    val availableTranslations: List<String>,
    val syncedAt: Timestamp,
    val type: String?,
)

/**
 * Compares type exactly, so "Rustici" or a null type is not a Rustici course.
 */
fun Course.isRusticiCourse(): Boolean = type == "rustici"

/**
 * The defaults let an element without a name, description or question type decode; the name is
 * then empty.
 */
@Serializable
data class CourseElement(
    val id: Id<CourseElement>,
    val type: String,
    val name: String = "",
    val description: String? = null,
    val questionType: QuestionType? = null,
) {
    /**
     * Decoding matches these constant names against the serialized text exactly.
     */
    enum class QuestionType { Open, Upload }
}
