/*
 * Builds image-service URLs that wrap an original image URL. The original's scheme is reused, the
 * Size preset chooses the path segment plus width and height queries, and the original URL is
 * added last as the url parameter.
 */
package tv.calnoria.calnoria.network

import okhttp3.HttpUrl
import tv.calnoria.calnoria.utils.AppModuleProvider

object ImageApiService {

    enum class Size(val type: String, val width: Int? = null, val height: Int? = null, val parameters: Map<String, Any>? = null) {
        Thumbnail(type = "thumbnail", width = 200),
        Cover(type = "fit", width = 640, height = 360),
        EPGLogo(type = "fit", width = 64, height = 36)
    }

    fun imageUrlFor(url: String, size: Size): String {

        val urlBuilder = HttpUrl.get(schemeFrom(url) + "://" + AppModuleProvider.imageApiBaseUrl).newBuilder()
                .addPathSegment(size.type)

        size.width?.let { urlBuilder.addQueryParameter("width", it.toString()) }
        size.height?.let { urlBuilder.addQueryParameter("height", it.toString()) }

        size.parameters?.forEach {
            urlBuilder.addQueryParameter(it.key, it.value.toString())
        }

        urlBuilder.addQueryParameter("url", url)

        return urlBuilder.build().toString()
    }

    private fun schemeFrom(url: String): String {
        // Any URL not starting with https, ignoring case, falls back to http, relative ones
        // included.
        return if (url.startsWith("https", ignoreCase = true)) "https" else "http"
    }
}
