package ir.belvivia.inet.screens.play

import io.reactivex.functions.BiFunction

/**
 * Pairs the values combined by zipWith
 */
internal object VideoPlayZipPairFirst : BiFunction<Any, Any, Pair<Any, Any>> {
    /**
     * Pairs the two values in the order given, first then second.
     */
    override fun apply(t1: Any, t2: Any): Pair<Any, Any> = Pair(t1, t2)
}
