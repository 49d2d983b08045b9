/*
 * Uses the previous comparator first and compares names only when it returns zero. For example, if
 * previous ties two accounts, "a" sorts before "b".
 */
package com.ixnedex.hndc

internal class DeviceAccountThenByNameComparator(
    private val previous: Comparator<AccountBackupActivity.DeviceAccount>
) : Comparator<AccountBackupActivity.DeviceAccount> {
    override fun compare(a: AccountBackupActivity.DeviceAccount, b: AccountBackupActivity.DeviceAccount): Int {
        val previousCompare = previous.compare(a, b)
        return if (previousCompare != 0) previousCompare else compareValues(a.name, b.name)
    }
}
