/*
 * An empty interface, with no members, for shared mode storage.
 */
package com.m360.mobile.sharedmode.data.database

interface SharedModeDao
