package com.pspdfkit.jetpack.compose.utilities

/** Exception thrown when the Android context is not inherited from [FragmentActivity]. */
internal class NonFragmentActivityException :
    IllegalStateException(
        "You need to use a fragment activity in order to use the " +
            "DocumentView composable."
    )
