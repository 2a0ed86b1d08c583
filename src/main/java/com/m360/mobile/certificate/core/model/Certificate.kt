/*
 * Serializable certificate outline, identified by a typed id, and certification, identified by a
 * numeric uid.
 */
package com.m360.mobile.certificate.core.model

import com.m360.mobile.util.Id
import kotlinx.serialization.Serializable

@Serializable
data class CertificateOutline(val id: Id<CertificateOutline>, val name: String)

@Serializable
data class Certification(val uid: Long, val name: String)
