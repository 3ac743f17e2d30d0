package com.galrelix.tndplus.util

/**
 * Form parameters of a request
 */
object RequestParams {

    /**
     * Pair each name with the value at its index
     */
    fun buildParams(names: ArrayList<String>, values: ArrayList<String>): HashMap<String, String> {
        return HashMap(names.zip(values).toMap())
    }
}
