// Stand-in for the app's backend, on loopback: logins and sessions, the update check and its APK, FCM tokens.
package stub

import com.google.gson.Gson
import com.lansavia.app.data.model.*
import com.sun.net.httpserver.*
import java.net.*
import java.util.UUID

/**
 * Answers HTTP on a free loopback port: login issues in-memory session tokens, the update check
 * links the APK only when latest exceeds version_code, FCM tokens need a Bearer session, other
 * paths return the APK bytes.
 */
class StubBackend(users: List<User>, var latest: Int, latestName: String, apk: ByteArray) {
    class User(val mobile: String, val password: String, val name: String, val balance: String)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val sessions = mutableMapOf<String, User>()
    val baseUrl = "http://127.0.0.1:${server.address.port}/"

    val fcmTokens = mutableMapOf<String, String>()
    var status = 200

    init {
        server.createContext("/") { ex ->
            val ask = "${ex.requestURI.rawQuery}&${ex.requestBody.readBytes().decodeToString()}".split('&')
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val reply = when (ex.requestURI.path) {
                "/api/login" -> users.find { it.mobile == ask["mobile"] && it.password == ask["password"] }?.let {
                    val token = UUID.randomUUID().toString().also { token -> sessions[token] = it }
                    ApiResponse(data = LoginResult(token, it.name, it.mobile, it.balance))
                } ?: ApiResponse<Any>("Wrong mobile or password")
                "/api/app/update" -> {
                    val asked = ask.getValue("version_code").toInt()
                    val link = "${baseUrl}download/app-$latest.apk".takeIf { latest > asked }
                    ApiResponse(data = AppUpdatePayload(link != null, latest, latestName, link, null, null))
                }
                "/api/fcm-token" -> sessions[ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]?.let {
                    fcmTokens[it.mobile] = ask.getValue("fcm_token")
                    ApiResponse<Any>("Saved")
                } ?: ApiResponse<Any>("Log in first")
                else -> apk
            }
            val bytes = reply as? ByteArray ?: Gson().toJson(reply).toByteArray()
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
