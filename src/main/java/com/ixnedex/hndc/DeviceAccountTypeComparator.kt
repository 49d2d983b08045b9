/*
 * Orders device accounts by type alone using compareValues, so accounts that share a type compare
 * as equal.
 */
package com.ixnedex.hndc

internal class DeviceAccountTypeComparator : Comparator<AccountBackupActivity.DeviceAccount> {
    override fun compare(a: AccountBackupActivity.DeviceAccount, b: AccountBackupActivity.DeviceAccount): Int {
        return compareValues(a.type, b.type)
    }
}
