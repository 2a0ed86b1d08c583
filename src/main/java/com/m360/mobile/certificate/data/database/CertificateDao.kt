/*
 * Declares the certificate store; the interface has no members.
 */
package com.m360.mobile.certificate.data.database

interface CertificateDao
