/*
 * Registers the validations feature in Koin. The repositories are singles, one instance shared by
 * every lookup. Interactors, presenters and mappers are factories, built again for each lookup.
 */
package com.m360.mobile.validations.di

import com.m360.mobile.attempt.core.boundary.AttemptRepository
import com.m360.mobile.attempt.data.ApiAttemptRepository
import com.m360.mobile.media.core.boundary.MediaRepository
import com.m360.mobile.media.core.interactor.LoadPdfFileInteractor
import com.m360.mobile.media.data.ApiMediaRepository
import com.m360.mobile.richtext.RichTextUiModelMapper
import com.m360.mobile.user.ui.image.UserImageFactory
import com.m360.mobile.validations.core.boundary.QuestionRepository
import com.m360.mobile.validations.core.boundary.ValidationsRepository
import com.m360.mobile.validations.core.interactor.helper.GetSubmissionDetailsHelper
import com.m360.mobile.validations.data.ApiQuestionRepository
import com.m360.mobile.validations.data.ApiValidationsRepository
import com.m360.mobile.validations.ui.correction.CorrectionDetailUiModelMapper
import com.m360.mobile.validations.ui.correction.StarRatingUiModelMapper
import org.koin.dsl.module

val validationsModule = module {
    // get() here resolves the HttpClient single from networkModule.
    single<ValidationsRepository> { ApiValidationsRepository(get()) }
    single<QuestionRepository> { ApiQuestionRepository(get()) }
    single<AttemptRepository> { ApiAttemptRepository(get()) }
    single<MediaRepository> { ApiMediaRepository(get()) }
    factory { LoadPdfFileInteractor(get(), get()) }
    factory { GetSubmissionDetailsHelper(get()) }
    // Each resolution runs this definition object, so every lookup gets a new instance.
    factory(definition = GetCorrectionInteractorFactory())
    factory(definition = LearnerCorrectionDetailPresenterFactory)
    factory { UserImageFactory(get()) }
    factory { RichTextUiModelMapper() }
    factory { StarRatingUiModelMapper() }
    // Each of the four arguments is resolved from the graph when the mapper is built.
    factory { CorrectionDetailUiModelMapper(get(), get(), get(), get()) }
}
