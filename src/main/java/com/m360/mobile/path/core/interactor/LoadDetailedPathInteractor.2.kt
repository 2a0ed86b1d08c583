package com.m360.mobile.path.core.interactor

import com.m360.mobile.company.core.entity.Company
import com.m360.mobile.course.core.entity.Course
import com.m360.mobile.path.core.entity.Path
import com.m360.mobile.user.core.entity.User
import com.m360.mobile.util.Id
import com.m360.mobile.util.Timestamp

// Builds a placeholder course from a path step, with empty content and default flags.
internal fun Path.Step.toCourse(companyId: Id<Company>) = Course(
    Id(id),
    companyId,
    authorId,
    name,
    "",
    "",
    emptyList(),
    null,
    false,
    false,
    null,
    emptyList(),
    Timestamp(0L),
    false,
    false,
    "",
    "",
    emptyList(),
    Timestamp.now(),
    null,
)
