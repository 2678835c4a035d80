package app.navigation

/** A place in the app: a web route is loaded in the current web view, any other is handed to the system. */
data class Route(val url: String, val web: Boolean)

object RouteMapper {
    /** The route for a URL: http and https stay in the web view. */
    fun map(url: String): Route {
        val scheme = url.substringBefore(':', "").lowercase()
        return Route(url, scheme == "http" || scheme == "https")
    }
}
