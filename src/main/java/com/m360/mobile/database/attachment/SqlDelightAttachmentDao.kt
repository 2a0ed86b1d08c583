package com.m360.mobile.database.attachment

import com.m360.mobile.attachments.data.AttachmentDao
import com.m360.mobile.database.M360Database

/**
 * The AttachmentDao over the app's SQLite database.
 */
class SqlDelightAttachmentDao(private val database: M360Database) : AttachmentDao
