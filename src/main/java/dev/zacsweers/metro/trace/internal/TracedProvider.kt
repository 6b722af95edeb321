/*
 * Measures each call to a wrapped provider by running it inside a trace section, using the tracer,
 * category and graph names from a shared trace context, and returns what the traced call yields.
 */
package dev.zacsweers.metro.trace.internal

import dev.zacsweers.metro.Provider

/** Wraps a [Provider] with tracing to measure its [invoke] phase. */
internal class TracedProvider<T>(
  private val traceContext: MetroTraceContext,
  private val qualifier: String?,
  private val type: String,
  private val kind: String?,
  private val provider: Provider<T>,
) : Provider<T> {

  override fun invoke(): T {
    with(traceContext) {
      // A qualifier, when set, is put before the type with a space: qualifier "Q" and type "Foo"
      // give section "Q Foo".
      val sectionName = if (qualifier != null) "$qualifier $type" else type
      // No propagation token, not a root section.
      return tracer.trace(
        category,
        sectionName,
        null,
        false,
        {
          addMetadataEntry("metro.graph", graphName)
          addMetadataEntry("metro.graph_path", graphPath)
          addMetadataEntry("metro.type", type)
          // Qualifier and binding kind are recorded only when set, so a missing one adds no
          // metadata entry.
          if (qualifier != null) addMetadataEntry("metro.qualifier", qualifier)
          if (kind != null) addMetadataEntry("metro.binding_kind", kind)
        },
      ) {
        provider()
      }
    }
  }
}
