/*
 * Checks four app.core helpers under Robolectric, judged only by their results: the hash of a
 * cache key, which handler a resumable call reaches, decoder selection against the device's codec
 * list plus component creation, and a list view that writes through to its delegate. Each test
 * builds its own inputs inline and shares no state with the others.
 */
package app.core

import android.media.MediaFormat
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo as DecoderInfo
import com.google.firebase.abt.component.AbtRegistrar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    private data class Key(val kind: Char, val path: String, val label: String)

    @Test
    fun cacheKeyHashesKindPathAndLabel() {
        val key = CacheKey(arrayListOf(1), 'k', 0.5, "label", "a/b")
        /**
         * The list and the double differ here, yet the hashes match, so only kind, path and label
         * feed the hash. The next assertion pins it to the hash of a data class holding those
         * three, in that order.
         */
        assertEquals(CacheKey(arrayListOf(2, 3), 'k', 2.0, "label", "a/b").hashCode(), key.hashCode())
        assertEquals(Key('k', "a/b", "label").hashCode(), key.hashCode())
        /**
         * With a null list and a null label, hashing throws NullPointerException instead of giving
         * a value.
         */
        assertThrows(NullPointerException::class.java) { CacheKey(null, 'k', 0.0, null, "a/b").hashCode() }
    }

    @Test
    fun resumableCallTakesEachHandler() {
        val payload = Payload()
        val context = CallContext()
        // Each handler returns its own name and the four arguments it got, so one list shows which
        // handler ran and that the arguments pass through unchanged.
        fun handler(name: String) = CallHandler { index, p, secondary, c -> listOf(name, index, p, secondary, c) }
        fun config(mode: Int) = CallConfig(mode, handler("payload"), handler("primary"), handler("secondary"))
        fun call(isPrimary: Boolean, mode: Int) =
            runBlocking { runResumableCall(isPrimary, config(mode), 7, payload, 9, context) }

        // Traced: a primary call with MODE_PAYLOAD reaches the payload handler, and a primary call
        // with mode 0 reaches the primary handler. A non-primary call reaches the secondary
        // handler even under MODE_PAYLOAD, so in these cases the mode matters only for primary
        // calls.
        assertEquals(listOf("payload", 7, payload, 9, context), call(true, Selector.MODE_PAYLOAD))
        assertEquals(listOf("primary", 7, payload, 9, context), call(true, 0))
        assertEquals(listOf("secondary", 7, payload, 9, context), call(false, Selector.MODE_PAYLOAD))
    }

    @Test
    fun decodersComeFromTheDeviceAndTheComponentFromTheRegistrar() {
        val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2))
            .build()
        // Registers one AAC decoder with the shadow codec list, so selection has exactly one
        // candidate for that MIME type.
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("test.aac.decoder").setCapabilities(capabilities).build()
        )
        val actions = AccessibilityActions.FIRST_INSTANCE
        val decoders = actions.selectDecoders("audio/mp4a-latm", false, false)
        assertEquals(listOf("test.aac.decoder"), decoders.map { (it as DecoderInfo).name })
        // A MIME type with no registered codec gives an empty list, not an exception.
        assertEquals(emptyList<Any>(), actions.selectDecoders("audio/x-none", false, false))

        val container = object : DependencyContainer {}
        // create hands the container to the registrar's component unchanged; assertSame checks
        // identity, not equality.
        assertSame(container, (actions.create(container) as AbtRegistrar.AbtComponent).container)
    }

    @Test
    fun randomAccessViewWritesThrough() {
        val delegate = mutableListOf<Any?>("a", "b")
        val view = RandomAccessView(null, "key", delegate, null)
        // add and removeAt on the view change the delegate itself: ["a","b"] becomes
        // ["a","b","c"], then ["b","c"]. Indexing the view reads that same list.
        view.add("c")
        view.removeAt(0)
        assertEquals(listOf("b", "c"), delegate)
        assertEquals("c", view[1])
    }
}
