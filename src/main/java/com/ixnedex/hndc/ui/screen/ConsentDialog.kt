/*
 * Shows a consent dialog that explains the app's basic data handling before use and reports the
 * user's choice through callbacks. The two protocol links pass a title and a URL to the caller.
 * The agree and exit buttons call onAgree and onExit. The dialog keeps no state, so the caller
 * decides whether it is shown and what each choice leads to.
 */
package com.ixnedex.hndc.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixnedex.hndc.data.PRIVACY_PROTOCOL_URL
import com.ixnedex.hndc.data.USER_PROTOCOL_URL
import com.ixnedex.hndc.ui.theme.Chili
import com.ixnedex.hndc.ui.theme.Tea

@Composable
fun ConsentDialog(
    onProtocol: (title: String, url: String) -> Unit,
    onAgree: () -> Unit,
    onExit: () -> Unit,
) {
    // The empty dismiss handler means back presses and outside taps do nothing. The dialog goes
    // away only when the caller stops composing it after a button press.
    AlertDialog(
        onDismissRequest = { /* 必须操作明确按钮 */ },
        title = {
            Text(
                "享素广东菜的基础功能说明"
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // This text quotes the agree button's label, so keep it matching the label on the
                // confirm button.
                Text(
                    text = "为了向你提供菜谱浏览、分类搜索和收藏记录等基础功能，应用会联网获取菜谱内容，并在设备本地保存你的同意状态与收藏记录。我们仅在实现上述功能所必需的范围内处理信息，不会要求与服务无关的权限。请在继续使用前阅读以下协议；点击“同意并进入”即表示你已阅读并同意相关内容。",
                    color = Tea,
                    lineHeight = 21.sp
                )

                Row(
                    modifier = Modifier.padding(top = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Each link sends its own label as the title, so the caller can show the
                    // document under a matching heading.
                    TextButton(
                        onClick = { onProtocol("服务协议", USER_PROTOCOL_URL) }
                    ) {
                        Text("服务协议")
                    }

                    TextButton(
                        onClick = { onProtocol("隐私协议", PRIVACY_PROTOCOL_URL) }
                    ) {
                        Text("隐私协议")
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = onAgree,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Chili
                )
            ) {
                Text("同意并进入")
            }
        },
        dismissButton = {
            TextButton(onClick = onExit) {
                // Exiting is left entirely to onExit; this button does nothing else.
                Text("不同意并退出")
            }
        }
    )
}
