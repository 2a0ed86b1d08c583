package com.m360.mobile.group.core.entity

import com.m360.mobile.util.Id

data class Group(val id: Id<Group>)
