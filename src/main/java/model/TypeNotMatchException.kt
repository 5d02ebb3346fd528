package model

/**
 * An order's pay type does not match the screen that was asked to pay it.
 */
class TypeNotMatchException(message: String) : Exception(message)
