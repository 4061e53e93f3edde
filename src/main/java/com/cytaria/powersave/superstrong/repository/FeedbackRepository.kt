/*
 * Wraps the feedback call in CResultData. Any Exception, whether a network, HTTP or parse failure,
 * comes back as Error instead of reaching the caller.
 */
package com.cytaria.powersave.superstrong.repository

import com.cytaria.powersave.superstrong.bean.CFeedbackBean
import com.cytaria.powersave.superstrong.bean.base.CResultData
import com.cytaria.powersave.superstrong.net.CApiService

class FeedbackRepository(private val service: CApiService) {

    suspend fun submitFeedback(bean: CFeedbackBean): CResultData<String> = try {
        CResultData.Success(service.submitFeedback(bean))
    } catch (e: Exception) {
        CResultData.Error(e)
    }
}
