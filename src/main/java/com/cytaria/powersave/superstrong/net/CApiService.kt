/*
 * Retrofit builds this client against the base_url string. Gson writes the bodies and parses the
 * answers, and any failure is thrown from the suspend call.
 */
package com.cytaria.powersave.superstrong.net

import com.cytaria.powersave.superstrong.bean.CFeedbackBean
import com.cytaria.powersave.superstrong.bean.CUpdateBean
import com.cytaria.powersave.superstrong.bean.CUpdateRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface CApiService {

    @POST("config")
    suspend fun getConfig(@Body body: CUpdateRequest): CUpdateBean

    @POST("feedback")
    suspend fun submitFeedback(@Body body: CFeedbackBean): String
}
