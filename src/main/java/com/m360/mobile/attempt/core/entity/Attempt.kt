/*
 * An attempt's typed id with the name of its training, when known.
 */
package com.m360.mobile.attempt.core.entity

import com.m360.mobile.util.Id

data class Attempt(val id: Id<Attempt>, val trainingName: String? = null)
