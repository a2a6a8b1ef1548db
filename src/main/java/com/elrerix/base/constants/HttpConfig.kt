package com.elrerix.base.constants

/**
 * 网络配置
 */
object HttpConfig {
    /**
     * The server address, ending with "/". The system property "aiface.base_url" overrides the
     * default, which points at this machine. It is read on each access, so it must be set before
     * RetrofitFactory is first used.
     */
    val BASE_URL: String
        get() = System.getProperty("aiface.base_url") ?: "http://127.0.0.1:8080/"
}
