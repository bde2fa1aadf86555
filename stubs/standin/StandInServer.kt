// Stand-in for the two hosts the app talks to, which do not exist here: the store's data host
// (GET /j_s_store.json and the product images it names) and the mail relay (POST
// /send_mail.php). It listens on 127.0.0.1 and keeps each mail it receives as one file in an
// outbox folder. The relay reads the form-encoded fields of the POST body.
package standin

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import kotlin.concurrent.thread

/**
 * Serves HTTP on a free loopback port: a daemon thread accepts connections and answers each on its
 * own thread, reading headers to the blank line and a body of Content-Length bytes. It returns the
 * store JSON from resources with "{base}" replaced by its own address, resource images, or 404,
 * and saves POSTed form fields as numbered text files; close ends accepting.
 */
class StandInServer(val outbox: File) : Closeable {
    private val server = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    val base = "http://127.0.0.1:${server.localPort}"

    init {
        outbox.mkdirs()
        thread(isDaemon = true) {
            while (!server.isClosed) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { socket.use { answer(it) } }
            }
        }
    }

    /** Points the app's two address settings at this server. */
    fun pointSettings() {
        System.setProperty("lemarche.store.url", "$base/j_s_store.json")
        System.setProperty("lemarche.mail.url", "$base/send_mail.php")
    }

    private fun answer(socket: Socket) {
        val input = BufferedInputStream(socket.getInputStream())
        val requestLine = readLine(input)
        var length = 0
        while (true) {
            val header = readLine(input)
            if (header.isEmpty()) break
            if (header.startsWith("Content-Length:", ignoreCase = true)) length = header.substringAfter(':').trim().toInt()
        }
        val form = input.readNBytes(length).toString(Charsets.UTF_8)
        val method = requestLine.substringBefore(' ')
        val target = requestLine.substringAfter(' ').substringBeforeLast(' ')
        val path = target.substringBefore('?')
        val image = if (path.startsWith("/img/")) resource(path.removePrefix("/")) else null
        val out = socket.getOutputStream()
        val (status, type, body) = when {
            method == "GET" && path == "/j_s_store.json" ->
                Triple("200 OK", "application/json; charset=utf-8", resource("j_s_store.json")!!.toString(Charsets.UTF_8).replace("{base}", base).toByteArray())
            method == "GET" && image != null -> Triple("200 OK", "image/png", image)
            method == "POST" && path == "/send_mail.php" -> {
                keepMail(form)
                Triple("200 OK", "text/plain", "OK".toByteArray())
            }
            else -> Triple("404 Not Found", "text/plain", "Not found".toByteArray())
        }
        out.write("HTTP/1.1 $status\r\nContent-Type: $type\r\nContent-Length: ${body.size}\r\nConnection: close\r\n\r\n".toByteArray())
        out.write(body)
        out.flush()
    }

    private fun keepMail(form: String) {
        val params = form.split('&').associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
        val mail = listOf("owneremail", "receiverMail", "senderName", "info").joinToString("\n") { "$it: ${params[it] ?: ""}" }
        synchronized(this) {
            File(outbox, "mail-${(outbox.list()?.size ?: 0) + 1}.txt").writeText(mail + "\n")
        }
    }

    private fun resource(name: String): ByteArray? =
        StandInServer::class.java.getResourceAsStream("/store/$name")?.use { it.readBytes() }

    private fun readLine(input: InputStream): String {
        val line = ByteArrayOutputStream()
        while (true) {
            val b = input.read()
            if (b == -1 || b == '\n'.code) break
            if (b != '\r'.code) line.write(b)
        }
        return line.toString(Charsets.UTF_8)
    }

    override fun close() = server.close()
}
