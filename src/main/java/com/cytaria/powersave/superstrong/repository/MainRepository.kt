/*
 * Fetches the config through the service and returns the parsed CUpdateBean as Success. Any
 * exception, such as no server answering, comes back as Error, so callers branch on the result
 * instead of catching.
 */
package com.cytaria.powersave.superstrong.repository

import com.cytaria.powersave.superstrong.bean.CUpdateBean
import com.cytaria.powersave.superstrong.bean.CUpdateRequest
import com.cytaria.powersave.superstrong.bean.base.CResultData
import com.cytaria.powersave.superstrong.net.CApiService

class MainRepository(private val service: CApiService) {

    suspend fun getMainUpdate(body: CUpdateRequest): CResultData<CUpdateBean?> = try {
        CResultData.Success(service.getConfig(body))
    } catch (e: Exception) {
        CResultData.Error(e)
    }
}
