/*
 * Exception carrying a numeric code and a message, compared and hashed by both, so two instances
 * with the same code and errorMessage are equal; toString renders code 3 with message bad as
 * "code:3,msg:bad".
 */
package com.torrelia.login

class SdkException(val code: Int, val errorMessage: String) : Exception(errorMessage) {


    override fun equals(other: Any?): Boolean {
        if (this === other) return true;
        if (other !is SdkException) return false
        if (this.code != other.code) return false
        if (this.errorMessage != other.errorMessage) return false
        return true
    }


    override fun hashCode(): Int {
        var result = code
        result = 31 * result + errorMessage.hashCode()
        return result
    }

    override fun toString(): String {
        return "code:" + code + ",msg:" + errorMessage
    }
}
