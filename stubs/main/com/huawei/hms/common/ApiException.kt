/* Stand-in for Huawei Mobile Services (not served): the error an HMS call fails with. */
package com.huawei.hms.common

class ApiException(val statusCode: Int, message: String) : Exception(message)
