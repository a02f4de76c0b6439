package com.calldorado.sdk.ui.ui.aftercall.cards.weather

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.calldorado.sdk.R

// Weather attribution row: the weather logo and a line of styled text,
// where the link opens the attribution URL and any other tap runs the supplied callback.
@Composable
fun WeatherAttribution(
    nonUrlClick: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    // Read once and kept across recompositions, so the link target stays fixed while this is
    // shown.
    val urlString = remember {
        context.getString(R.string.cdo_weather_attribution_url)
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colorResource(R.color.cdoAfterCallCardBackgroundColor))
            .padding(start = 26.dp, end = 26.dp)
            .clickable {
                // Taps elsewhere on the row, such as the logo, run the same callback; with a null
                // callback they do nothing.
                nonUrlClick?.invoke()
            },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(R.drawable.cdo_open_weather_logo),
            contentDescription = "",
            modifier = Modifier.size(33.dp, 14.dp)
        )

        val annotatedString = buildAnnotatedString {
            withStyle(
                SpanStyle(
                    color = colorResource(id = R.color.cdoWeatherCardTextColor),
                    fontSize = 9.sp
                )
            ) {
                pushStringAnnotation("text", "text")
                append(
                    stringResource(id = R.string.cdo_weather_attribution_text) + "  "
                )
            }
            withStyle(
                SpanStyle(
                    color = colorResource(id = R.color.cdoUrlTextColor),
                    fontSize = 9.sp
                )
            ) {
                // The annotation is never popped, so its range runs to the end of the string and
                // covers exactly the URL appended below; onClick relies on this to tell link taps
                // from text taps.
                pushStringAnnotation("url", "url")
                append(stringResource(id = R.string.cdo_weather_attribution_url))
            }
        }
        ClickableText(
            text = annotatedString,
            modifier = Modifier.padding(start = 26.dp),
            onClick = {
                annotatedString.getStringAnnotations("url", it, it)
                    .firstOrNull()?.let {
                        // Opens the cached resource string, not the annotation's item, which only
                        // holds the tag "url".
                        uriHandler.openUri(urlString)
                    } ?: run {
                    // Any offset outside the URL range, including the text and its two trailing
                    // spaces, lands here.
                    nonUrlClick?.invoke()
                }
            })
    }
}
