/*
 * Holds a SplashRepository but adds no state or methods beyond those of BaseViewModel.
 */
package com.cytaria.powersave.superstrong.vm

import com.cytaria.powersave.superstrong.repository.SplashRepository
import com.cytaria.powersave.superstrong.vm.base.BaseViewModel

class SplashViewModel(private val splashRepository: SplashRepository):BaseViewModel() {
}
