// Stands in for the renamed Kotlin stdlib facade of `lazy` (kotlin.LazyKt): b is lazy(initializer).
package n3

object g_2 {
    fun <T> b(initializer: () -> T): Lazy<T> = lazy(initializer)
}
