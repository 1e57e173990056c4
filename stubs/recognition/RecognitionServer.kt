// Plain stand-in for the online recognition service, for runs and tests on this machine.
package recognition

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import javax.imageio.ImageIO

/**
 * An HTTP server on 127.0.0.1 that decodes the base64 form field image and answers
 * {"result":[{"keyword":..,"score":..}]}: the picture's main colour with its share of the pixels, then
 * its width x height. No or an unreadable image gets {"error_code":..,"error_msg":..}. start() sets
 * scanner.host, so the app's requests come here.
 */
object RecognitionServer {
    private val colours = mapOf(
        "黑色" to 0x000000, "白色" to 0xFFFFFF, "灰色" to 0x808080, "红色" to 0xFF0000, "绿色" to 0x00FF00,
        "蓝色" to 0x0000FF, "黄色" to 0xFFFF00, "青色" to 0x00FFFF, "紫色" to 0xFF00FF
    )

    fun start(): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val image = String(exchange.requestBody.readBytes()).split('&')
                .firstOrNull { it.startsWith("image=") }?.substring(6)
            val picture = try {
                ImageIO.read(Base64.getDecoder().decode(URLDecoder.decode(image, "UTF-8")).inputStream())
            } catch (e: Exception) {
                null
            }
            val answer = if (picture == null) {
                mapOf("error_code" to 216201, "error_msg" to "图片无法识别")
            } else {
                val counts = (0 until picture.width * picture.height)
                    .groupingBy { nearest(picture.getRGB(it % picture.width, it / picture.width)) }.eachCount()
                val main = counts.maxByOrNull { it.value }!!
                mapOf("result" to listOf(
                    mapOf("keyword" to main.key, "score" to main.value.toDouble() / (picture.width * picture.height)),
                    mapOf("keyword" to "${picture.width}x${picture.height}", "score" to 1.0)
                ))
            }
            val bytes = Gson().toJson(answer).toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        System.setProperty("scanner.host", "http://127.0.0.1:" + server.address.port)
        return server
    }

    private fun nearest(rgb: Int) = colours.minByOrNull { (_, c) ->
        (0..16 step 8).sumOf { val d = (rgb shr it and 255) - (c shr it and 255); d * d }
    }!!.key
}
