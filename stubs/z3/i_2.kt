// Stands in for the renamed Kotlin stdlib class kotlin.jvm.internal.Lambda, the base of compiled lambdas.
package z3

typealias i_2<R> = kotlin.jvm.internal.Lambda<R>
