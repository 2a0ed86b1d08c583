package com.m360.mobile.classroom.ui

/**
 * What a classroom screen shows; here only its RSVP answers.
 */
class ClassroomUiModel {
    class RSVP {
        /**
         * Only two answers exist: YES or NO.
         */
        enum class Answer { YES, NO }
    }
}
