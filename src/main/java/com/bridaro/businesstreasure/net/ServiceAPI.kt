/*
 * Builds one Retrofit ApiService for the host stored in PrefUtils and reads the session token from
 * the same preferences. On every read, apiService compares the stored host with the host the
 * cached service was built for, and rebuilds the service when they differ. So code that writes a
 * new host, as the tests do, needs no restart. The coroutine adapter lets calls return a Deferred
 * that callers await.
 */
package com.bridaro.businesstreasure.net

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory
import com.bridaro.businesstreasure.Constants
import com.bridaro.businesstreasure.utils.PrefUtils
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import retrofit2.Retrofit

object ServiceAPI {
    private var host: String? = null
    private var service: ApiService? = null

    /**
     * The service for the server named by the "host" setting, made anew when the setting changes.
     */
    val apiService: ApiService
        /**
         * Synchronized so that concurrent readers never see host and service out of step, and a
         * host change causes a single rebuild.
         */
        @Synchronized get() {
            val current = PrefUtils.getString(Constants.SERVER_HOST_KEY, Constants.SERVER_HOST)
            if (service == null || current != host) {
                host = current
                service = Retrofit.Builder()
                    .baseUrl("http://$current/")
                    .addConverterFactory(Retrofit2ConverterFactory.create())
                    .addCallAdapterFactory(CoroutineCallAdapterFactory())
                    .build()
                    .create(ApiService::class.java)
            }
            return service!!
        }

    /**
     * Read from PrefUtils on every access, so it is empty whenever no session is stored.
     */
    val token: String get() = PrefUtils.getString(Constants.TOKEN_KEY, "")
}
