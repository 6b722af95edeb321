package dev.zacsweers.metro.trace.internal

import androidx.tracing.wire.TraceDriver
import androidx.tracing.wire.TraceSink
import dev.zacsweers.metro.Provider
import dev.zacsweers.metro.SuspendProvider
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import okio.Buffer

/** Runs both wrappers on a real [TraceDriver] and reads back the Perfetto trace that it wrote. */
class TracedProviderTest {
  private val trace = Buffer()
  /**
   * Writes into an in-memory buffer so the tests can read back the raw trace bytes.
   */
  private val driver = TraceDriver(TraceSink(1, trace, EmptyCoroutineContext))
  private val context = MetroTraceContext(driver.tracer, "metro", "App", "App/Child")

  @Test
  fun providerOpensOneSectionPerCall() {
    var calls = 0
    val traced = TracedProvider(context, null, "Foo", "Provided", Provider { ++calls })

    assertEquals(listOf(1, 2), listOf(traced(), traced()))
    assertSections(2, "Foo", "metro.binding_kind" to "Provided", "metro.qualifier")
  }

  @Test
  fun suspendProviderSectionIsNamedWithItsQualifier() {
    val traced = TracedSuspendProvider(context, "@Named", "Foo", null, SuspendProvider { "a" })

    assertEquals("a", runBlocking { traced() })
    assertSections(1, "@Named Foo", "metro.qualifier" to "@Named", "metro.binding_kind")
  }

  private fun assertSections(times: Int, name: String, entry: Pair<String, String>, unset: String) {
    // Close first so every section has been written into the buffer before it is read.
    driver.close()
    // The trace writes a string as a one-byte length and its bytes. A section's name is field 23 of
    // its event; an entry's name is followed by its value, field 6.
    val text = trace.readString(Charsets.ISO_8859_1)
    // Example: "Foo" becomes the char 3 followed by Foo.
    fun string(value: String) = "${value.length.toChar()}$value"
    // Splitting yields one more piece than there are matches, so no match gives 0.
    fun count(pattern: String) = text.split(pattern).size - 1
    assertEquals(times, count("\u00BA\u0001" + string(name)))
    val graph = listOf("metro.graph" to "App", "metro.graph_path" to "App/Child")
    for ((key, value) in graph + ("metro.type" to "Foo") + entry) {
      assertEquals(times, count(string(key) + "\u0032" + string(value)), key)
    }
    // An unset qualifier or binding kind must not appear as an entry name at all.
    assertEquals(0, count(string(unset)), unset)
  }
}
