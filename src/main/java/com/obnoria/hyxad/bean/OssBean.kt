/*
 * Holds only nullable Strings for storage access; several property names start with a capital
 * letter as written.
 */
package com.obnoria.hyxad.bean

class OssBean {
    var bucketName: String? = null
    var AccessKeyId: String? = null
    var AccessKeySecret: String? = null
    var SecurityToken: String? = null
    var StatusCode: String? = null
    var endpoint: String? = null
    var Expiration: String? = null
}
