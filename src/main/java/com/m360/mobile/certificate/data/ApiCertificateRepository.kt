/*
 * Reads certificate outlines and certifications from the API, decoding each answer straight into
 * the entity classes.
 */
package com.m360.mobile.certificate.data

import com.m360.mobile.certificate.core.model.CertificateOutline
import com.m360.mobile.certificate.core.model.Certification
import com.m360.mobile.certificate.core.repository.CertificateRepository
import com.m360.mobile.util.Either
import com.m360.mobile.util.network.apiCall
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlin.time.Duration

/**
 * The certificates as the API serves them.
 */
class ApiCertificateRepository(private val client: HttpClient) : CertificateRepository {

    /**
     * freshness is not used, so every call reaches the API. Errors come back as a Failure through
     * apiCall.
     */
    override suspend fun getCertificateOutlineForPath(pathId: String, freshness: Duration): Either<CertificateOutline, Throwable> =
        apiCall { client.get("paths/$pathId/certificate").body<CertificateOutline>() }

    override suspend fun getCertification(uid: Long, freshness: Duration): Either<Certification, Throwable> =
        apiCall { client.get("certifications/$uid").body<Certification>() }
}
