/*
 * Draws a full-width clickable row, 48 high, with a background, a border, a 20-size icon, a
 * 12-wide spacer and a label that changes while signingIn is true.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.R

@Composable
fun GoogleSignInButton(
    signingIn: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val outline = CircleShape
    // Clicks are disabled while signingIn is true, and in that case the alpha drops from 1.0 to
    // 0.6.
    Row(
        modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(outline)
            .background(Color.White, outline)
            .border(1.dp, Color(0xFF747775), outline)
            .clickable(enabled = !signingIn, onClick = onClick)
            .alpha(if (signingIn) 0.6f else 1.0f)
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(painterResource(R.drawable.ic_google_g), null, Modifier.size(20.dp))
        Spacer(Modifier.width(12.dp))
        Text(
            if (signingIn) "Signing in…" else "Continue with Google",
            style = TextStyle(
                color = Color(0xFF1F1F1F),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = FontFamily.SansSerif,
                letterSpacing = 0.25.sp,
            ),
        )
    }
}
