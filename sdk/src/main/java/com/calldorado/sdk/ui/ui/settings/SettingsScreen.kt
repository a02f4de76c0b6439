/*
 * Builds the SDK settings screen in Compose and the three dialogs it can open. SettingsScreen
 * assembles the after-call switch group, the extras group and a data/about group, which gains two
 * CCPA rows for CCPA users. It flattens these into a LazyColumn and draws each entry through
 * PreferenceItem with the shared PreferencesManager. Rows in the data group either call the
 * SettingsEventHandler directly or set one of three MutableState flags owned by SettingsScreen.
 * The matching dialog receives that flag and sets it back to false to close itself. The
 * delete-data dialog follows LiveData held by RepositoryImpl, which the screen resets to its
 * initial state before showing the dialog.
 */
package com.calldorado.sdk.ui.ui.settings

import android.Manifest
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.LiveData
import com.calldorado.sdk.CalldoradoApplication
import com.calldorado.sdk.R
import com.calldorado.sdk.datastore.CompletedCall
import com.calldorado.sdk.datastore.MissedCall
import com.calldorado.sdk.datastore.NoAnswer
import com.calldorado.sdk.datastore.ShowInPhonebook
import com.calldorado.sdk.datastore.UnknownCaller
import com.calldorado.sdk.datastore.UseLocation
import com.calldorado.sdk.preferences.PreferencesManager
import com.calldorado.sdk.ui.model.datastore.Preference
import com.calldorado.sdk.ui.repository.RepositoryImpl
import com.calldorado.sdk.ui.ui.settings.composables.PreferenceItem
import com.calldorado.sdk.ui.util.SettingsEventHandler
import com.calldorado.sdk.ui.util.Utils
import com.calldorado.sdk.util.hasManifestPermissionDeclared
import com.calldorado.sdk.util.hasPermission
import com.calldorado.sdk.util.isCCPAUser
import kotlinx.coroutines.launch
import org.koin.androidx.compose.get

/**
 * registerForCCPALimitResultLauncher is not used here; it is passed to LimitCCPADialog, which
 * launches it when fine location is not granted.
 */
