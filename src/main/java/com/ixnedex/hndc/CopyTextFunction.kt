/*
 * Wraps a UnitConverterActivity as a one-argument function, so that invoking it with a String
 * calls copyText on that receiver.
 */
package com.ixnedex.hndc

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to UnitConverterActivity.copyText.
private class CopyTextFunction(receiver: Any) : FunctionReferenceImpl(
    1,
    receiver,
    UnitConverterActivity::class.java,
    "copyText",
    "copyText(Ljava/lang/String;)V",
    0,
), (String) -> Any? {
    override fun invoke(text: String) {
        (receiver as UnitConverterActivity).copyText(text)
    }
}
