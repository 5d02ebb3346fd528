package com.torrelia.login

/**
 * A screen that shows a waiting dialog while a request runs.
 */
interface LoadingView
