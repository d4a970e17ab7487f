/*
 * Creates one instance per holder with double-checked locking: the volatile field gives a
 * lock-free fast path, and only the argument of the first getInstance(arg) call is used.
 */
package com.dallatix.virtuallyyours.core

open class SingletonHolder<out T, in A>(private val constructor: (A) -> T) {

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = constructor(arg)
                instance = created
                created
            }
        }
    }

    /**
     * Throws until getInstance(arg) has run once.
     */
    fun getInstance() = instance ?: throw IllegalStateException("Instance is null!")

}
