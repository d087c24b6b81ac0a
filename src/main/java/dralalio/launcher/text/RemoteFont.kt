package dralalio.launcher.text

/**
 * A font that the font server holds at `fonts/<name>/<id>.ttf`. [toString] gives the id that
 * [fromId] reads back.
 */
data class RemoteFont(val name: String, val id: String) {

    fun fileName() = "$name-$id.ttf"

    override fun toString() = "$name/$id"

    companion object {
        fun fromId(id: String) = RemoteFont(id.substringBeforeLast('/'), id.substringAfterLast('/'))
    }
}
