package ir.belvivia.inet.screens.play

/**
 * Accepts comment error messages and does nothing with them.
 */
internal object CommentsErrorIgnorer : (String) -> Unit {
    override fun invoke(error: String) {
        // Other comment errors are ignored
    }
}
