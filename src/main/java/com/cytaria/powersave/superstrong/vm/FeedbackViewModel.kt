/*
 * Submits a feedback bean through the repository on the IO dispatcher and publishes the returned
 * string to feedbackResult when the result is a success.
 */
package com.cytaria.powersave.superstrong.vm

import androidx.lifecycle.MutableLiveData
import com.cytaria.powersave.superstrong.bean.CFeedbackBean
import com.cytaria.powersave.superstrong.bean.base.CResultData
import com.cytaria.powersave.superstrong.repository.FeedbackRepository
import com.cytaria.powersave.superstrong.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class FeedbackViewModel(private val repository: FeedbackRepository) : BaseViewModel() {

    val feedbackResult = MutableLiveData<String>()

    /**
     * Returns the launched Job so callers can cancel or join the submission.
     */
    fun getFeedback(bean: CFeedbackBean): Job = launch {
        val data = withContext(Dispatchers.IO) {
            repository.submitFeedback(bean)
        }
        // Non-success results leave feedbackResult unchanged, so observers get no update on
        // failure.
        if (data is CResultData.Success) {
            feedbackResult.value = data.data
        }
    }

}
