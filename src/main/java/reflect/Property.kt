/*
 * A property of T values typed V, usable both as a KProperty and as a function from T to V.
 */
package reflect

import kotlin.reflect.KProperty

interface Property<T, out V> : KProperty<V>, (T) -> V {

	public operator fun get(target: T): V

	public fun getBinding(): Binding<T, V>

	interface Binding<T, out V> : Invoker<V>, Function<V>, (T) -> V
}
