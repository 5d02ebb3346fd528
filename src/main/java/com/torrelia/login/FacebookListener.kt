package com.torrelia.login

/** FacebookManager and QooAppLoginManager report through the same callback as the other sign-ins. */
typealias FacebookListener = LoginCallback
