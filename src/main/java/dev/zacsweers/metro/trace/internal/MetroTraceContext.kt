package dev.zacsweers.metro.trace.internal

import androidx.tracing.Tracer

/** Where traced providers write their sections, and the graph that they belong to. */
internal class MetroTraceContext(
  val tracer: Tracer,
  val category: String,
  val graphName: String,
  val graphPath: String,
)