@ExperimentalFoundationApi
@ExperimentalComposeUiApi
@ExperimentalMaterialApi
@Composable
fun SettingsScreen(
    settingsEventHandler: SettingsEventHandler,
    registerForCCPALimitResultLauncher: ActivityResultLauncher<Intent>
) {
    val context = LocalContext.current
    // Each flag opens one dialog. The when block at the end shows at most one of them, checking
    // delete, then CCPA, then limit CCPA.
    val deleteDataDialog = remember { mutableStateOf(false) }
    val ccpaDialog = remember { mutableStateOf(false) }
    val ccpaLimitDialog = remember { mutableStateOf(false) }
    // Both dependencies are resolved once through Koin and handed to the dialogs, which do not
    // resolve their own.
    val prefsManager: PreferencesManager = get()
    val repository: RepositoryImpl = get()
    var isBlockingEnabled by remember { mutableStateOf(false) }
    // LaunchedEffect(Unit) runs once per entry into composition, so the first frame composes with
    // false and recomposes when Utils.isBlockingEnabled returns.
    LaunchedEffect(Unit, block = {
        isBlockingEnabled = Utils.isBlockingEnabled(context)
    })

    // Read once and remembered; the same value is the version row's summary and the text shared or
    // copied on long press.
    val clientKey: String = remember { CalldoradoApplication.doraClientKey }

    // No title is passed here, unlike the other groups, and the LazyColumn only draws a group
    // header when the title is not blank.
    val afterCallSettings = Preference.PreferenceGroup(
        enabled = true,
        preferenceItems = listOf(
            Preference.PreferenceItem.SwitchPreference(
                key = MissedCall,
                title = stringResource(id = R.string.missed),
                summary = stringResource(
                    id = R.string.cdo_settings_missed_call_content
                ),
                true
            ),
            Preference.PreferenceItem.SwitchPreference(
                key = CompletedCall,
                title = stringResource(
                    id = R.string.cdo_settings_completed_call_title
                ),
                summary = stringResource(
                    id = R.string.cdo_settings_completed_call_content
                ),
                true
            ),
            Preference.PreferenceItem.SwitchPreference(
                key = NoAnswer,
                title = stringResource(id = R.string.no_answer),
                summary = stringResource(
                    id = R.string.cdo_settings_no_answer_content
                ),
                true
            ),
            Preference.PreferenceItem.SwitchPreference(
                key = UnknownCaller,
                title = stringResource(
                    id = R.string.cdo_settings_unknown_title
                ),
                summary = stringResource(
                    id = R.string.cdo_settings_unknown_content
                ),
                true
            ),
        )
    )

    // Arguments after the title are positional; the two switches get empty strings as their
    // summaries.
    val extraSettings: Preference.PreferenceGroup = Preference.PreferenceGroup(
        title = stringResource(
            id = R.string.cdo_settings_extras
        ),
        true,
        listOf(
            Preference.PreferenceItem.SwitchPreference(
                ShowInPhonebook,
                stringResource(id = R.string.cdo_settings_extras_show_call_info),
                "",
                true
            ),
            Preference.PreferenceItem.SwitchPreference(
                UseLocation,
                stringResource(id = R.string.cdo_settings_extras_use_location),
                "",
                true
            )
        )
    )

    // Mutable because the CCPA branch inserts rows by index. The order here is ads
    // personalization, terms, licenses, delete data, version.
    val dataGroupList: MutableList<Preference.PreferenceItem> = mutableListOf(
        Preference.PreferenceItem.TextPreference(
            title = stringResource(
                R.string.cdo_settings_about_ad_pers
            ),
            summary = stringResource(R.string.cdo_settings_about_relevant_ads),
            true,
            true,
            onClick = {
                settingsEventHandler.onAdsPersonalizationPressed()
            },
        ),
        Preference.PreferenceItem.TextPreference(
            title = stringResource(R.string.cdo_settings_about_terms),
            summary = "",
            true,
            true,
            onClick = {
                settingsEventHandler.onCDOEulaButtonPressed()
            }
        ),
        Preference.PreferenceItem.TextPreference(
            title = stringResource(
                R.string.cdo_settings_about_licenses
            ),
            summary = "",
            true,
            true,
            onClick = {
                settingsEventHandler.onLicenseButtonPressed()
            }
        ),
        Preference.PreferenceItem.TextPreference(
            title = stringResource(R.string.settings_delete_data_dialog_title),
            summary = "",
            true,
            true,
            onClick = {
                deleteDataDialog.value = true
            }
        ),
        Preference.PreferenceItem.TextPreference(
            title = "${stringResource(id = R.string.cdo_settings_about_version)} 7.0.12.1062",
            summary = clientKey,
            true,
            true,
            onClick = {},
            onLongClick = {
                try {
                    // A long press first offers a share sheet for the client key. If nothing can
                    // handle the chooser, it copies the key to the clipboard and shows a toast
                    // instead.
                    val copyIntent = Intent()
                    copyIntent.action = Intent.ACTION_SEND
                    copyIntent.putExtra(Intent.EXTRA_TEXT, clientKey)
                    copyIntent.type = "text/plain"

                    // A null title leaves the chooser with the platform's default heading.
                    val shareIntent = Intent.createChooser(copyIntent, null)

                    val packageManager = context.packageManager

                    // A null resolveActivity means no activity takes the intent; in that case
                    // startActivity is skipped and the clipboard path runs.
                    if (shareIntent.resolveActivity(packageManager) != null) {
                        context.startActivity(shareIntent)
                    } else {
                        // Fallback copy path; the toast echoes the copied key so the user can see
                        // what was placed on the clipboard.
                        val clipboard =
                            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip =
                            ClipData.newPlainText("text", clientKey)
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(
                            context,
                            "Text copied to clipboard ($clientKey)",
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                } catch (ex: Exception) {
                    // Any exception from building, sharing or copying lands here. The config
                    // refresh below still runs because it sits outside this try.
                    Toast.makeText(context, "Text was not copied", Toast.LENGTH_LONG).show()
                }

                // Refresh the config; failures are ignored
                try {
                    CalldoradoApplication.updateDoraConfig()
                } catch (e: Exception) {
                }
            }
        )
    )

    // Extra options for CCPA users
    if (isCCPAUser(context, prefsManager)) {
        // Index 3 puts the CCPA option after licenses and before delete data. For example, [ads,
        // terms, licenses, delete, version] becomes [ads, terms, licenses, ccpa, delete, version].
        dataGroupList.add(
            3,
            Preference.PreferenceItem.TextPreference(
                title = stringResource(R.string.settings_ccpa_option),
                summary = "",
                true,
                true,
                onClick = {
                    ccpaDialog.value = true
                }
            )
        )
        // Index 4 counts the row inserted just above, giving [ads, terms, licenses, ccpa, limit
        // ccpa, delete, version]. Swapping the two add calls would reverse the two CCPA rows.
        dataGroupList.add(
            4,
            Preference.PreferenceItem.TextPreference(
                title = stringResource(R.string.settings_limit_ccpa_option),
                summary = "",
                true,
                true,
                onClick = {
                    ccpaLimitDialog.value = true
                }
            )
        )
    }

    // Built after the CCPA inserts so the group wraps the final list.
    val dataSettings: Preference.PreferenceGroup = Preference.PreferenceGroup(
        title = stringResource(R.string.cdo_settings_about),
        true,
        dataGroupList,
    )

    // The top-level list mixes groups with bare items (separator lines), and the LazyColumn
    // branches on each type.
    val settingsList = mutableListOf(
        afterCallSettings,
        Preference.PreferenceItem.PreferenceLine(),
        extraSettings
    )

    if (isBlockingEnabled) {
    }

    // A separator always comes before the data group, whatever the blocking check found.
    settingsList.add(Preference.PreferenceItem.PreferenceLine())
    settingsList.add(dataSettings)

    // The background fills the whole screen. Zero content padding leaves all spacing to the
    // headers' padding and the spacers after groups.
    LazyColumn(
        modifier = Modifier
            .background(colorResource(id = R.color.cdoAfterCallBackground))
            .fillMaxSize(),
        contentPadding = PaddingValues(0.dp)
    ) {

        // This runs inside LazyListScope, so each branch emits lazy items instead of composing
        // directly.
        settingsList.forEach { preference ->
            when (preference) {
                is Preference.PreferenceGroup -> {
                    // Groups with a blank title, such as the after-call group, get no header item.
                    if (preference.title.isNotBlank()) {
                        item {
                            Text(
                                text = preference.title,
                                color = Color(android.graphics.Color.parseColor("#252948")),
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(16.dp)
                            )
                        }
                    }
                    // One lazy item per preference in the group; PreferenceItem gets prefsManager
                    // alongside each item.
                    items(preference.preferenceItems) { item ->
                        PreferenceItem(item = item, preferencesManager = prefsManager)
                    }
                    // A 40 dp gap follows every group, including the last one.
                    item {
                        Spacer(modifier = Modifier.height(40.dp))
                    }
                }
                is Preference.PreferenceItem -> {
                    // Bare items such as the separator lines go through the same PreferenceItem
                    // composable as group rows.
                    item {
                        PreferenceItem(item = preference, preferencesManager = prefsManager)
                    }
                }
            }
        }
    }

    when {
        // Only the first true flag shows a dialog. If two flags were set, a later dialog waits
        // until the earlier flag is cleared.
        deleteDataDialog.value -> {
            // Posting INITIAL_STATE before the dialog composes makes it open on the confirmation
            // text rather than on a result from an earlier run.
            repository.deleteMyDataDialogState.postValue(
                DeleteMyDataDialogState.INITIAL_STATE
            )

            // The flag is passed in so the dialog can close itself by setting it to false.
            DeleteMyDataDialog(deleteDataDialog, settingsEventHandler, repository)
        }
        ccpaDialog.value -> {
            // Closed by CCPADialog setting ccpaDialog back to false.
            CCPADialog(ccpaDialog, prefsManager)
        }
        ccpaLimitDialog.value -> {
            // Closed by LimitCCPADialog setting ccpaLimitDialog back to false, after either button
            // or a dismiss.
            LimitCCPADialog(
                registerForCCPALimitResultLauncher = registerForCCPALimitResultLauncher,
                openLimitCCPADialog = ccpaLimitDialog,
                preferencesManager = prefsManager
            )
        }
    }
}

/**
 * Confirmation dialog whose body and buttons follow repository.deleteMyDataDialogState.
 * INITIAL_STATE asks for confirmation, LOADING shows a spinner, and the two DONE states report the
 * outcome. While isLoading is true, no buttons are drawn.
 */
@Composable
fun DeleteMyDataDialog(
    openDeleteDataDialog: MutableState<Boolean>,
    settingsEventHandler: SettingsEventHandler,
    repository: RepositoryImpl
) {
    val context = LocalContext.current

    // Set to true on the confirm tap before the repository reports LOADING, so the buttons
    // disappear on the next recomposition.
    val isLoading = remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()

    val deleteMyDataDialogStateLiveData: LiveData<DeleteMyDataDialogState> =
        repository.deleteMyDataDialogState
    // observeAsState yields null until the LiveData holds a value. A null state falls into the
    // else branches, which show cancel and confirm buttons and an empty body.
    val dialogState: State<DeleteMyDataDialogState?> =
        deleteMyDataDialogStateLiveData.observeAsState()

    // Dismissing after a successful deletion also clears the app's data; in every other state,
    // dismissing only closes the dialog.
    AlertDialog(onDismissRequest = {
        when (dialogState.value) {
            DeleteMyDataDialogState.DONE_WITH_SUCCESS -> {
                val activityManager = context.getSystemService(
                    Context.ACTIVITY_SERVICE
                ) as? ActivityManager
                // The safe cast and safe call skip clearApplicationUserData if the service is not
                // an ActivityManager.
                activityManager?.clearApplicationUserData()
            }
            else -> {

            }
        }
        openDeleteDataDialog.value = false
    },
        modifier = Modifier.padding(start = 30.dp, end = 30.dp),
        buttons = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(end = 10.dp, bottom = 10.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Any button row is drawn only while no deletion is running.
                if (!isLoading.value) {
                    when (dialogState.value) {
                        // After either result there is a single button. It closes the dialog and,
                        // only on success, clears application user data first.
                        DeleteMyDataDialogState.DONE_WITH_FAIL,
                        DeleteMyDataDialogState.DONE_WITH_SUCCESS -> {
                            TextButton(
                                onClick = {
                                    if (dialogState.value == DeleteMyDataDialogState.DONE_WITH_SUCCESS) {
                                        val activityManager = context.getSystemService(
                                            Context.ACTIVITY_SERVICE
                                        ) as? ActivityManager
                                        activityManager?.clearApplicationUserData()
                                    }
                                    openDeleteDataDialog.value = false
                                },
                            ) {
                                Text(
                                    text = stringResource(
                                        id = R.string.settings_delete_data_dialog_title
                                    )
                                )
                            }
                        }
                        else -> {
                            // In INITIAL_STATE, LOADING or null, the user gets cancel plus the
                            // confirm button.
                            TextButton(
                                onClick = {
                                    openDeleteDataDialog.value = false
                                },
                            ) {
                                Text(
                                    text = stringResource(
                                        id = android.R.string.cancel
                                    )
                                )
                            }

                            Spacer(modifier = Modifier.width(4.dp))

                            // isLoading is set before launching the coroutine, so the buttons are
                            // gone on the next recomposition. The coroutine calls deleteMyData and
                            // then waitAndReportDeleteMyDataFail with the same isLoading state.
                            TextButton(
                                onClick = {
                                    isLoading.value = true

                                    scope.launch {
                                        repository.deleteMyData(context, settingsEventHandler)
                                        waitAndReportDeleteMyDataFail(repository, isLoading)
                                    }
                                },
                            ) {
                                Text(
                                    text = stringResource(id = R.string.settings_delete_data_dialog_title)
                                )
                            }
                        }
                    }
                }
            }
        },
        title = {
            Text(
                text = stringResource(id = R.string.settings_delete_data_dialog_title),
                fontWeight = FontWeight.Bold
            )
        },
        text = {

            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // Besides choosing the body, each branch writes isLoading from the state. When a
                // DONE result arrives, the buttons come back.
                when (dialogState.value) {

                    DeleteMyDataDialogState.INITIAL_STATE -> {
                        isLoading.value = false
                        Text(
                            text = stringResource(R.string.settings_delete_data_dialog_text)

                        )
                    }

                    // LOADING sets isLoading to true even if the loading did not start from the
                    // confirm tap.
                    DeleteMyDataDialogState.LOADING -> {
                        isLoading.value = true

                        CircularProgressIndicator(
                            modifier = Modifier.align(Alignment.Center)
                        )
                    }

                    DeleteMyDataDialogState.DONE_WITH_SUCCESS -> {
                        isLoading.value = false
                        Text(
                            text = stringResource(R.string.settings_delete_data_dialog_text_success)

                        )
                    }

                    // On failure, the single button only closes the dialog; no data is cleared.
                    DeleteMyDataDialogState.DONE_WITH_FAIL -> {
                        isLoading.value = false
                        Text(
                            text = stringResource(R.string.settings_delete_data_failed_text)

                        )
                    }
                    else -> {

                    }
                }

            }
        },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    )
}

