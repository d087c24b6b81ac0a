package dralalio.launcher.util.exception

import java.io.IOException

/** A file could not be had from the server. */
class ServerConnectionException(message: String, cause: Throwable?) : IOException(message, cause)
