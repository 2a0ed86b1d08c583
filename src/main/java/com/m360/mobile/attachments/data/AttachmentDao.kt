/*
 * Declares the attachments store; the interface has no members.
 */
package com.m360.mobile.attachments.data

interface AttachmentDao