/**
 * Asks the CCPA question through its title alone, since the body is empty. OK calls openCCPAOptOut
 * with the preferences and context and then closes the dialog. Cancel and dismiss only close it.
 */
@Composable
fun CCPADialog(
    openCCPADialog: MutableState<Boolean>,
    preferencesManager: PreferencesManager
) {
    val context = LocalContext.current
    AlertDialog(onDismissRequest = {
        openCCPADialog.value = false
    },
        modifier = Modifier.padding(start = 30.dp, end = 30.dp),
        buttons = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(end = 10.dp, bottom = 10.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                TextButton(
                    onClick = {
                        openCCPADialog.value = false
                    },
                ) {
                    Text(text = stringResource(id = android.R.string.cancel))
                }

                Spacer(modifier = Modifier.width(4.dp))

                // openCCPAOptOut runs before the flag is cleared, both inside the same click.
                TextButton(
                    onClick = {
                        openCCPAOptOut(preferencesManager, context)
                        openCCPADialog.value = false
                    },
                ) {
                    Text(text = stringResource(id = android.R.string.ok))
                }
            }
        },
        title = {
            Text(
                text = stringResource(id = R.string.settings_ccpa_option),
                fontWeight = FontWeight.Bold
            )
        },
        text = {},
        properties = DialogProperties(usePlatformDefaultWidth = false)
    )
}

