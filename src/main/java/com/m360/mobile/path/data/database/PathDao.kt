/*
 * An empty interface, with no members, for the path database layer.
 */
package com.m360.mobile.path.data.database

interface PathDao
