/*
 * Traces suspending providers the same way as the blocking wrapper: each invoke runs the wrapped
 * provider through the tracer's coroutine trace call, with the section name and metadata built
 * from the shared trace context.
 */
package dev.zacsweers.metro.trace.internal

import dev.zacsweers.metro.SuspendProvider

/** Wraps a [SuspendProvider] with tracing to measure its [invoke] phase. */
internal class TracedSuspendProvider<T>(
  private val traceContext: MetroTraceContext,
  private val qualifier: String?,
  private val type: String,
  private val kind: String?,
  internal val provider: SuspendProvider<T>,
) : SuspendProvider<T> {

  override suspend fun invoke(): T {
    with(traceContext) {
      // With qualifier "Q" and type "Foo" the section is "Q Foo"; without a qualifier it is just
      // "Foo".
      val sectionName = if (qualifier != null) "$qualifier $type" else type
      // No propagation token is passed in.
      return tracer.traceCoroutine(
        category,
        sectionName,
        null,
        false,
        {
          addMetadataEntry("metro.graph", graphName)
          addMetadataEntry("metro.graph_path", graphPath)
          addMetadataEntry("metro.type", type)
          // Entries for a missing qualifier or binding kind are skipped rather than written as
          // null.
          if (qualifier != null) addMetadataEntry("metro.qualifier", qualifier)
          if (kind != null) addMetadataEntry("metro.binding_kind", kind)
        },
      ) {
        // The wrapped provider is called inside the section block, so its work is what the section
        // measures.
        provider()
      }
    }
  }
}
