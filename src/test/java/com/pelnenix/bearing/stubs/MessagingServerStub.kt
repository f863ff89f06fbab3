// Stand-in for the messaging server.
package com.pelnenix.bearing.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject

/**
 * Starts an HTTP server on localhost at the given port, which the caller must stop.
 */
fun startMessagingServerStub(port: Int) = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
    createContext("/channel") {
        val users = JSONObject(it.requestBody.reader().readText()).getJSONArray("users")
        // Joins the posted users with "-", so ["m-cy","me"] becomes "m-cy-me" once the quotes that
        // join adds are removed.
        val body = JSONObject().put("name", users.join("-").replace("\"", "")).put("users", users).toString().toByteArray()
        // A length of 0 sends the body chunked, with no length declared.
        it.sendResponseHeaders(200, 0)
        it.responseBody.use { out -> out.write(body) }
    }
    start()
}
