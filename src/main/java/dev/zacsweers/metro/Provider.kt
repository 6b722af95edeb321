package dev.zacsweers.metro

/** Provides an instance of [T] each time it is invoked. */
fun interface Provider<T> {
  /**
   * Each call runs the implementation again; nothing here caches the result.
   */
  operator fun invoke(): T
}
