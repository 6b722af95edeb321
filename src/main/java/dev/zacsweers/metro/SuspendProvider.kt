package dev.zacsweers.metro

/** Provides an instance of [T] each time it is invoked, from a coroutine. */
fun interface SuspendProvider<T> {
  /**
   * Suspends, so callers need a coroutine, as runBlocking supplies in the tests.
   */
  suspend operator fun invoke(): T
}
