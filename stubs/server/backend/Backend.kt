// Stand-in for the app's backend API (paths under /mashang/app/), which can't be had here.
// State lives in memory; the SMS gateway is outside, so a sent code is printed instead.
// Serves HTTPS on 127.0.0.1:443; stubs/hosts points the API's names here.
package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.random.Random

object Backend {
    class User(val userId: Long, val mobile: String, var password: String, val username: String)

    /** The last code sent to each mobile. */
    val codes = ConcurrentHashMap<String, String>()
    private val users = ConcurrentHashMap<String, User>()
    private val tokens = ConcurrentHashMap<String, User>()
    val agreements = mapOf("100" to "<h1>用户协议</h1><p style=\"color:#333\">使用本应用即表示您 100% 同意本协议。</p>")
    private val releases = mapOf(
        "爱奇万年历" to mapOf(
            "version" to "1.1",
            "createTime" to "2026-12-01 10:00:00",
            "downloadLink" to "https://update.example/download/calander-1.1.apk"
        )
    )

    enum class Outage { NONE, DROP, ERROR_PAGE }

    /** Set by a test: DROP closes each connection unanswered, ERROR_PAGE answers a gateway's HTML page. */
    @Volatile var outage = Outage.NONE

    /** Starts the listener once; the key store is the test trust store the build makes. */
    val started: Boolean by lazy {
        val password = "changeit".toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("javax.net.ssl.trustStore")).use { keys.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance("SunX509").apply { init(keys, password) }.keyManagers
        val ssl = SSLContext.getInstance("TLS", "SunJSSE").apply { init(keyManagers, null, null) }
        val https = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        https.httpsConfigurator = HttpsConfigurator(ssl)
        https.createContext("/mashang/app/") { exchange ->
            try {
                when (outage) {
                    Outage.NONE -> answer(exchange)
                    Outage.ERROR_PAGE -> send(exchange, 502, "text/html", "<html><body><h1>502 Bad Gateway</h1></body></html>")
                    Outage.DROP -> {}
                }
            } finally {
                exchange.close()
            }
        }
        https.start()
        true
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/mashang/app/")
        val body = exchange.requestBody.reader().readText()
        val request = if (body.isBlank()) JsonObject() else Gson().fromJson(body, JsonObject::class.java)
        fun field(name: String) = request.get(name)?.asString.orEmpty()
        val reply: Any = when {
            path == "sendSms" -> {
                val code = "%06d".format(Random.nextInt(1000000))
                codes[field("mobile")] = code
                println("SMS to ${field("mobile")}: 您的验证码是 $code")
                ok()
            }
            path == "register" -> when {
                codes[field("mobile")] != field("code") -> error("验证码错误")
                users.containsKey(field("mobile")) -> error("该手机号已注册")
                else -> {
                    val mobile = field("mobile")
                    users[mobile] = User(users.size + 1L, mobile, field("password"), field("username"))
                    codes.remove(mobile)
                    ok()
                }
            }
            path == "resetPassword" -> {
                val user = users[field("mobile")]
                when {
                    codes[field("mobile")] != field("code") -> error("验证码错误")
                    user == null -> error("用户不存在")
                    else -> {
                        user.password = field("password")
                        codes.remove(user.mobile)
                        ok()
                    }
                }
            }
            path == "login" -> {
                val user = users[field("mobile")]
                if (user == null || user.password != field("password")) error("手机号或密码错误") else {
                    val token = UUID.randomUUID().toString()
                    tokens[token] = user
                    ok(mapOf("userId" to user.userId, "token" to token))
                }
            }
            path == "userInfo" -> {
                val user = tokens[exchange.requestHeaders.getFirst("token").orEmpty()]
                if (user == null) mapOf("code" to 401, "msg" to "请先登录")
                else ok(mapOf("userId" to user.userId, "mobile" to user.mobile, "username" to user.username))
            }
            path.startsWith("xieyi/") -> {
                val content = agreements[path.removePrefix("xieyi/")]
                if (content == null) error("协议不存在") else mapOf("code" to 0, "agreement" to mapOf("content" to content))
            }
            path == "upgradeByAppName" -> releases[field("channelSource")]?.let { ok(it) } ?: error("未找到该应用")
            else -> error("接口不存在")
        }
        send(exchange, 200, "application/json", Gson().toJson(reply))
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, text: String) {
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun ok(data: Any? = null) = mapOf("code" to 0, "msg" to "成功", "data" to data)

    private fun error(msg: String) = mapOf("code" to 1, "msg" to msg)
}
