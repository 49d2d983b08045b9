/*
 * Holds the web addresses of the user agreement and the privacy policy.
 */
package com.ixnedex.hndc.data

const val USER_PROTOCOL_URL = "https://docs.example/doc/user-agreement"
const val PRIVACY_PROTOCOL_URL = "https://docs.example/doc/privacy-policy"
