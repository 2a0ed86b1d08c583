/*
 * Serializable program template and session, each just an id and a name.
 */
package com.m360.mobile.program.core.entity

import com.m360.mobile.util.Id
import kotlinx.serialization.Serializable

@Serializable
data class ProgramTemplate(val id: Id<ProgramTemplate>, val name: String)

@Serializable
data class ProgramSession(val id: Id<ProgramSession>, val name: String)
