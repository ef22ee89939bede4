package reflect

/**
 * A property whose values are of type V.
 */
interface BaseProperty<out V>
