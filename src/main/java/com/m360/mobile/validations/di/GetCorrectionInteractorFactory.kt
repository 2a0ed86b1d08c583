/*
 * Builds a GetCorrectionInteractor for Koin by resolving each of its six dependencies from the
 * given scope. These include GetSubmissionDetailsHelper, which gathers the details of each
 * submission.
 */
package com.m360.mobile.validations.di

import com.m360.mobile.attempt.core.boundary.AttemptRepository
import com.m360.mobile.course.core.boundary.CourseRepository
import com.m360.mobile.user.core.boundary.UserRepository
import com.m360.mobile.validations.core.boundary.QuestionRepository
import com.m360.mobile.validations.core.boundary.ValidationsRepository
import com.m360.mobile.validations.core.interactor.GetCorrectionInteractor
import com.m360.mobile.validations.core.interactor.helper.GetSubmissionDetailsHelper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * As a Function2 of Scope and ParametersHolder, this class has the shape of a Koin definition
 * lambda. The parameters argument is ignored, so no injection parameters are needed.
 */
class GetCorrectionInteractorFactory : Function2<Scope, ParametersHolder, GetCorrectionInteractor> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): GetCorrectionInteractor {
        // Every dependency must already be registered. Otherwise scope.get throws while the
        // interactor is being built.
        return GetCorrectionInteractor(
            validationsRepository = scope.get<ValidationsRepository>(),
            userRepository = scope.get<UserRepository>(),
            courseRepository = scope.get<CourseRepository>(),
            questionRepository = scope.get<QuestionRepository>(),
            attemptRepository = scope.get<AttemptRepository>(),
            getSubmissionDetailsHelper = scope.get<GetSubmissionDetailsHelper>()
        )
    }
}
