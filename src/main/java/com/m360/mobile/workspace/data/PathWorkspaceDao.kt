/*
 * Declares an empty interface with no members to implement.
 */
package com.m360.mobile.workspace.data

interface PathWorkspaceDao
