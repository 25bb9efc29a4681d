package channelsetup

/** Called before each notification channel is created. */
object ChannelSetup {
    @JvmStatic
    fun prepare() {
        // Nothing in the code gives this step any work.
    }
}
