package com.m360.mobile.database.workspace

import com.m360.mobile.database.M360Database
import com.m360.mobile.workspace.data.PathWorkspaceDao

/**
 * The PathWorkspaceDao over the app's SQLite database.
 */
class SqlDelightPathWorkspaceDao(private val database: M360Database) : PathWorkspaceDao
