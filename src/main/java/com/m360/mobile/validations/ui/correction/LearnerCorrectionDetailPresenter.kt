/*
 * Holds the state of the learner's correction screen as a state flow that starts in Loading. start
 * fetches the correction through the interactor and publishes either Content or Error from the
 * mapper. retry and onPageChange act only while the state is Content. Coroutines run in the
 * supplied uiScope through delegation.
 */
package com.m360.mobile.validations.ui.correction

import com.m360.mobile.player.navigation.PlayerRetryNavigation
import com.m360.mobile.util.coroutines.KmpFlow
import com.m360.mobile.util.coroutines.KmpStateFlow
import com.m360.mobile.validations.core.interactor.GetCorrectionInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class LearnerCorrectionDetailPresenter(
    uiScope: CoroutineScope,
    private val uiModelMapper: CorrectionDetailUiModelMapper,
    private val interactor: GetCorrectionInteractor,
) : CoroutineScope by uiScope {

    private val _uiModel = MutableStateFlow<CorrectionDetailUiModel>(CorrectionDetailUiModel.Loading)
    val uiModel = KmpStateFlow(_uiModel)

    /**
     * With no replay or buffer, emit waits for current collectors, and an event sent while nothing
     * is collecting is lost.
     */
    private val _navigation = MutableSharedFlow<PlayerRetryNavigation>()
    val navigation = KmpFlow(_navigation)

    /**
     * Keeps the running fetch so the next start can cancel it.
     */
    private var startJob: Job? = null

    fun start(
        correctionId: String,
        forceRefresh: Boolean,
    ) {
        // Resetting to Loading first means old content is not shown while the new fetch runs.
        _uiModel.value = CorrectionDetailUiModel.Loading

        startJob?.cancel()
        startJob = launch {
            val request = GetCorrectionInteractor.Request(
                correctionId = correctionId,
                forceRefresh = forceRefresh
            )
            val response = interactor.execute(request)

            // A later start cancels this fetch, so only the latest request's response is shown.
            _uiModel.value = when (response) {
                is GetCorrectionInteractor.Response.Failure -> uiModelMapper.map(response.error)
                is GetCorrectionInteractor.Response.Success -> uiModelMapper.map(response)
            }
        }
    }

    fun retry(correctionId: String, onRetried: () -> Unit = {}) {
        // Does nothing unless content is loaded; the ids come from the model as it stands when
        // retry is called.
        val uiModel = _uiModel.value as? CorrectionDetailUiModel.Content ?: return
        launch {
            _navigation.emit(
                PlayerRetryNavigation.ResponseRetry(
                    correctionId = correctionId,
                    courseElementId = uiModel.courseElementId.raw,
                    courseId = uiModel.courseId.raw,
                    onRetried = onRetried
                )
            )
        }
    }

    fun onPageChange(page: Int) {
        // The page is stored exactly as given; in any state other than Content the call is
        // ignored.
        _uiModel.value = (_uiModel.value as? CorrectionDetailUiModel.Content)?.copy(page = page) ?: return
    }
}
