/*
 * Starts the app's shared services before any screen exists. MMKV and AppUtils are set up first,
 * then Koin receives one module. That module holds a single CApiService built by Retrofit, with
 * its base URL taken from the base_url string, and singleton repositories that share that service.
 * It also declares view models, which Koin's viewModel factory creates for each owner. Any class
 * that asks Koin for a repository gets the same instance.
 */
package com.cytaria.powersave.superstrong

import android.app.Application
import com.cytaria.powersave.superstrong.net.CApiService
import com.cytaria.powersave.superstrong.repository.*
import com.cytaria.powersave.superstrong.util.AppUtils
import com.cytaria.powersave.superstrong.vm.*
import com.tencent.mmkv.MMKV
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // MmkvUtil reads settings through MMKV and AppUtils reads the version name, so both must
        // be ready before screens or view models run.
        MMKV.initialize(this)
        AppUtils.init(this)
        startKoin {
            androidContext(this@CApp)
            modules(module {
                single {
                    // The base URL must be absolute, and Retrofit requires it to end in a slash or
                    // build() throws.
                    Retrofit.Builder().baseUrl(getString(R.string.base_url))
                        .addConverterFactory(GsonConverterFactory.create()).build().create(CApiService::class.java)
                }
                // get() resolves the CApiService single above, so both repositories send their
                // calls through one Retrofit client.
                single { MainRepository(get()) }
                single { FeedbackRepository(get()) }
                single { SplashRepository() }
                viewModel { MainViewModel(get()) }
                viewModel { FeedbackViewModel(get()) }
                viewModel { YHFeedbackViewModel(get()) }
                viewModel { SplashViewModel(get()) }
            })
        }
    }
}
