/*
 * Submits feedback through the repository on the IO dispatcher and publishes the returned string
 * to LiveData only on success.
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

class YHFeedbackViewModel(private val repository: FeedbackRepository) : BaseViewModel() {
    /**
     * Holds the string from the latest successful submission, and stays unset until a submission
     * succeeds.
     */
    val feedback: MutableLiveData<String> = MutableLiveData()

    /**
     * 提交反馈，成功后将结果发布到 feedback
     */
    fun getFeedback(bean: CFeedbackBean): Job = launch {
        val data = withContext(Dispatchers.IO) {
            repository.submitFeedback(bean)
        }
        // Non-Success results leave feedback unchanged, so observers get no update on failure.
        if (data is CResultData.Success) {
            feedback.value = data.data
        }
    }
}
