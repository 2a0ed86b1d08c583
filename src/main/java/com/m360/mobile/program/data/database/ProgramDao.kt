/*
 * An empty interface, with no members, for the program database layer.
 */
package com.m360.mobile.program.data.database

interface ProgramDao
