/*
 * Wraps a counting provider and a suspending greeting provider in traced wrappers that share one
 * context, calls them, and closes the driver before naming the newest file in the folder.
 */
package dev.zacsweers.metro.trace.internal

import androidx.tracing.wire.TraceDriver
import androidx.tracing.wire.TraceSink
import dev.zacsweers.metro.Provider
import dev.zacsweers.metro.SuspendProvider
import java.io.File
import kotlinx.coroutines.runBlocking

/** Traces a plain and a suspending provider into a Perfetto trace in the folder `args[0]`. */
fun main(args: Array<String>) {
  val folder = File(args[0]).apply { mkdirs() }
  val driver = TraceDriver(TraceSink(folder))
  val context = MetroTraceContext(driver.tracer, "metro", "App", "App")
  var calls = 0
  val counter = TracedProvider(context, null, "Int", "Provided", Provider { ++calls })
  val greeting = TracedSuspendProvider(context, "@Named", "String", null, SuspendProvider { "Hi" })
  // Each call increments `calls` first, so this prints 1, 2, then 3.
  repeat(3) { println("counter: ${counter()}") }
  println("greeting: ${runBlocking { greeting() }}")
  driver.close()
  // The file is chosen by its last-modified time.
  println("trace: ${folder.listFiles()!!.maxBy { it.lastModified() }}")
}
