package com.m360.mobile.database.certificate

import com.m360.mobile.certificate.data.database.CertificateDao
import com.m360.mobile.database.M360Database

/**
 * The CertificateDao over the app's SQLite database.
 */
class SqlDelightCertificateDao(private val database: M360Database) : CertificateDao
