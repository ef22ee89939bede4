/*
 * A callable that takes any number of arguments of any type and returns an R.
 */
package reflect

interface Invoker<out R> {

	public operator fun invoke(vararg args: Any?): R
}
