/*
 * Declares reading a path's certificate outline and a certification within a freshness, each
 * returning the value or its error.
 */
package com.m360.mobile.certificate.core.repository

import com.m360.mobile.certificate.core.model.CertificateOutline
import com.m360.mobile.certificate.core.model.Certification
import com.m360.mobile.util.Either
import kotlin.time.Duration

interface CertificateRepository {
    suspend fun getCertificateOutlineForPath(pathId: String, freshness: Duration): Either<CertificateOutline, Throwable>
    suspend fun getCertification(uid: Long, freshness: Duration): Either<Certification, Throwable>
}
