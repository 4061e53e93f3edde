/*
 * Runs an update check through MainRepository on the IO dispatcher, inside a coroutine started by
 * BaseViewModel's launch, and publishes the result through updateResult for observers.
 */
package com.cytaria.powersave.superstrong.vm

import androidx.lifecycle.MutableLiveData
import com.cytaria.powersave.superstrong.bean.CUpdateBean
import com.cytaria.powersave.superstrong.bean.CUpdateRequest
import com.cytaria.powersave.superstrong.bean.base.CResultData
import com.cytaria.powersave.superstrong.repository.MainRepository
import com.cytaria.powersave.superstrong.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainViewModel(private val repository: MainRepository) : BaseViewModel() {

    val updateResult = MutableLiveData<CUpdateBean>()

    fun getMainUpdate(body: CUpdateRequest) = launch {
        val resultData = withContext(Dispatchers.IO) {
            repository.getMainUpdate(body)
        }
        // Only the Success case is handled, so any other result posts nothing and observers keep
        // their last value.
        when (resultData) {
            is CResultData.Success -> {
                // A null payload still posts a new CUpdateBean with status 0, so observers always
                // receive a value after a success.
                if (resultData.data == null)
                    updateResult.postValue(CUpdateBean().apply {
                        status = 0
                    })
                else
                    updateResult.postValue(resultData.data)
            }
        }
    }
}
