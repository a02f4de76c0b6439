/*
 * Draws the aftercall's top bar and a simple back-navigation title. Header reads the view model's
 * name and number states, so it recomposes when loadLatestCall fills them. The shown text prefers
 * the cached name and falls back to the number, and the same string feeds the initials in the
 * circle. The call button's click handler comes from HeaderCallAction, built from the context and
 * the number state.
 */
package com.calldorado.sdk.ui.ui.aftercall

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calldorado.sdk.R
import com.calldorado.sdk.ui.util.Utils

/**
 * The latest call's name, or its number, with its initials and a button that calls the number.
 */
@Composable
fun Header(cdoViewModel: CDOViewModel, heightDp: Dp) {
    val context = LocalContext.current
    // For a caller with no cached name, such as an unknown number, the number is shown and used
    // for the initials.
    val caller = cdoViewModel.callName.value.ifEmpty { cdoViewModel.callNumber.value }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = heightDp)
            .background(colorResource(R.color.cdoAfterCallCardBackgroundColor))
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(colorResource(R.color.cdoAfterCallCardMainTextColor)),
            contentAlignment = Alignment.Center
        ) {
            Text(Utils.printInitials(caller), color = Color.White, fontWeight = FontWeight.Bold)
        }
        // weight(1f) gives the text the space left between the circle and the button, so a long
        // name cannot push the button off the row.
        Text(
            text = caller,
            modifier = Modifier
                .weight(1f)
                .padding(start = 16.dp),
            color = colorResource(R.color.cdoAfterCallCardMainTextColor),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        TextButton(onClick = HeaderCallAction(context, cdoViewModel.callNumber)) {
            Text(stringResource(R.string.cdo_call))
        }
    }
}

/**
 * The arrow is part of the text, and because clickable comes before padding, the whole full-width
 * row, padding included, takes the tap.
 */
@Composable
fun BackNavigationHeader(title: String, onClick: () -> Unit) {
    Text(
        text = "← $title",
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(16.dp),
        color = colorResource(R.color.cdoAfterCallCardMainTextColor),
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}
