/*
 * Gives every test class one call that brings up ApiServer on a fixed port and returns the handle
 * its @After closes.
 */
package com.belmemex.normal;

import com.standin.apiserver.ApiServer;

/**
 * Starts the stand-in API server (stubs/java, com.standin.apiserver.ApiServer) on the port that
 * R.array.product_url names; closing it stops the server.
 */
class StandInApi {
    static AutoCloseable start() throws Exception {
        return ApiServer.start(18443);
    }
}