/**
 * Offers to disable or enable location-based data use, depending on whether fine location is
 * granted. With fine location granted, the action calls openLocationSettings; otherwise it
 * launches the passed-in result launcher. Any button or a dismiss closes the dialog through
 * openLimitCCPADialog.
 */
@Composable
fun LimitCCPADialog(
    registerForCCPALimitResultLauncher: ActivityResultLauncher<Intent>,
    openLimitCCPADialog: MutableState<Boolean>,
    preferencesManager: PreferencesManager
) {
    val context = LocalContext.current

    // Remembered once, so a permission change while the dialog stays composed does not update its
    // texts or its action.
    val isFineLocationPermitted = remember {
        hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    // ACCESS_BACKGROUND_LOCATION exists only from Android Q (API 29). Below that the check is
    // skipped and the value is false.
    val isBackgroundLocationDeclared = remember {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hasManifestPermissionDeclared(
                context, Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )
        } else {
            false
        }
    }

    // Title, button text and body all switch on the same remembered permission flag, so they
    // always describe the same action.
    val title = if (isFineLocationPermitted) {
        stringResource(id = R.string.settings_limit_ccpa_option)
    } else {
        stringResource(id = R.string.settings_limit_ccpa_enable)
    }

    val buttonText = if (isFineLocationPermitted) {
        stringResource(id = R.string.settings_limit_ccpa_button_disable)
    } else {
        stringResource(id = R.string.settings_limit_ccpa_button_enable)
    }

    // Body choice: granted gives the plain body. Not granted with background location declared
    // joins the two location bodies with a blank line. Not granted and not declared gives only the
    // no-background body.
    val text = if (isFineLocationPermitted) {
        stringResource(id = R.string.settings_limit_ccpa_body)
    } else {
        if (isBackgroundLocationDeclared) {
            stringResource(
                id = R.string.settings_limit_ccpa_body_with_bg_location
            ) +
                "\n\n" +
                stringResource(
                    id = R.string.settings_limit_ccpa_body_with_no_bg_location
                )
        } else {
            stringResource(
                id = R.string.settings_limit_ccpa_body_with_no_bg_location
            )
        }
    }

    AlertDialog(onDismissRequest = {
        openLimitCCPADialog.value = false
    },
        modifier = Modifier.padding(start = 30.dp, end = 30.dp),
        buttons = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(end = 10.dp, bottom = 10.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                TextButton(
                    onClick = {
                        openLimitCCPADialog.value = false
                    },
                ) {
                    Text(text = stringResource(id = android.R.string.cancel))
                }

                Spacer(modifier = Modifier.width(4.dp))

                // The branch reads the remembered flag from when the dialog first composed, so it
                // matches the button text shown.
                TextButton(
                    onClick = {
                        if (isFineLocationPermitted) {
                            openLocationSettings(context, preferencesManager)
                        } else {
                            // The launcher gets an empty Intent; what it opens is decided where
                            // the launcher is registered.
                            registerForCCPALimitResultLauncher.launch(
                                Intent()
                            )
                        }
                        openLimitCCPADialog.value = false
                    },
                ) {
                    Text(text = buttonText)
                }
            }
        },
        title = {
            Text(
                title,
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // Shows whichever body text was chosen above.
                Text(text)
            }
        },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    )
}
